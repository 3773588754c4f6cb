package jeus.webservices.jaxws.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WsImportTest {

    @TempDir
    Path out;

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(out.resolve(name)), StandardCharsets.UTF_8);
    }

    @Test
    void clientArtifactsAndDescriptors() throws Exception {
        Path wsdl = out.resolve("Stock.wsdl");
        Files.copy(new java.io.File(ToolRun.resource("Stock.wsdl")).toPath(), wsdl);

        ToolRun.capture(() -> new WsImport().run(new String[] {"-d", out.toString(), "-p", "client",
                wsdl.toString(), "-policy", ToolRun.resource("client-config.xml")}));

        assertTrue(out.resolve("client/StockService.class").toFile().exists());
        assertTrue(wsdl.toFile().exists(), "the user's WSDL stays");
        for (String descriptor : new String[] {"Stock-policy.wsdl", "META-INF/wsit-client.xml"}) {
            String text = read(descriptor);
            assertTrue(text.contains("<wsp:PolicyReference URI=\"#StockPort_Policy\""), text);
            assertTrue(text.contains("<wsam:Addressing"), text);
        }
    }

    @Test
    void operationPolicyAndHelp() throws Exception {
        Path config = out.resolve("op-config.xml");
        Files.write(config, ("<web-services-config><policy><port>StockPort</port><operation>getQuote</operation>"
                + "<wsp:Policy xmlns:wsp=\"http://www.w3.org/ns/ws-policy\"/></policy></web-services-config>")
                .getBytes(StandardCharsets.UTF_8));
        java.util.Properties properties = (java.util.Properties) System.getProperties().clone();
        try {
            ToolRun.capture(() -> new WsImport().run(new String[] {"-d", out.toString(), "-Xnocompile", "-httpproxy:127.0.0.1:9",
                    "-B-XautoNameResolution", ToolRun.resource("Stock.wsdl"), "-policy", config.toString()}));
        } finally {
            System.setProperties(properties);
        }

        assertTrue(read("Stock-policy.wsdl").matches(
                "(?s).*<binding .*<operation name=\"getQuote\"><wsp:PolicyReference URI=\"#StockPort_getQuote_Policy\".*"));
        assertTrue(ToolRun.capture(() -> new WsImport().run(new String[0])).contains("Usage: wsimport [options] <WSDL_URI>"));
    }
}
