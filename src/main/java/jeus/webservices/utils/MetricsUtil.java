/*
 * Creates, starts and attaches a webservice Metrics MBean for each deployed endpoint, covering
 * JAX-RPC ties and JAX-WS endpoint adapters. Each insert method first logs in the code subject. It
 * then finds the JMX name of the servlet or EJB behind the endpoint by querying the MEJB utility
 * under the "JEUS" domain, and creates a Metrics MBean tied to that name under a key derived from
 * the endpoint. A finally block logs out whether or not this succeeds. Any failure is printed and
 * rethrown as IllegalStateException, so a caller cannot continue without metrics.
 */
package jeus.webservices.utils;

import com.sun.xml.rpc.server.Tie;
import com.sun.xml.rpc.spi.runtime.RuntimeEndpointInfo;
import com.sun.xml.ws.api.server.Container;
import com.sun.xml.ws.api.server.WSEndpoint;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import jeus.ejb.container3.StatelessSessionContainer;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.webservices.Metrics;
import jeus.security.util.LoginUtil;
import jeus.server.enginecontainer.EngineContainer;
import jeus.servlet.engine.Context;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_JMX;
import jeus.webservices.jaxrpc.server.TieBase;
import jeus.webservices.jaxrpc.server.http.ejb.FakeServletConfig;
import jeus.webservices.jaxrpc.server.http.ejb.FakeServletContext;
import jeus.webservices.jaxws.transport.http.EndpointAdapter;
import jeus.webservices.jaxws.transport.http.ejb.EJBContainer;
import jeus.webservices.jaxws.transport.http.ejb.EJBModule;
import jeus.webservices.jaxws.transport.http.servlet.ServletContainer;
import jeus.webservices.jaxws.transport.http.servlet.ServletModule;

public class MetricsUtil
{
  public static void insertJAXRPCMetrics(Tie tie, RuntimeEndpointInfo targetEndpoint, ServletContext servletContext, ServletConfig servletConfig){
    // Only a TieBase tie paired with the http RuntimeEndpointInfo is handled; any other
    // combination returns without creating metrics.
    if(tie instanceof TieBase && targetEndpoint instanceof com.sun.xml.rpc.server.http.RuntimeEndpointInfo) {
      try {
        LoginUtil.loginCodeSubjectWithRuntimeException();
        String moduleName = null;
        ObjectName patternObjectName = null;
        // If the context is neither a Context nor a FakeServletContext, patternObjectName stays
        // null and createMBean receives a null pattern.
        if(servletContext instanceof Context)      { //for servlet
          moduleName = ((Context) servletContext).getContextName();
          patternObjectName = MetricsUtil.queryServlet(getModuleName(moduleName), servletConfig.getServletName());
        } else if (servletContext instanceof FakeServletContext) {//for ejb
          // The cast assumes a FakeServletContext always comes with a FakeServletConfig; otherwise
          // the ClassCastException is caught below and rethrown as IllegalStateException.
          moduleName = ((FakeServletConfig)servletConfig).getStatelessSessionContainer().getModuleName();
          patternObjectName = MetricsUtil.queryEjb(getModuleName(moduleName), servletConfig.getServletName());
        }

        String contextPath = servletContext.getContextPath();
        String urlPattern = ((com.sun.xml.rpc.server.http.RuntimeEndpointInfo)targetEndpoint).getUrlPattern();

        // The MBean key is the context path followed by the URL pattern, e.g. "/shop" and "/order"
        // give "/shop/order".
        Metrics m = (Metrics) Metrics.createMBean(contextPath + urlPattern, patternObjectName);
        m.start();
        ((TieBase)tie).setMetrics(m);
      } catch(Exception ex) {
        ex.printStackTrace();
        throw new IllegalStateException("can't create Webservice metrics.");
      } finally {
        LoginUtil.logoutWithRuntimeException();
      }
    }
  }

  public static void insertJAXWSMetrics(WSEndpoint endpoint, EndpointAdapter endpointAdapter) {
    try{
      LoginUtil.loginCodeSubjectWithRuntimeException();
      // The implementation class's fully qualified name is the key used to find the matching
      // servlet or bean.
      String key = endpoint.getImplementationClass().getName();
      ObjectName patternObjectName = null;
      Container container = endpoint.getContainer();
      String unitToken = "";
      if (container instanceof ServletContainer) {
        ServletModule module = container.getSPI(ServletModule.class);
        unitToken = module.getJ2EEModule().getAppModuleName();
        Map<String, Class<?>> classes = module.getSIBClasses();
        String servletName = null;
        // The loop has no break, so when several SIB classes end with the key, the last URL
        // pattern iterated wins; that map key is then used as the servlet name.
        for (String urlPattern: classes.keySet()) {
          String serviceImpl = classes.get(urlPattern).getName();
          if (serviceImpl.endsWith(key)) {
            servletName = urlPattern;
          }
        }
        // If no class matched, servletName is null and the Hashtable put in queryServlet throws
        // NullPointerException, which surfaces as IllegalStateException.
        patternObjectName = queryServlet(unitToken, servletName);
      } else if (container instanceof EJBContainer) {
        EJBModule module = container.getSPI(EJBModule.class);
        unitToken = module.getJ2EEModule().getAppModuleName();
        String ejbName = null;
        // Bean classes are compared exactly and the first match wins; with no match ejbName stays
        // null, so queryEjbs drops the name key and matches any bean of each type in the module.
        for (StatelessSessionContainer stateLessCont: module.getStatelessSessionContainers()) {
          String ejbBeanClass = stateLessCont.getBeanInfo().getBeanClassFullName();
          if(key.equals(ejbBeanClass)) {
            ejbName = stateLessCont.getBeanName();
            break;
          }
        }
        patternObjectName = queryEjb(unitToken, ejbName);
      }
      // When the container is neither type, unitToken stays empty and the pattern null, giving a
      // key such as ".com.example.Impl".
      Metrics m = (Metrics) Metrics.createMBean(unitToken +"."+ key, patternObjectName);
      m.start();
      endpointAdapter.setMetrics(m);
    } catch(Exception ex) {
      ex.printStackTrace();
      throw new IllegalStateException("can't create Webservice metrics.");
    } finally {
      LoginUtil.logoutWithRuntimeException();
    }

  }

  private static String getModuleName(final String contextName) {
    // Only a '#' after the first character strips the prefix, e.g. "app#web" gives "web"; with no
    // '#' or a leading one the name is returned unchanged.
    final int projectSignIndex = contextName.indexOf("#");
    if (projectSignIndex > 0) {
      return contextName.substring(projectSignIndex + 1);
    }
    return contextName;
  }

  private static ObjectName queryServlet(String moduleName, String servletName)
          throws Exception
  {
    MEJBUtility mejbUtility = MEJBUtility.getMEJBUtility();
    String containerConnected = EngineContainer.container.getEngineContainerName();

    // These properties name a Servlet MBean; each value must be non-null because Hashtable rejects
    // null values.
    Hashtable<String, String> props = new Hashtable<String, String>();
    props.put("j2eeType", "Servlet");

    props.put("name", servletName);
    props.put("WebModule", moduleName);
    props.put("J2EEServer", containerConnected);

    ObjectName oname;

    try
    {
      oname = getPatternedObjectName("JEUS", props);
    }
    catch (MalformedObjectNameException e)
    {
      throw new JeusRuntimeException(JeusMessage_JMX.JMX_56, e);
    }

    // Query matching MBean names.
    @SuppressWarnings("unchecked")
    Set<ObjectName> names = mejbUtility.queryNames(oname, null);

    // Exactly one match is required: more than one and none each throw JeusRuntimeException with
    // different messages.
    if (names.size() > 1)
      throw new JeusRuntimeException(JeusMessage_JMX.JMX_56);

    if (names.size() == 0)
    {
      String args[] = { moduleName, servletName, containerConnected };
      throw new JeusRuntimeException(JeusMessage_JMX.JMX_124, args);
    }

    return names.iterator().next();
  }

  private static ObjectName queryEjb(String EJBModuleName, String beanName)
          throws  Exception
  {

    MEJBUtility con = MEJBUtility.getMEJBUtility();;
    // query all Enterprise Beans(EntityBeans, SessionBeans, MessageDrivenBeans)
    // which have specified name within specified module
    String J2EEServerName = EngineContainer.container.getEngineContainerName();
    // The four bean-type queries are merged into one set, so a name found twice appears once.
    Set<ObjectName> foundNames =  queryEjbs(con, J2EEServerName, EJBModuleName, beanName,"EntityBean");
    foundNames.addAll(  queryEjbs(con, J2EEServerName, EJBModuleName, beanName,"StatefulSessionBean"));
    foundNames.addAll( queryEjbs(con, J2EEServerName, EJBModuleName, beanName,"StatelessSessionBean"));
    foundNames.addAll( queryEjbs(con, J2EEServerName, EJBModuleName, beanName,"MessageDrivenBean"));


    // returns the first element.
    Object[] objs = foundNames.toArray(new ObjectName[foundNames.size()] );
    // Returns whichever name the set iterates first, or null when nothing matched, unlike
    // queryServlet, which throws.
    if(objs.length>0)
      return (ObjectName)objs[0];
    else return null;

  }

  private static Set<ObjectName> queryEjbs(MBeanServerConnection con, String containerName,
                                           String moduleName, String beanName,
                                           String beanType)
          throws IOException, IllegalJeusSystemNameException {
    // Null parameters are left out of the pattern, so they match any value; at least one must be
    // given.
    if (beanType != null || moduleName != null || containerName != null || beanName != null) {
      Hashtable<String, String> props = new Hashtable<String, String>();

      if(moduleName != null) props.put("EJBModule", moduleName);
      if(containerName != null) props.put("J2EEServer", containerName);
      if(beanName != null) props.put("name", beanName);
      if(beanType != null) props.put("j2eeType", beanType);

      ObjectName oname;
      try {
        oname = getPatternedObjectName("JEUS", props);
      } catch (MalformedObjectNameException e) {
        throw new JeusRuntimeException(JeusMessage_JMX.JMX_55,
                new String[]{ moduleName, beanName });
      }
      return con.queryNames(oname, null);
    } else {
      throw new JeusRuntimeException("all parameters are null");
    }
  }

  private static ObjectName getPatternedObjectName(final String domain,
                                                   final Hashtable props) throws MalformedObjectNameException {
    // The exact name is built first and ",*" appended to make a property-list pattern, e.g.
    // "JEUS:j2eeType=Servlet,name=s,...,*" also matches names carrying extra keys.
    ObjectName on = new ObjectName(domain, props);
    return new ObjectName(on.toString() + ",*");
  }
}
