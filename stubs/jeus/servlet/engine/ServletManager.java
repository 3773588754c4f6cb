// Stand-in for the host web engine's manager of a context's servlets.
package jeus.servlet.engine;

public class ServletManager {
}
