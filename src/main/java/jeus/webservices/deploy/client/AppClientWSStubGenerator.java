/*
 * Sets up web-service stub generation for an application client module, handing the module's class
 * loader, pairs and root archive to WSStubGenerator and then resolving the root and class
 * directories from sourcePath.
 */
package jeus.webservices.deploy.client;

import java.io.File;
import java.util.List;

import jeus.management.j2ee.AppClientModule;

public class AppClientWSStubGenerator extends WSStubGenerator {
  public AppClientWSStubGenerator(AppClientModule appClientModule, List pairs) {
    super(appClientModule.getClassLoader(), pairs, appClientModule.getRootArchive());
  }

  protected void init() throws Exception {
    // A jar path yields its parent directory, so "/apps/client.jar" gives "/apps"; any other path
    // is used as the directory itself.
    if(sourcePath.endsWith(".jar")) {
      // jar mode
      rootDir = sourcePath.substring(0, sourcePath.lastIndexOf(File.separator));
    } else {
      // dir mode
      isJarMode = false;
      rootDir = sourcePath;
    }

    classDir = rootDir;
  }
}
