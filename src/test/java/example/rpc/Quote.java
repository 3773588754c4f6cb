package example.rpc;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** The JAX-RPC view of the rpc/literal quote endpoint. */
public interface Quote extends Remote {

    String getQuote(String symbol) throws RemoteException;
}
