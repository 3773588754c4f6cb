package jeus.webservices.jaxws.transport.http.servlet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import jeus.deploy.archivist.FileArchive;
import jeus.management.j2ee.WebModule;
import jeus.servlet.deployment.descriptor.ListenerDescriptor;
import jeus.servlet.engine.Context;
import jeus.servlet.engine.WebEngine;
import jeus.util.LicenseException;
import jeus.webservices.jaxrpc.deployment.PreDeployProcessor;
import jeus.webservices.jaxrpc.deployment.ServletEndpointPreDeployProcessor;
import jeus.webservices.jaxrpc.server.http.servlet.JAXRPCContextListener;
import jeus.webservices.spi.EWSProviderImpl;

import org.junit.jupiter.api.Assertions;

/** Builds exploded web modules and deploys them as the host does, behind the licence check. */
public final class WebModuleDeployer {

    public static final String WEB_APP_25 = "<web-app xmlns='http://java.sun.com/xml/ns/javaee' version='2.5'%s>%s</web-app>";

    /** Writes the file under the module folder. */
    public static void write(Path module, String entry, String text) throws IOException {
        Path file = module.resolve(entry);
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Copies the compiled classes into WEB-INF/classes. */
    public static void classes(Path module, Class<?>... classes) throws IOException {
        for (Class<?> type : classes) {
            String entry = type.getName().replace('.', '/') + ".class";
            Path target = module.resolve("WEB-INF/classes/" + entry);
            Files.createDirectories(target.getParent());
            Files.copy(new File("target/test-classes/" + entry).toPath(), target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Inspects the module, registers the listener as preDeploy does after the licence check, and starts it. */
    public static WebEngine deploy(Path module) throws Exception {
        WebModule webModule = new WebModule(new FileArchive(module.toFile()));
        WebEngine engine = new WebEngine(webModule, "/app");
        Context context = engine.getContext();
        Map<String, Class<?>> classMap = ServletEndpointInspector.inspect(context.getContextDescriptor(),
                context.getWebAppDesc(), context.getContextLoader(), webModule.getRootArchive());
        context.setAttribute(WSServletContextListener.JAXWS_IMPLEMENTOR_CLASSES, classMap);
        ListenerDescriptor listener = new ListenerDescriptor();
        listener.setListenerClass(WSServletContextListener.className);
        context.getWebAppDesc().addListenerDescriptor(listener);
        engine.start();
        return engine;
    }

    /**
     * Has the provider redescribe a JAX-RPC web module, which its licence check then refuses; behind
     * the check, generates the ties, registers the listener and starts the module.
     */
    public static WebEngine deployJaxrpc(WebModule webModule) throws Exception {
        WebEngine engine = new WebEngine(webModule, "/app");
        Context context = engine.getContext();
        Assertions.assertThrows(LicenseException.class, () -> new EWSProviderImpl().preDeploy(webModule, context, false, false));
        PreDeployProcessor processor = new ServletEndpointPreDeployProcessor(webModule, null);
        Assertions.assertTrue(processor.loadDescriptors());
        processor.generateService(context.getContextLoader(), false);
        ListenerDescriptor listener = new ListenerDescriptor();
        listener.setListenerClass(JAXRPCContextListener.className);
        context.getWebAppDesc().addListenerDescriptor(listener);
        engine.start();
        return engine;
    }

    public static String base(WebEngine engine) {
        return "http://127.0.0.1:" + engine.getPort() + "/app";
    }

    /** A 2.5 module without servlets, whose classes are found by the scan. */
    public static WebEngine deployScanned(Path module, Class<?>... classes) throws Exception {
        write(module, "WEB-INF/web.xml", String.format(WEB_APP_25, "", ""));
        classes(module, classes);
        return deploy(module);
    }
}
