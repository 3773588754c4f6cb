// Stand-in for the host server's binding of application.xml.
package jeus.xml.binding.j2ee;

public class ApplicationType {

    private java.util.List<ModuleType> module = new java.util.ArrayList<ModuleType>();

    public java.util.List<ModuleType> getModule() {
        return module;
    }
}
