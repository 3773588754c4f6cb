/*
 * Resolves a port-component-link in a JAX-RPC service reference to a local endpoint address and
 * stores it as the stub endpoint-address property of the matching port info. link walks the
 * service reference's port component refs and, for each port info that still lacks that property,
 * builds a processor from the link text. The constructor picks the target module from the current
 * deployment context and sets its server type and descriptor directory. getLinkedPortComponent
 * finds the named port in the module's webservices.xml, and the address is then assembled from a
 * context path and URL pattern read from the module's descriptors, always on localhost and the
 * first default HTTP port.
 */
package jeus.webservices.jaxrpc.deployment;

import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.Stub;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.io.ApplicationDeploymentDescriptorFile;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.deploy.io.runtime.WebRuntimeDDFile;
import jeus.deploy.io.runtime.WebservicesRuntimeDDFile;
import jeus.management.j2ee.DeploymentContext;
import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.J2EEApplication;
import jeus.management.j2ee.J2EEModule;
import jeus.management.j2ee.WebModule;
import jeus.servlet.deployment.WebConfiguration;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.util.logging.JeusLogger;
import jeus.webservices.descriptor.j2ee.client.PortComponentRef;
import jeus.webservices.jaxrpc.ServerType;
import jeus.webservices.jaxrpc.server.ServerUtil;
import jeus.xml.binding.j2ee.ApplicationType;
import jeus.xml.binding.j2ee.ModuleType;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.j2ee.WebType;
import jeus.xml.binding.j2ee.WebserviceDescriptionType;
import jeus.xml.binding.j2ee.WebservicesType;
import jeus.xml.binding.jeusDD.ContextType;
import jeus.xml.binding.jeusDD.JeusWebservicesDdType;
import jeus.xml.binding.jeusDD.NameValueType;
import jeus.xml.binding.jeusDD.PortInfoType;
import jeus.xml.binding.jeusDD.PortType;
import jeus.xml.binding.jeusDD.ServiceType;
import jeus.xml.binding.webservicesHelper.PortComponentRefPair;
import jeus.xml.binding.webservicesHelper.ServiceRefPair;

public class PortComponentLinkProcessor {
  public static final String className = PortComponentLinkProcessor.class.getName();
  private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);

  private static final String fs = File.separator;

  private static final String J2EE_APPLICATION_DD =
      "application.xml";
  private static final String J2EE_WEBSERVICES_DD =
      "webservices.xml";
  private static final String JEUS_WEBSERVICES_DD =
      "jeus-webservices-dd.xml";
  private static final String J2EE_WEB_DD =
      "web.xml";
  private static final String JEUS_WEB_DD =
      "jeus-web-dd.xml";

  private J2EEApplication j2eeApplication;
  private J2EEModule j2eeModule;
  private FileArchive j2eeModuleArchive;
  private String moduleURI;
  private String portComponentName;
  private String descDir;

  private ServerType serverType;
  /**
   * Element 0 of the default HTTP port array is used for every address this class builds.
   */
  private int httpPort = ServerUtil.getDefaultHttpPort()[0];

  /**
   * The link is split at the first '#': "svc.war#Hello" gives moduleURI "svc.war" and
   * portComponentName "Hello", looked up among the application's modules, while "Hello" alone
   * names a port in the module currently being deployed. Any later '#' stays in the port name.
   */
  private PortComponentLinkProcessor(String portComponentLink) {
    DeploymentContext deploymentContext = DeploymentContext.currentContext();
    j2eeApplication = deploymentContext.getJ2EEApplication();
    int idx = portComponentLink.indexOf("#");
    if (idx < 0) {
      portComponentName = portComponentLink;
      j2eeModule = deploymentContext.getJ2EEModule();
      moduleURI = j2eeModule.getModuleUri();

    } else {
      portComponentName = portComponentLink.substring(idx + 1);
      moduleURI = portComponentLink.substring(0, idx);
      j2eeModule = j2eeApplication.getModule(moduleURI);
    }

    // An unknown module leaves the link unresolved.
    if (j2eeModule == null) {
      logger.warning("PortComponentLinkProcessor#<init> Cannot find a linking module: " + moduleURI);
      return;
    }
    j2eeModuleArchive = j2eeModule.getRootArchive();

    // For a module that is neither an EJB nor a web module, serverType and descDir stay null.
    if (j2eeModule instanceof EJBModule) {
      serverType = ServerType.EJBModule;
      descDir = "META-INF";

    } else if (j2eeModule instanceof WebModule) {
      serverType = ServerType.WebModule;
      descDir = "WEB-INF";
    }
  }

  /**
   * Refs without a link are skipped, as are port infos that already carry
   * Stub.ENDPOINT_ADDRESS_PROPERTY, so an address given explicitly is never replaced. Any
   * exception, including descriptor read failures, is rethrown as a JeusDeploymentException with
   * the same message.
   */
  public static void link(ServiceRefPair serviceRefPair) throws JeusDeploymentException {
    try {
      List<PortComponentRefPair> portComponentRefPairList = serviceRefPair.getPortComponentRefPairs();
      for (PortComponentRefPair portComponentRefPair : portComponentRefPairList) {
        PortComponentRef portComponentRef = portComponentRefPair.getStdDD();
        String portComponentLink = portComponentRef.getPortComponentLink();
        if (portComponentLink != null) {
          List<PortInfoType> portInfoList = serviceRefPair.getPortInfoList();
          for (PortInfoType portInfo : portInfoList) {
            // Only port infos whose service endpoint interface equals the ref's are filled; if
            // several match, each is resolved and filled separately.
            if (portComponentRef.getServiceEndpointInterface().equals(portInfo.getServiceEndpointInterface())) {
              List<NameValueType> stubPropertyList = portInfo.getStubProperty();
              boolean isExisting = false;
              for (NameValueType nameValue : stubPropertyList) {
                if (Stub.ENDPOINT_ADDRESS_PROPERTY.equals(nameValue.getName())) {
                  isExisting = true;
                  break;
                }
              }
              if (!isExisting) {
                // A fresh processor per matching port info, so the link is parsed and the
                // descriptors are read again each time.
                PortComponentLinkProcessor portComponentLinkProcessor = new PortComponentLinkProcessor(portComponentLink);

                PortComponentType portComponent = portComponentLinkProcessor.getLinkedPortComponent();
                if (portComponent != null) {
                  String endpointAddress = portComponentLinkProcessor.getLinkedEndpointAddress(portComponent);
                  logger.info(
                      "PortComponentLinkProcessor#link: portComponentLink=" + portComponentLink + ", linked endpointAddress=" + endpointAddress);
                  // When no address resolves, the port info is left as it was. Otherwise its
                  // wsdl-port is set from the port component (null if it has none) and the
                  // property is appended to the port info's own stub property list.
                  if (endpointAddress != null) {
                    QName wsdlPort = portComponent.getWsdlPort() != null ? portComponent.getWsdlPort().getValue() : null;
                    portInfo.setWsdlPort(wsdlPort);

                    NameValueType endpointAddressProperty = new NameValueType();
                    endpointAddressProperty.setName(Stub.ENDPOINT_ADDRESS_PROPERTY);
                    endpointAddressProperty.setValue(endpointAddress);
                    stubPropertyList.add(endpointAddressProperty);
                  }
                }
              }
            }
          }
        }
      }
    } catch (Exception ex) {
      throw new JeusDeploymentException(ex.getMessage(), ex);
    }
  }

  /**
   * Returns the first port component, across all webservice descriptions, whose name equals the
   * link's port name. Returns null when the module is unknown or has no webservices.xml, or nothing
   * matches.
   */
  private PortComponentType getLinkedPortComponent() throws Exception {
    if (j2eeModuleArchive != null && j2eeModuleArchive.contains(descDir + fs + J2EE_WEBSERVICES_DD)) {
      WebservicesDeploymentDescriptorFile webservicesDDFile = new WebservicesDeploymentDescriptorFile(descDir);
      WebservicesType webservicesDD = (WebservicesType) webservicesDDFile.getDeploymentDescriptor(j2eeModuleArchive);

      for (WebserviceDescriptionType webserviceDescription : webservicesDD.getWebserviceDescription()) {
        for (PortComponentType portComponent : webserviceDescription.getPortComponent()) {
          if (portComponentName.equals(portComponent.getPortComponentName().getValue())) {
            return portComponent;
          }
        }
      }
    }

    return null;
  }

  /**
   * Chooses the address builder by module kind; any other server type yields null.
   */
  private String getLinkedEndpointAddress(PortComponentType portComponent) throws Exception {
    String endpointAddress;

    switch (serverType) {
      case EJBModule:
        endpointAddress = getLinkedEJBEndpointAddress();
        break;

      case WebModule:
        endpointAddress = getLinkedServletEndpointAddress(portComponent);
        break;

      default:
        endpointAddress = null;
    }

    return endpointAddress;
  }

  private String getLinkedEJBEndpointAddress() throws Exception {
    // base address
    String contextPath = getEJBContextPath();
    String baseAddress = "http://localhost:" + httpPort + contextPath;

    // URL pattern
    String urlPattern = getEJBURLPattern();
    if (urlPattern != null) {
      return baseAddress + urlPattern;
    }

    return null;
  }

  /**
   * The URL pattern is the first servlet mapping of the servlet named by PreDeployProcessor's link
   * name for this port component; without a mapping the address is null.
   */
  private String getLinkedServletEndpointAddress(PortComponentType portComponent) throws Exception {
    // base address
    String contextPath = getWebContextPath();
    String baseAddress = "http://localhost:" + httpPort + contextPath;

    // URL pattern
    String servletLinkName = PreDeployProcessor.getLinkName(portComponent);
    String urlPattern = getWebURLPattern(servletLinkName);
    if (urlPattern != null) {
      return baseAddress + urlPattern;
    }

    return null;
  }

  /**
   * The ejb context path in jeus-webservices-dd.xml wins; otherwise the app module name plus
   * "_jar____ws" is used, and a leading '/' is added when missing. The runtime descriptor is read
   * with a fixed "META-INF", which matches descDir for EJB modules.
   */
  private String getEJBContextPath() throws Exception {
    String contextPath = null;

    if (j2eeModuleArchive.contains(descDir + fs + JEUS_WEBSERVICES_DD)) {
      WebservicesRuntimeDDFile webservicesRuntimeDDFile = new WebservicesRuntimeDDFile("META-INF");
      JeusWebservicesDdType jeusWebservicesDD =
          (JeusWebservicesDdType) webservicesRuntimeDDFile.getDeploymentDescriptor(j2eeModuleArchive);

      contextPath = jeusWebservicesDD.getEjbContextPath();
    }

    if (contextPath == null) {
      contextPath = j2eeModule.getAppModuleName() + "_jar____ws";
    }

    if (contextPath != null && !contextPath.startsWith("/")) {
      contextPath = "/" + contextPath;
    }

    return contextPath;
  }

  /**
   * Order of sources: the context path in jeus-web-dd.xml, then the context-root application.xml
   * gives this module's web URI, then the app module name. A leading '/' is added, so "shop"
   * becomes "/shop".
   */
  private String getWebContextPath() throws Exception {
    String contextPath = null;

    if (j2eeModuleArchive.contains(descDir + fs + JEUS_WEB_DD)) {
      WebRuntimeDDFile webRuntimeDDFile = new WebRuntimeDDFile(null);
      ContextType jeusWebDD = (ContextType) webRuntimeDDFile.getDeploymentDescriptor(j2eeModuleArchive);

      contextPath = jeusWebDD.getContextPath();
    }

    // Skipped when no application is in the deployment context, as for a standalone module.
    if (contextPath == null && j2eeApplication != null) {
      FileArchive archive = j2eeApplication.getRootArchive();
      if (archive.contains("META-INF" + fs + J2EE_APPLICATION_DD)) {
        ApplicationDeploymentDescriptorFile applicationDDFile = new ApplicationDeploymentDescriptorFile();
        ApplicationType appDD = (ApplicationType) applicationDDFile.getDeploymentDescriptor(archive);
        List<ModuleType> appModules = appDD.getModule();
        // The context-root is the one application.xml gives the linked web module.
        for (ModuleType module : appModules) {
          WebType web = module.getWeb();
          if (web != null && web.getContextRoot() != null && web.getWebUri() != null
              && moduleURI.equals(web.getWebUri().getValue())) {
            contextPath = web.getContextRoot().getValue();
          }
        }
      }
    }

    if (contextPath == null) {
      contextPath = j2eeModule.getAppModuleName();
    }

    if (contextPath != null && !contextPath.startsWith("/")) {
      contextPath = "/" + contextPath;
    }

    return contextPath;
  }

  /**
   * Returns the ejb-endpoint-url of the first port in jeus-webservices-dd.xml with the same port
   * component name, or null when the file or port is absent.
   */
  private String getEJBURLPattern() throws Exception {
    if (j2eeModuleArchive.contains(descDir + fs + JEUS_WEBSERVICES_DD)) {
      WebservicesRuntimeDDFile webservicesRuntimeDDFile = new WebservicesRuntimeDDFile("META-INF");
      JeusWebservicesDdType jeusWebservicesDD =
          (JeusWebservicesDdType) webservicesRuntimeDDFile.getDeploymentDescriptor(j2eeModuleArchive);

      for (ServiceType service : jeusWebservicesDD.getService()) {
        for (PortType port : service.getPort()) {
          if (portComponentName.equals(port.getPortComponentName())) {
            return port.getEjbEndpointUrl();
          }
        }
      }
    }

    return null;
  }

  /**
   * web.xml is parsed and turned into a web descriptor whose servlet mappings are keyed by servlet
   * name; without web.xml the result is null.
   */
  private String getWebURLPattern(String servletName) throws Exception {
    if (j2eeModuleArchive.contains(descDir + fs + J2EE_WEB_DD)) {
      WebDeploymentDescriptorFile webDDFile = new WebDeploymentDescriptorFile();
      WebAppType webAppDD = (WebAppType) webDDFile.getDeploymentDescriptor(j2eeModuleArchive);
      WebAppDescriptor webAppDesc = WebConfiguration.configureWeb(webAppDD);

      Vector<String> mappings = webAppDesc.getServletMappings().get(servletName);

      // A servlet without a mapping gives no address.
      return mappings != null ? mappings.firstElement() : null;
    }

    return null;
  }
}
