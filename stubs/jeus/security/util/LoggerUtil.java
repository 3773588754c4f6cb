// Stand-in for the host server's security logger.
package jeus.security.util;

import jeus.util.logging.JeusLogger;

public class LoggerUtil {

    public static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.security");
}
