/*
 * Publishes a service-ref into a JNDI context under envRoot. It first registers the pair with
 * IncompleteServiceRefRegistry when the ref has port-component refs and a loader is given. It then
 * binds the pair's ServiceReference and logs the result.
 */
package jeus.webservices.deploy.client;

import java.util.logging.Level;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.xml.bind.JAXBException;

import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Webservices;
import jeus.webservices.deploy.service.IncompleteServiceRefRegistry;
import jeus.webservices.naming.ServiceReference;
import jeus.xml.binding.webservicesHelper.ServiceRefPair;

public class ServiceRefDeployer {
  protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.webservices");

  public static void bindServiceRef(Context context, String envRoot, ServiceRefPair pair, ClassLoader loader) throws NamingException, JAXBException {
    // if service-ref have any port-component-ref element, register pair to service-ref registry
    if(pair.getPortComponentRefPairs().size() > 0 && loader != null) {
      IncompleteServiceRefRegistry.getRegistry().registerEnvRoot(pair, envRoot);    
    }
    
    ServiceReference jndiServiceRef = pair.getServiceReference();

    String refName = pair.getServiceRefName();
    String atomicName = null;

    // The join adds a slash only when envRoot lacks one, so "java:comp/env" with "service/Foo" and
    // "java:comp/env/" with "service/Foo" both give "java:comp/env/service/Foo".
    if(envRoot.endsWith("/")) {
      atomicName = envRoot + refName;
    } else {
      atomicName = envRoot + "/" + refName;
    }

    // rebind replaces any object already bound under this name instead of failing, so binding the
    // same ref again overwrites it.
    context.rebind(atomicName, jndiServiceRef);

    if(logger.isLoggable(JeusMessage_Webservices._0580_LEVEL)) {
      logger.log(JeusMessage_Webservices._0580_LEVEL, JeusMessage_Webservices._0580, new Object[] { refName, loader });
    }

    if(logger.isLoggable(JeusMessage_Webservices._0581_LEVEL)) {
      logger.log(JeusMessage_Webservices._0581_LEVEL, JeusMessage_Webservices._0581, new Object[] { atomicName, jndiServiceRef });
    }

    // The null check is needed because getExtDD().toString() is called on the result.
    if (logger.isLoggable(Level.FINER) && (jndiServiceRef.getExtDD() != null)) {
      logger.log(Level.FINER, "binded JEUS specific DD : "+jndiServiceRef.getExtDD().toString());
    }
  }
}
