// Stand-in for the host web engine's builder of a module's WebAppDescriptor.
package jeus.servlet.deployment;

import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.xml.binding.j2ee.WebAppType;

public class WebConfiguration {

    public static WebAppDescriptor configureWeb(WebAppType webApp) {
        return new WebAppDescriptor(webApp);
    }
}
