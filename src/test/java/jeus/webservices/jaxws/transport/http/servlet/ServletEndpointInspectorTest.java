/*
 * Writes a web.xml and the example endpoint classes into a temporary module and builds its context
 * with WebEngine. The descriptors then go to ServletEndpointInspector.inspect, which returns
 * servlet names mapped to implementor classes and rewrites the web app descriptor in place. The
 * tests read that rewritten descriptor to check servlet classes, init params, mappings and
 * load-on-startup. They also check when the annotation scan runs depending on the descriptor
 * version and metadata-complete.
 */
package jeus.webservices.jaxws.transport.http.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import example.web.DescribedService;
import example.web.Hello;
import example.web.HelloService;
import example.web.JmsHello;
import example.web.JmsHelloService;
import example.web.SlowService;
import jeus.deploy.archivist.FileArchive;
import jeus.management.j2ee.WebModule;
import jeus.servlet.deployment.descriptor.ServletDescriptor;
import jeus.servlet.deployment.descriptor.WebAppDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.WebEngine;
import jeus.webservices.jaxws.transport.http.servlet.async.AsyncWSServlet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServletEndpointInspectorTest {

    /**
     * Declares HelloService as a plain servlet named hello mapped to /hi, so the inspector has to
     * convert it rather than find it by scanning.
     */
    private static final String DECLARED = "<servlet><servlet-name>hello</servlet-name>"
            + "<servlet-class>example.web.HelloService</servlet-class></servlet>"
            + "<servlet-mapping><servlet-name>hello</servlet-name><url-pattern>/hi</url-pattern></servlet-mapping>";

    @TempDir
    Path module;

    /**
     * Kept from the latest inspect call so a test can read the descriptor that inspect rewrote.
     */
    private Context context;

    private Map<String, Class<?>> inspect(String webXml) throws Exception {
        WebModuleDeployer.write(module, "WEB-INF/web.xml", webXml);
        WebModuleDeployer.classes(module, Hello.class, HelloService.class, SlowService.class, JmsHello.class, JmsHelloService.class,
                DescribedService.class);
        WebModule webModule = new WebModule(new FileArchive(module.toFile()));
        context = new WebEngine(webModule, "/app").getContext();
        return ServletEndpointInspector.inspect(context.getContextDescriptor(), context.getWebAppDesc(),
                context.getContextLoader(), webModule.getRootArchive());
    }

    @Test
    void scanPointsEachImplementorAtItsWorkerServlet() throws Exception {
        Map<String, Class<?>> found = inspect(String.format(WebModuleDeployer.WEB_APP_25, "", DECLARED));
        WebAppDescriptor descriptor = context.getWebAppDesc();

        assertEquals(HelloService.class, found.get("hello"), "the declared servlet keeps its name");
        ServletDescriptor hello = descriptor.getServletDescriptors().get("hello");
        // The declared servlet keeps its name and mapping, but its class becomes WSServlet and the
        // implementor moves to the ServiceImplementationBean init param.
        assertEquals(WSServlet.class.getName(), hello.getServletClass());
        assertEquals(HelloService.class.getName(), hello.getInitParamValue("ServiceImplementationBean"));
        assertEquals("/hi", descriptor.getServletMappings().get("hello").firstElement());
        // Four entries: hello plus SlowService, JmsHelloService and DescribedService from the
        // scan; HelloService is not added again under its class name.
        assertEquals(4, found.size(), "the declared class is not scanned again: " + found.keySet());

        // Scanned endpoints get servlets named by their full class name.
        String slow = SlowService.class.getName();
        // SlowService is expected to be served by the async servlet, mapped by default to its
        // simple class name.
        assertEquals(AsyncWSServlet.class.getName(), descriptor.getServletDescriptors().get(slow).getServletClass());
        assertEquals("/SlowService", descriptor.getServletMappings().get(slow).firstElement());
        // The JMS endpoint must load at startup, order 0, so it can start consuming without
        // waiting for an HTTP request.
        assertEquals(0, descriptor.getServletDescriptors().get(JmsHelloService.class.getName()).getLoadOnStartUp());
        // DescribedService is mapped to /described rather than to its class name.
        assertEquals("/described", descriptor.getServletMappings().get(DescribedService.class.getName()).firstElement());
    }

    @Test
    void completeDescriptorsAreNotScanned() throws Exception {
        // metadata-complete true yields nothing, not even a scan; a 2.4 descriptor yields only the
        // declared servlet; metadata-complete false scans as if the attribute were absent.
        assertTrue(inspect(String.format(WebModuleDeployer.WEB_APP_25, " metadata-complete='true'", "")).isEmpty());
        assertEquals(1, inspect("<web-app xmlns='http://java.sun.com/xml/ns/j2ee' version='2.4'>" + DECLARED + "</web-app>").size());
        assertEquals(4, inspect(String.format(WebModuleDeployer.WEB_APP_25, " metadata-complete='false'", DECLARED)).size());
    }
}
