/*
 * Sets up web-service stub generation for an EJB module. The constructor passes the module's class
 * loader, pairs and root archive to WSStubGenerator, keeps the module and client-view archive, and
 * logs four messages when their levels are enabled. init then resolves rootDir from sourcePath and
 * sets classDir to the same value. Unlike the application client generator, the directory branch
 * leaves isJarMode unchanged.
 */
package jeus.webservices.deploy.client;

import java.io.File;
import java.util.List;

import jeus.deploy.archivist.FileArchive;
import jeus.management.j2ee.EJBModule;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Webservices;

public class EJBContainerWSStubGenerator extends WSStubGenerator {
  private EJBModule ejbModule;
  private FileArchive clientViewHome;
  protected boolean fastDeploy = false;

  protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.webservices");

  public EJBContainerWSStubGenerator(EJBModule ejbModule, List pairs, FileArchive clientViewHome) {
    super(ejbModule.getClassLoader(), pairs, ejbModule.getRootArchive());

    this.ejbModule = ejbModule;
    this.clientViewHome = clientViewHome;

    // Each log call is guarded by its own level check, so nothing is built or logged unless that
    // message's level is enabled.
    if(logger.isLoggable(JeusMessage_Webservices._0570_LEVEL)) {
      logger.log(JeusMessage_Webservices._0570_LEVEL, JeusMessage_Webservices._0570);
    }
    
    if(logger.isLoggable(JeusMessage_Webservices._0571_LEVEL)) {
      logger.log(JeusMessage_Webservices._0571_LEVEL, JeusMessage_Webservices._0571, pairs);
    }
    
    if(logger.isLoggable(JeusMessage_Webservices._0572_LEVEL)) {
      logger.log(JeusMessage_Webservices._0572_LEVEL, JeusMessage_Webservices._0572, classLoader);
    }

    if(logger.isLoggable(JeusMessage_Webservices._0573_LEVEL)) {
      logger.log(JeusMessage_Webservices._0573_LEVEL, JeusMessage_Webservices._0573);
    }
  }

  protected void init() throws Exception {
    // For a jar such as "/ejb/app.jar" the root is "/ejb"; any other path is the root itself.
    if(sourcePath.endsWith(".jar")) {
      // jar mode
      rootDir = sourcePath.substring(0, sourcePath.lastIndexOf(File.separator));
    } else {
      // dir mode
      rootDir = sourcePath;
    }

    // Classes are read straight from the root directory.
    classDir = rootDir;
  }
}
