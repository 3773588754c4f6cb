package example.axis;

import javax.servlet.ServletContext;

/** The tie of the WSDL binding "Calculator_TieBinding", as the generator names it. */
public class Calculator_TieBinding_Tie extends CalculatorTie {

    public Calculator_TieBinding_Tie(ServletContext servletContext, String portComponentName) {
        super(servletContext, portComponentName);
    }
}
