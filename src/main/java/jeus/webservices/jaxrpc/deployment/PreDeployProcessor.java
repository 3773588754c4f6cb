/*
 * Prepares a module that exposes JAX-RPC web services before it is deployed. loadDescriptors reads
 * webservices.xml and, if present, jeus-webservices-dd.xml from META-INF for EJB web services or
 * WEB-INF otherwise, then defers to a subclass through redescribe. generateService must come after
 * it, because it returns false when no service descriptions were loaded. For each port component
 * it applies any configured security handlers and runs ServiceTieGenerator. It records the
 * resulting tie class in the runtime descriptor and writes that descriptor back into the archive.
 * The static helpers locate runtime service and port entries and a component's ejb-link or
 * servlet-link.
 */
package jeus.webservices.jaxrpc.deployment;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.archivist.FileArchive;
import jeus.deploy.io.WebservicesDeploymentDescriptorFile;
import jeus.deploy.io.runtime.WebservicesRuntimeDDFile;
import jeus.management.j2ee.J2EEModule;
import jeus.server.enginecontainer.EngineContainer;
import jeus.servlet.loader.ContextLoader;
import jeus.webservices.jaxrpc.ServerType;
import jeus.webservices.jaxrpc.security.ServerSecurityGenerator;
import jeus.webservices.utils.CompilerUtils;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.ServiceImplBeanType;
import jeus.xml.binding.j2ee.WebserviceDescriptionType;
import jeus.xml.binding.j2ee.WebservicesType;
import jeus.xml.binding.jeusDD.JeusWebservicesDdType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.PortType;
import jeus.xml.binding.jeusDD.SecurityType;
import jeus.xml.binding.jeusDD.ServiceType;

public abstract class PreDeployProcessor {
  private static final String fs = File.separator;
  /**
   * The path separator joins classpath entries built in generateService.
   */
  private static final String fps = File.pathSeparator;
  /**
   * Wraps the runtime descriptor as a root element when it is marshalled back to the archive.
   */
  private static ObjectFactory objectFactory = new ObjectFactory();

  protected FileArchive archive;
  protected WebservicesType webservicesDD;
  /**
   * Stays null when the archive has no jeus-webservices-dd.xml; security mapping and tie-class
   * recording are then skipped.
   */
  protected JeusWebservicesDdType jeusWebservicesDD;

  // only used to determine EJB/WEB type
  private ServerType type;

  private J2EEModule j2eeModule;
  private String descDir;

  /**
   * The archive is taken from the module's root archive. Only EJBWS uses META-INF; every other
   * type uses WEB-INF.
   */
  public PreDeployProcessor(ServerType type, J2EEModule j2eeModule) {
    this.type = type;
    this.j2eeModule = j2eeModule;

    this.archive = j2eeModule.getRootArchive();
    if (type == ServerType.EJBWS) {
      this.descDir = "META-INF";
    } else {
      this.descDir = "WEB-INF";
    }
  }

  /**
   * Returns false, without calling redescribe, when webservices.xml is missing. Parse failures are
   * wrapped in JeusDeploymentException.
   */
  public boolean loadDescriptors() throws JeusDeploymentException {
    try {
      if (!archive.contains(descDir + fs + "webservices.xml")) {
        return false;
      }

      // load webservices deployment descriptor
      WebservicesDeploymentDescriptorFile webservicesDDFile =
          new WebservicesDeploymentDescriptorFile(descDir);
      WebservicesType webservicesDD = (WebservicesType) webservicesDDFile.getDeploymentDescriptor(archive);
      this.webservicesDD = webservicesDD;

      // load jeus-webservices deployment descriptor
      if (archive.contains(descDir + fs + "jeus-webservices-dd.xml")) {
        WebservicesRuntimeDDFile webservicesRuntimeDDFile = new WebservicesRuntimeDDFile(descDir);
        JeusWebservicesDdType jeusWebservicesDD =
            (JeusWebservicesDdType) webservicesRuntimeDDFile.getDeploymentDescriptor(archive);
        this.jeusWebservicesDD = jeusWebservicesDD;
      }
    } catch (Exception e) {
      throw new JeusDeploymentException(e);
    }

    return redescribe();
  }

  /**
   * Subclass hook run after the descriptors are loaded; its result becomes loadDescriptors'
   * result.
   */
  protected abstract boolean redescribe() throws JeusDeploymentException;

  public boolean generateService(ClassLoader classLoader, boolean isKeepGenerated) throws JeusDeploymentException {
    if (webservicesDD == null || webservicesDD.getWebserviceDescription().isEmpty()) {
      return false;
    }

    // nonclass directory
    String baseDir = archive.getArchiveURI().getPath();
    // Avoids a doubled separator when the archive path already ends in "/".
    String nonClassDir = (baseDir.endsWith("/")) ? baseDir + descDir : baseDir + fs + descDir;

    // classpath
    String classpath = CompilerUtils.getClasspath(classLoader) + CompilerUtils.getDefaultClasspath();

    // classes directory. Classes directory will be made if not existed.
    String srcDir;
    // Without a running engine container, output goes inside the archive: its base directory for
    // EJB, or WEB-INF/classes for web. With a container, it goes under the module generation
    // directory, using "classes" below it for EJB.
    if (type == ServerType.EJBWS) {
      if (EngineContainer.container == null) {
        srcDir = baseDir;
      } else {
        srcDir = j2eeModule.getModuleGenerationDirectory().getAbsolutePath() + fs + "classes";
      }
    } else {
      if (EngineContainer.container == null) {
        srcDir = baseDir + fs + descDir + fs + "classes";
      } else {
        srcDir = j2eeModule.getModuleGenerationDirectory().getAbsolutePath();
      }
    }
    File srcDirFile = new File(srcDir);
    if (!srcDirFile.exists()) {
      srcDirFile.mkdirs();
    }

    // Generated classes are written to the same directory as sources.
    String classesDir;
    if (type == ServerType.ServletWS) {
      classesDir = srcDir;
      // For servlet services, the output directory is added to the context class loader so the
      // generated ties can be loaded from it. This cast assumes the loader is a ContextLoader.
      if (classLoader != null) {
        try {
          ((ContextLoader) classLoader).addClassPath(new File(classesDir).toURI().toURL());
        } catch (MalformedURLException ex) {
          throw new JeusDeploymentException(ex.getMessage(), ex);
        }
      }
    } else {
      classesDir = srcDir;
      // For other types, the archive base directory goes on the compile classpath.
      classpath = baseDir + fps + classpath;
    }
    // The output directory is always first on the classpath. For example, classesDir "/gen", base
    // "/app" and loader classpath "X" give "/gen:/app:X" on Unix for an EJB module.
    classpath = classesDir + fps + classpath;

    // get SecurityType object of each portComponent
    Map<String, SecurityType> securityMap = new HashMap<String, SecurityType>();
    // With no runtime descriptor the iterator is null, so the loop is skipped and the security map
    // stays empty.
    for (Iterator serviceIterator = jeusWebservicesDD == null ? null : jeusWebservicesDD.getService().iterator();
        serviceIterator != null && serviceIterator.hasNext(); ) {
      ServiceType serviceType = (ServiceType) serviceIterator.next();
      List portList = serviceType.getPort();
      for (Iterator portIterator = portList.iterator(); portIterator.hasNext(); ) {
        PortType portType = (PortType) portIterator.next();
        if (portType.isSetSecurity()) {
          String portComponentName = portType.getPortComponentName();
          SecurityType security = portType.getSecurity();
          // If two ports share a component name, the later port's security wins.
          securityMap.put(portComponentName, security);
        }
      }
    }

    // generate the tie classes for each service which is served by this application
    for (Iterator webserviceDescIterator = webservicesDD.getWebserviceDescription().iterator(); webserviceDescIterator.hasNext(); ) {
      WebserviceDescriptionType webserviceDescription = (WebserviceDescriptionType) webserviceDescIterator.next();

      String wsdlFileName = webserviceDescription.getWsdlFile().getValue();
      String jaxrpcMappingFile = webserviceDescription.getJaxrpcMappingFile().getValue();

      String wsdlLocation;

      try {
        // A colon after the first character marks an absolute URL such as "file:/a.wsdl".
        // Otherwise the name, for example "WEB-INF/wsdl/a.wsdl", is resolved against the archive
        // base directory.
        if (wsdlFileName.indexOf(":") > 0) {
          wsdlLocation = new URL(wsdlFileName).toExternalForm();
        } else {
          wsdlLocation = (baseDir.endsWith("/")) ? baseDir + wsdlFileName : baseDir + fs + wsdlFileName;
        }
      } catch (Exception ex) {
        throw new JeusDeploymentException(ex.getMessage(), ex);
      }

      for (Iterator portComponentIterator = webserviceDescription.getPortComponent().iterator(); portComponentIterator.hasNext(); ) {

        PortComponentType portComponent = (PortComponentType) portComponentIterator.next();

        String linkName = getLinkName(portComponent);
        // Components naming neither an EJB nor a servlet get no tie.
        if (linkName == null) {
          continue;
        }

        String portComponentName = portComponent.getPortComponentName().getValue();

        if (securityMap.keySet().contains(portComponentName)) {
          SecurityType security = securityMap.get(portComponentName);

          if (security != null) {
            ServerSecurityGenerator.configSecurityHandler(portComponent.getHandler(), security);
          }
        }

        // Null when the component has no wsdl-port; the generator then falls back to the first tie
        // it produced.
        QName portQName = portComponent.getWsdlPort() != null ? portComponent.getWsdlPort().getValue() : null;

        ServiceTieGenerator generator = new ServiceTieGenerator(this.type, classLoader);
        String tieImplClass = generator.generate(
            portQName,
            portComponent,
            nonClassDir,
            classesDir,
            srcDir,
            isKeepGenerated,
            classpath,
            wsdlLocation,
            baseDir + fs + jaxrpcMappingFile);

        // jeus-webservices-dd
        PortType port =
            getPortType(portComponent.getPortComponentName().getValue(),
                getServiceType(webserviceDescription.getWebserviceDescriptionName().getValue(),
                    jeusWebservicesDD));

        // The tie class is recorded only when jeus-webservices-dd.xml has a matching service and
        // port entry.
        if (port != null) {
          port.setTieClass(tieImplClass);
        }
      }
    }

    // Marshal jeus-webservices-dd
    marshalDescriptor();

    return true;
  }

  /**
   * Returns the first runtime service whose description name matches, or null when the descriptor
   * is null or nothing matches.
   */
  public static ServiceType getServiceType(String webserviceDescriptionName, JeusWebservicesDdType jeusWebservicesDd) {
    if (jeusWebservicesDd != null) {

      for (Iterator iterator = jeusWebservicesDd.getService().iterator(); iterator.hasNext(); ) {
        ServiceType service = (ServiceType) iterator.next();
        if (service.getWebserviceDescriptionName().equals(webserviceDescriptionName)) {
          return service;
        }
      }
    }

    return null;
  }

  /**
   * Returns the first port in the service with the given component name, or null when the service
   * is null or nothing matches.
   */
  public static PortType getPortType(String portComponentName, ServiceType service) {
    if (service != null) {
      for (Iterator iterator = service.getPort().iterator(); iterator.hasNext(); ) {
        PortType port = (PortType) iterator.next();
        if (port.getPortComponentName().equals(portComponentName)) {
          return port;
        }
      }
    }

    return null;
  }

  /**
   * When both are set, the ejb-link wins over the servlet-link. Returns null when the component
   * has neither.
   */
  public static String getLinkName(PortComponentType portComp) {
    ServiceImplBeanType bean = portComp.getServiceImplBean();
    if (bean.getEjbLink() != null) {
      return bean.getEjbLink().getValue();
    } else if (bean.getServletLink() != null) {
      return bean.getServletLink().getValue();
    }

    return null;
  }

  private void marshalDescriptor() throws JeusDeploymentException {
    // Without a jeus-webservices-dd.xml no tie class is recorded, so there is nothing to write.
    if (jeusWebservicesDD == null) {
      return;
    }
    try {
      // The descriptor is written back under the same descriptor directory it was read from.
      WebservicesRuntimeDDFile webservicesRuntimeDDFile = new WebservicesRuntimeDDFile(descDir);
      webservicesRuntimeDDFile.marshalDescriptor(objectFactory.createJeusWebservicesDd(jeusWebservicesDD), archive);
    } catch (Exception ex) {
      ex.printStackTrace();

      throw new JeusDeploymentException(ex.getMessage(), ex);
    }
  }
}
