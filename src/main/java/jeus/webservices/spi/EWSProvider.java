/*
 * Declares only abstract hooks, which the server calls at each stage of a module's life. They
 * cover pre- and post-deploy of EJB and web modules and service-ref processing for client, EJB and
 * web modules. They also cover endpoint registration for stateless session beans, request routing
 * and EJB invocation at run time, and the building and writing of descriptors. Fifteen of the
 * twenty-two hooks return a boolean.
 */
package jeus.webservices.spi;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import javax.servlet.ServletContext;
import javax.transaction.TransactionManager;
import javax.xml.bind.JAXBException;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.soap.SOAPMessage;
import jeus.deploy.InvalidAnnotationException;
import jeus.deploy.JeusDeploymentException;
import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.archivist.FileArchive;
import jeus.ejb.BeanContainer;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.container.ContainerException;
import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.management.j2ee.AppClientModule;
import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.WebModule;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.ExecutionWrapper;
import jeus.servlet.engine.HttpServletRequestImpl;
import jeus.xml.binding.ejbHelper.EJBDescriptorValidationException;
import jeus.xml.binding.j2ee.ApplicationClientType;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.jeusDD.ContextType;
import jeus.xml.binding.jeusDD.JeusClientDdType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;
import org.xml.sax.SAXException;

/**
 * The web services provider the host application server holds: what it calls to deploy modules,
 * their endpoints and service-refs (implemented by {@link EWSProviderImpl}).
 */
public abstract class EWSProvider {

    /**
     * The fastDeploy and keepGenerated flags recur in both preDeploy hooks, all three
     * processServiceRefs hooks and generateService, so one deployment's choices reach each of
     * these stages.
     */
    public abstract boolean preDeploy(EJBModule ejbModule, ModuleInfo moduleInfo, boolean fastDeploy, boolean keepGenerated) throws JeusDeploymentException;

    /**
     * The web variant may throw any exception, while the EJB variant is limited to
     * JeusDeploymentException.
     */
    public abstract boolean preDeploy(WebModule webModule, Context context, boolean fastDeploy, boolean keepGenerated) throws Exception;

    /**
     * Takes the module's bean containers, so the caller must have built them before calling.
     */
    public abstract boolean postDeploy(EJBModule ejbModule, Collection<BeanContainer> beans);

    /**
     * Receives the interceptor list of a stateless session container, so an implementation can add
     * entries to it.
     */
    public abstract boolean addInterceptor(StatelessSessionContainer ejbContainer, List<Interceptor> interceptorList);

    public abstract boolean doInjection(SessionContextImpl ctx, SessionBeanInfo beanInfo);

    /**
     * The client and EJB overloads take both the standard descriptor and the server descriptor.
     * The web overload takes the server descriptor and the servlet context instead.
     */
    public abstract boolean processServiceRefs(AppClientModule appClientModule , boolean fastDeploy , boolean keepGenerated , JeusClientDdType jeusClientDdType , ApplicationClientType applicationClientType ) throws Exception;

    /**
     * The EJB overload also takes the bean metadata and a client-view folder, and declares
     * narrower checked exceptions than the others.
     */
    public abstract boolean processServiceRefs(EJBModule ejbModule , boolean fastDeploy , boolean keepGenerated , JeusEjbDdType jeusEjbDdType , EjbJarType ejbJarType , BeanInfo beanInfo , FileArchive clientViewHome) throws EJBDescriptorValidationException, IOException, JAXBException, JeusDeploymentException;

    public abstract boolean processServiceRefs(WebModule wm , boolean fastDeploy , boolean keepGenerated , ContextType webExtDD , Context context) throws Exception;

    /**
     * This hook and getSOAPMessage take no argument, so an implementation must find the message
     * from its own state.
     */
    public abstract MessageContext getMessageContext();

    public abstract SOAPMessage getSOAPMessage();

    /**
     * Registration takes the whole stateless container, while unregistration takes only the bean
     * metadata.
     */
    public abstract boolean registerEJBEndpoint(StatelessSessionContainer ejbContainer) throws ContainerException;

    public abstract boolean unregisterEJBEndpoint(SessionBeanInfo beanInfo) throws ContainerException;

    /**
     * Maps an incoming request to an ExecutionWrapper, the same interface ResourceRouterWrapper
     * implements.
     */
    public abstract ExecutionWrapper getRegisteredEndpointWrapper(HttpServletRequestImpl httpServletRequest);

    /**
     * The caller is passed as a plain Object here and in isServiceEndpoint. This hook also takes
     * the interceptor invocation.
     */
    public abstract boolean invokeJeusEjbProvider(Object caller, Invocation invocation) throws Exception;

    public abstract boolean isServiceEndpoint(Object caller);

    /**
     * The client and web variants return the client descriptor they build, while the EJB variant
     * returns nothing.
     */
    public abstract JeusWebservicesClientDdType makeJeusWebservicesclientDdFromAppModule(AbstractArchive moduleHome, ApplicationClientType applicationDD, JeusClientDdType applicationExtDD) throws IOException, JAXBException;

    public abstract void makeJeusWebservicesclientDdFromEjbModule(AbstractArchive moduleHome, EjbJarType ejbJar, JeusEjbDdType ejbExtDD) throws IOException, JAXBException;

    public abstract JeusWebservicesClientDdType makeJeusWebservicesclientDdFromWebModule(AbstractArchive moduleHome, WebAppType webApp , ContextType webExtDD ) throws IOException, JAXBException;

    /**
     * Takes the archive, a class loader, the servlet context and the module metadata together with
     * the deploy flags.
     */
    public abstract boolean generateService(AbstractArchive archive ,ClassLoader cl ,boolean fastDeploy, boolean keepGenerated, ServletContext ctx, ModuleInfo modPair) throws Exception;

    public abstract boolean writeJeusWebservicesDD(AbstractArchive archive) throws IOException, SAXException, JAXBException;

    public abstract boolean isWebServiceEndpoint(SessionBeanInfo beanInfo) throws InvalidAnnotationException;

    /**
     * The only hook that returns a JTA TransactionManager.
     */
    public abstract TransactionManager getWSITTransactionManager();
}
