// Stand-in for the host server's naming environment (the java:comp/env entries) of a module.
package jeus.container.namingenv;

public class NamingEnvironment {
}
