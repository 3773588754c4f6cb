package jeus.webservices.server;

import java.util.Map;

import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.metadata.BeanInfo;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

/*
 * EjbEndpointTie binds a Webservice endpoint to a stateless session bean
 * and its container.
 *
 */
public abstract class EjbEndpointTie extends EndpointTie {

	private BeanInfo beanInfo;

    private StatelessSessionContainer container;
	
	/**
     * @param beanInfo  bean information
     * @param container stateless session container of the bean
     */
    public EjbEndpointTie(BeanInfo beanInfo, StatelessSessionContainer container) {
        this.beanInfo = beanInfo;
        this.container = container;
    }
	
	/**
	 * EJB endpoints add no entries to the engine environment.
	 */
	protected void fillEnvironment(Map environment) {
	}

    public StatelessSessionContainer getContainer() {
		return container;
	}

	public BeanInfo getBeanInfo() {
		return beanInfo;
	}
	
	
	public WebservicesPair getWebservicesPair(){
		return beanInfo.getWebservicesPair(); 
	}

	/**
	 * Read from the extended descriptor of the bean's webservices pair.
	 */
	public String getServiceInfoPage() {
		return getWebservicesPair().getExtDD().getServiceInfoPage();
	}
	
	protected abstract void initOperations();

	protected abstract void initTypeMappings();
}
