package jeus.webservices.server;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.EngineConfigurationFactory;
import org.apache.axis.configuration.EngineConfigurationFactoryDefault;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.RPCProvider;

import jeus.webservices.ext.providers.JeusEjbProvider;

/**
 * The engine configuration of an endpoint tie: Axis's default server configuration with the tie's
 * service deployed under its service name: served by the bean's container for an EJB tie (its
 * "className" option the bean class), else by an RPC provider whose class (the "className"
 * option) is set by whoever deploys the tie. Axis's EngineConfigurationFactoryFinder asks each registered factory
 * (META-INF/services/org.apache.axis.EngineConfigurationFactory) through newFactory(param); this
 * one answers for a tie.
 */
public class EndpointTieEngineConfigurationFactory implements EngineConfigurationFactory {

    private final EndpointTie tie;

    private EndpointTieEngineConfigurationFactory(EndpointTie tie) {
        this.tie = tie;
    }

    public static EngineConfigurationFactory newFactory(Object param) {
        return param instanceof EndpointTie ? new EndpointTieEngineConfigurationFactory((EndpointTie) param) : null;
    }

    public EngineConfiguration getClientEngineConfig() {
        return null;
    }

    public EngineConfiguration getServerEngineConfig() {
        SimpleProvider config = new SimpleProvider(EngineConfigurationFactoryDefault.newFactory(null).getServerEngineConfig());
        SOAPService service = new SOAPService(tie instanceof EjbEndpointTie ? new JeusEjbProvider() : new RPCProvider());
        service.setName(tie.getServiceName());
        service.setOption("allowedMethods", "*");
        if (tie instanceof EjbEndpointTie) {
            // the bean class; the bean's container gives the instance
            service.setOption(JeusEjbProvider.OPTION_CLASSNAME, ((EjbEndpointTie) tie).getBeanInfo().getBeanClass().getName());
        }
        config.deployService(tie.getServiceName(), service);
        return config;
    }
}
