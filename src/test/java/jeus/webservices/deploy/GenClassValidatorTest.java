/*
 * Checks that GenClassValidator accepts the Calculator tie against the WSDL it was made for, and
 * refuses the tie once the WSDL's add operation is renamed subtract. Each WSDL text is written to
 * a temporary folder and parsed by Axis into the symbol table that the validator compares with the
 * tie's operations.
 */
package jeus.webservices.deploy;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.apache.axis.wsdl.gen.Parser;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenClassValidatorTest {

    /**
     * The generated tie class, named after its binding, that is validated in both cases.
     */
    private static final List<String> TIE = Collections.singletonList("example.axis.Calculator_TieBinding_Tie");

    @TempDir
    Path dir;

    /**
     * Writes the WSDL text to the same file each time, then parses it into a symbol table.
     */
    private SymbolTable symbolTable(String wsdl) throws Exception {
        Path file = dir.resolve("Calculator.wsdl");
        Files.write(file, wsdl.getBytes(StandardCharsets.UTF_8));
        Parser parser = new Parser();
        parser.run(file.toString());
        return parser.getSymbolTable();
    }

    @Test
    void tieMatchingItsBindingIsKeptAndAChangedOneRefused() throws Exception {
        // Read relative to the working directory, so the test must run from the project root.
        String wsdl = new String(Files.readAllBytes(Paths.get("src/test/resources/axis/Calculator.wsdl")), StandardCharsets.UTF_8);
        GenClassValidator.validate(TIE, symbolTable(wsdl), getClass().getClassLoader());

        // Both forms of the operation element are renamed, with and without parameterOrder, so no
        // add operation remains in the WSDL.
        String changed = wsdl.replace("<operation name=\"add\">", "<operation name=\"subtract\">")
                .replace("<operation name=\"add\" parameterOrder", "<operation name=\"subtract\" parameterOrder");
        WebservicesDeploymentException refused = assertThrows(WebservicesDeploymentException.class,
                () -> GenClassValidator.validate(TIE, symbolTable(changed), getClass().getClassLoader()));
        // The message names the operation the tie lacks. It is also passed as the failure text, so
        // a mismatch shows the actual message.
        assertTrue(refused.getMessage().contains("No operation : subtract"), refused.getMessage());
    }
}
