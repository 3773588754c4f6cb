// Stand-in for the host server's logger: a java.util.logging.Logger with the calls the module makes.
package jeus.util.logging;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class JeusLogger extends Logger {

    protected JeusLogger(String name) {
        super(name, null);
    }

    public static synchronized Logger getLogger(String name) {
        Logger logger = LogManager.getLogManager().getLogger(name);
        if (logger instanceof JeusLogger) {
            return logger;
        }
        JeusLogger jeusLogger = new JeusLogger(name);
        if (logger == null) {
            LogManager.getLogManager().addLogger(jeusLogger);
        } else {
            jeusLogger.setParent(logger);
        }
        return jeusLogger;
    }

    public void warning(String message, Throwable thrown) {
        log(Level.WARNING, message, thrown);
    }
}
