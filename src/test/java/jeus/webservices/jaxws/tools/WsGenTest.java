package jeus.webservices.jaxws.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WsGenTest {

    @TempDir
    Path out;

    private String wsgen(String... args) throws Exception {
        return ToolRun.capture(() -> new WsGen().run(args));
    }

    @Test
    void policyIsAttachedAndForcedWsdlDeleted() throws Exception {
        wsgen("-cp", "target/test-classes", "-d", out.toString(), "example.Stock",
                "-policy", ToolRun.resource("service-config.xml"));

        File wsit = out.resolve("wsit-example.Stock.xml").toFile();
        String text = new String(Files.readAllBytes(wsit.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.matches("(?s).*<binding name=\"StockPortBinding\"[^>]*><wsp:PolicyReference URI=\"#StockPort_Policy\".*"), text);
        assertTrue(text.matches("(?s).*wsu:Id=\"StockPort_Policy\"[^>]*><wsam:Addressing.*"), text);
        assertTrue(text.contains("name=\"getQuoteResponse\""), "schema inlined: " + text);
        assertFalse(out.resolve("StockService.wsdl").toFile().exists());
        assertFalse(out.resolve("StockService_schema1.xsd").toFile().exists());
        assertTrue(out.resolve("example/jaxws/GetQuote.class").toFile().exists());
    }

    @Test
    void requestedWsdlIsKept() throws Exception {
        wsgen("-cp", "target/test-classes", "-d", out.toString(), "-wsdl:soap1.1", "example.Stock",
                "-policy", ToolRun.resource("service-config.xml"));

        assertTrue(out.resolve("wsit-example.Stock.xml").toFile().exists());
        assertTrue(out.resolve("StockService.wsdl").toFile().exists());
        assertTrue(out.resolve("StockService_schema1.xsd").toFile().exists());
    }

    @Test
    void errorsArePrinted() throws Exception {
        assertTrue(wsgen().contains("Usage: WSGEN [options] <SEI>"));
        assertTrue(wsgen("-cp", "target/test-classes", "example.Stock", "-policy", "conf.txt")
                .contains("You specified '-policy', but cannot find the 'service-config.xml' file."));

        Path notConfig = out.resolve("other.xml");
        Files.write(notConfig, "<other/>".getBytes(StandardCharsets.UTF_8));
        assertTrue(wsgen("-cp", "target/test-classes", "-d", out.toString(), "example.Stock",
                "-policy", notConfig.toString()).contains("unexpected element"));

        Path unknownPort = out.resolve("port.xml");
        Files.write(unknownPort, "<web-services-config><policy><port>NoPort</port><Policy/></policy></web-services-config>"
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(wsgen("-cp", "target/test-classes", "-d", out.toString(), "example.Stock",
                "-policy", unknownPort.toString()).contains("Cannot find the port 'NoPort'"));
    }
}
