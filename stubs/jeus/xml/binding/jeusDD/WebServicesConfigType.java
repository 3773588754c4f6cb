// Stand-in for the host server's binding of the web-services-config policy file.
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

public class WebServicesConfigType {

    private List<PolicyConfigType> policy = new ArrayList<PolicyConfigType>();

    public List<PolicyConfigType> getPolicy() {
        return policy;
    }
}
