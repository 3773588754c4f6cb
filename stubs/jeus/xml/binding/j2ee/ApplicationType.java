// Stand-in for the host server's binding of application.xml.
package jeus.xml.binding.j2ee;

import java.util.ArrayList;
import java.util.List;

public class ApplicationType {

    private List<ModuleType> module = new ArrayList<ModuleType>();

    public List<ModuleType> getModule() {
        return module;
    }
}
