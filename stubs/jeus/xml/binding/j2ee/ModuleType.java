// Stand-in for the host server's binding of a module of application.xml.
package jeus.xml.binding.j2ee;

public class ModuleType {

    private WebType web;

    public WebType getWeb() {
        return web;
    }
}
