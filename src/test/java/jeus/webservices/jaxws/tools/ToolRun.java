/*
 * Captures what a command-line tool prints by swapping System.out for a UTF-8 buffer around its
 * run, and builds paths to test resource files.
 */
package jeus.webservices.jaxws.tools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/** Runs a tool as the user does and returns what it printed. */
final class ToolRun {

    static String capture(Runnable tool) throws UnsupportedEncodingException {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            tool.run();
        } finally {
            // Restored in finally so that a tool that throws does not leave later tests printing
            // into this buffer.
            System.setOut(original);
        }
        return out.toString("UTF-8");
    }

    static String resource(String name) {
        return "src/test/resources/" + name;
    }
}
