/*
 * Rewrites the deployed web application so that each servlet backing a JAX-RPC port component runs
 * through JAXRPCServlet, with the user's servlet class kept as an init parameter. The constructor
 * captures the web application descriptor from the servlet context. redescribe then walks every
 * port component of the inherited webservices descriptor and patches the matching servlet entry.
 */
package jeus.webservices.jaxrpc.deployment;

import java.util.Iterator;

import jeus.deploy.JeusDeploymentException;
import jeus.management.j2ee.J2EEModule;
import jeus.servlet.deployment.descriptor.ServletDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.engine.Context;
import jeus.util.logging.JeusLogger;
import jeus.webservices.jaxrpc.ServerType;
import jeus.webservices.jaxrpc.server.http.servlet.JAXRPCServlet;
import jeus.webservices.jaxrpc.server.http.servlet.JAXRPCServletRuntimeInfoProcessor;
import jeus.xml.binding.j2ee.PortComponentType;
import jeus.xml.binding.j2ee.WebserviceDescriptionType;

/**
 * DESCRIPTION:
 * Servlet endpoint predeploy processor
 */
public class ServletEndpointPreDeployProcessor extends PreDeployProcessor {
    public static final String className = ServletEndpointPreDeployProcessor.class.getName();
    /**
     * Shared by all instances; only used for the fine-level trace of each rewritten servlet.
     */
    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger(className);
    private WebAppDescriptor webAppDesc;

    /**
     * A null context leaves webAppDesc null, which makes redescribe a no-op that still reports
     * success.
     */
    public ServletEndpointPreDeployProcessor(J2EEModule j2eeModule, Context context) {
        super(ServerType.ServletWS, j2eeModule);
        if (context != null) {
            this.webAppDesc = context.getWebAppDesc();
        }
    }

    /* Changes the servlet implementation of the web application for JAX-RPC. */
    @Override
    protected boolean redescribe() throws JeusDeploymentException {
        if (webAppDesc == null) {
            return true;
        }

        Iterator descIter = webservicesDD.getWebserviceDescription().iterator();
        while (descIter.hasNext()) {
            WebserviceDescriptionType wsDesc = (WebserviceDescriptionType) descIter.next();
            Iterator portIter = wsDesc.getPortComponent().iterator();
            while (portIter.hasNext()) {
                // Port components for which getLinkName yields null are skipped and left
                // untouched.
                String servletName = getLinkName((PortComponentType) portIter.next());
                if (servletName == null) {
                    continue;
                }

                // The link name must equal a servlet-name in web.xml, otherwise deployment fails
                // with IllegalStateException.
                ServletDescriptor descInWebxml = webAppDesc.getServletDescriptor(servletName);
                if (descInWebxml == null) {
                    throw new IllegalStateException("Mismatched <servlet-link> : " +
                            servletName + "\n The <servlet-name> of 'web.xml' MUST match " +
                            "the <servlet-link> of 'webservice.xml'");
                }

                logger.fine("predeployed a JAX-RPC webservice: " + descInWebxml.getServletClass());
                // The original servlet class must be read and stored before setServletClass runs.
                // Reversing the two calls would record JAXRPCServlet itself as the implementation
                // class.
                descInWebxml.addInitParam(JAXRPCServletRuntimeInfoProcessor.IMPLEMENTATION_CLASS,
                        descInWebxml.getServletClass(), null);
                descInWebxml.setServletClass(JAXRPCServlet.className);
            }
        }

        return true;
    }
}
