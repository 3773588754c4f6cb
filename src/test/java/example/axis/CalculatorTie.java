/*
 * Describes Calculator's one operation, add, to the Axis tie base class. initOperations builds a
 * single rpc/encoded OperationDesc with two int inputs and an int result, and stores it as the
 * tie's operation table.
 */
package example.axis;

import javax.servlet.ServletContext;
import javax.xml.namespace.QName;

import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;

import jeus.webservices.server.WebEndpointTie;

/** A web endpoint tie of the kind the tie generator writes, for {@link Calculator}. */
public class CalculatorTie extends WebEndpointTie {

    /**
     * The XML Schema int type, shared by both parameters and the return value.
     */
    private static final QName XSD_INT = new QName("http://www.w3.org/2001/XMLSchema", "int");

    public CalculatorTie(ServletContext servletContext, String portComponentName) {
        super(servletContext);
    }

    public String getServiceName() {
        return "CalculatorService";
    }

    protected void initOperations() {
        OperationDesc add = new OperationDesc();
        add.setName("add");
        add.setElementQName(new QName("http://example/axis", "add"));
        // Each parameter is an unqualified IN part of schema type int that maps to Java int. The
        // two false flags mean it is carried neither in an input header nor in an output header.
        add.addParameter(new ParameterDesc(new QName("", "a"), ParameterDesc.IN, XSD_INT, int.class, false, false));
        add.addParameter(new ParameterDesc(new QName("", "b"), ParameterDesc.IN, XSD_INT, int.class, false, false));
        add.setReturnType(XSD_INT);
        add.setReturnClass(int.class);
        add.setReturnQName(new QName("", "addReturn"));
        // RPC style with encoded use, so parts are wrapped in an add element and carry their
        // types.
        add.setStyle(Style.RPC);
        add.setUse(Use.ENCODED);
        // Replaces the inherited operation table with one entry, so add is the only operation the
        // tie describes.
        _operations = new OperationDesc[] { add };
    }

    protected void initTypeMappings() {
    }
}
