/*
 * Checks that generated classes agree with the WSDL symbol table, throwing
 * WebservicesDeploymentException at the first disagreement. validate loads each listed class by
 * name. For _Tie and _Stub classes it looks up the binding named by the class's simple name and
 * requires each binding operation to have an OperationDesc with a matching name, return and
 * parameters. For _Helper classes it pairs the TypeDesc's element and attribute fields, in order,
 * with the schema type's contained declarations. The private isMatched helpers compare single
 * items, log a warning describing the first difference and return false; classes with other
 * suffixes are ignored.
 */
package jeus.webservices.deploy;

import org.apache.axis.description.AttributeDesc;
import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.FieldDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.utils.ClassUtils;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.ContainedAttribute;
import org.apache.axis.wsdl.symbolTable.ElementDecl;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.Type;
import org.apache.axis.wsdl.toJava.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.wsdl.BindingOperation;
import javax.xml.namespace.QName;

import jeus.ejb.container3.StatelessSessionContainer;
import jeus.ejb.metadata.BeanInfo;
import jeus.util.logging.JeusLogger;
import jeus.webservices.server.EjbEndpointTie;
import jeus.webservices.server.EndpointTie;
import jeus.webservices.server.WebEndpointTie;

/**
 * Validates the generated classes.
 *
 */
public class GenClassValidator {
    /**
     * Receives the reason for each mismatch from the helper methods, since the exceptions thrown
     * by validate name only the item that failed.
     */
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.webservices");

    /**
     * Only static methods exist, so no instances are created.
     */
    private GenClassValidator() {
    }

    /**
     * generatedClasses holds fully qualified class names. A non-null loader loads and initializes
     * each class through that loader; with a null loader, ClassUtils.forName(cls) is used instead.
     */
    public static void validate(List generatedClasses, SymbolTable symbolTable, ClassLoader loader) throws Exception {
        Iterator iter = generatedClasses.iterator();

        while (iter.hasNext()) {
            String cls = (String) iter.next();

            if (cls.endsWith("_Tie") || cls.endsWith("_Stub")) {
                Class clazz;
                if (loader != null) {
                    clazz = ClassUtils.forName(cls, true, loader);
                } else {
                    clazz = ClassUtils.forName(cls);
                }

                BindingEntry bindingEntry = null;
                OperationDesc[] operationDescs = null;
                if (cls.endsWith("_Tie")) {
                    // Strips the package and the suffix, so a.b.FooBinding_Tie yields the binding
                    // local name FooBinding. For a class with no package, lastIndexOf returns -1
                    // and the substring starts at 0.
                    String localName = cls.substring(cls.lastIndexOf(".") + 1, cls.lastIndexOf("_Tie"));
                    QName bindingQName = new QName(symbolTable.getDefinition().getTargetNamespace(), localName);
                    bindingEntry = symbolTable.getBindingEntry(bindingQName);
                    if (bindingEntry == null) {
                        // The target namespace is tried first. After that, each namespace URI
                        // declared in the definition is tried until a binding with this local name
                        // is found.
                        Iterator namespaces = symbolTable.getDefinition().getNamespaces().values().iterator();

                        for (; bindingEntry == null && namespaces.hasNext();) {
                            String namespace = (String) namespaces.next();
                            bindingEntry = symbolTable.getBindingEntry(new QName(namespace, localName));
                        }
                    }
                    if (bindingEntry == null) {
                        throw new WebservicesDeploymentException(
                                "Fast deployment failed: No bindingEntry : " + bindingQName + " (" +
                                        clazz.getName() + ")");
                    }

                    EndpointTie endpointTie = null;
                    // The Tie is built with null arguments only so that getOperations can be read
                    // from it. Its superclass decides which constructor signature is looked up.
                    if (WebEndpointTie.class.isAssignableFrom(clazz)) {
                        Constructor constructor = clazz.getConstructor(new Class[] { ServletContext.class, String.class });
                        endpointTie = (EndpointTie) constructor.newInstance(new Object[] { null, null });
                    } else if (EjbEndpointTie.class.isAssignableFrom(clazz)) {
                        Constructor constructor = clazz.getConstructor(new Class[] { BeanInfo.class,
                                StatelessSessionContainer.class,
                                String.class });
                        endpointTie = (EndpointTie) constructor.newInstance(new Object[] { null, null, null });
                    } else {
                        throw new WebservicesDeploymentException("Fast deployment failed: No EndpointTie : " +
                                clazz.getName());
                    }
                    operationDescs = endpointTie.getOperations();
                } else {
                    // Same lookup as for Ties, using the _Stub suffix; here the error message
                    // names only the local name.
                    String localName = cls.substring(cls.lastIndexOf(".") + 1, cls.lastIndexOf("_Stub"));
                    QName bindingQName = new QName(symbolTable.getDefinition().getTargetNamespace(), localName);
                    bindingEntry = symbolTable.getBindingEntry(bindingQName);
                    if (bindingEntry == null) {
                        Iterator namespaces = symbolTable.getDefinition().getNamespaces().values().iterator();

                        for (; bindingEntry == null && namespaces.hasNext();) {
                            String namespace = (String) namespaces.next();
                            bindingEntry = symbolTable.getBindingEntry(new QName(namespace, localName));
                        }
                    }
                    if (bindingEntry == null) {
                        throw new WebservicesDeploymentException(
                                "Fast deployment failed: No bindingEntry : " + localName + " (" +
                                        clazz.getName() + ")");
                    }

                    // getOperations is invoked with a null target and no arguments, so this works
                    // only when the Stub declares it static.
                    Method method = clazz.getMethod("getOperations", null);
                    operationDescs = (OperationDesc[]) method.invoke(null, null);
                }

                // Each binding operation must be matched by at least one OperationDesc.
                // OperationDescs with no binding operation are not reported.
                List bindingOperations = bindingEntry.getBinding().getBindingOperations();
                for (int i = 0; i < bindingOperations.size(); i++) {
                    BindingOperation bindingOperation = (BindingOperation) bindingOperations.get(i);
                    boolean found = false;
                    for (int j = 0; j < operationDescs.length; j++) {
                        OperationDesc operationDesc = operationDescs[j];
                        // The element QName's local part is used when one is set; otherwise the
                        // operation name is used.
                        String operationName = ((operationDesc.getElementQName() == null)
                                ? operationDesc.getName()
                                : operationDesc
                                .getElementQName().getLocalPart());
                        if (bindingOperation.getName().equals(operationName)) {
                            Parameters parameters = bindingEntry.getParameters(bindingOperation.getOperation());
                            if (!isMatchedReturnType(parameters, operationDesc)) {
                                // A return mismatch ends the search for this binding operation,
                                // even if a later OperationDesc with the same name exists. found
                                // stays false and the exception below is thrown.
                                break;
                            }

                            Vector params = parameters.list;
                            // Parameter counts must be equal, and then parameters are compared by
                            // position. If a parameter differs, the search continues with the next
                            // OperationDesc, so several descriptors with the same name can each be
                            // tried.
                            if (params.size() == operationDesc.getNumParams()) {
                                boolean matched = true;
                                for (int k = 0; k < params.size(); k++) {
                                    Parameter parameter = (Parameter) params.get(k);
                                    if (!isMatchedParameter(parameter, operationDesc.getParameter(k))) {
                                        matched = false;
                                        break;
                                    }
                                }
                                if (matched) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!found) {
                        throw new WebservicesDeploymentException("Fast deployment failed: No operation : " +
                                bindingOperation.getName() + " (" +
                                clazz.getName() + ")");
                    }
                }
            } else if (cls.endsWith("_Helper")) {
                Class clazz;
                if (loader != null) {
                    clazz = ClassUtils.forName(cls, true, loader);
                } else {
                    clazz = ClassUtils.forName(cls);
                }

                Method method = clazz.getMethod("getTypeDesc", null);
                TypeDesc typeDesc = (TypeDesc) method.invoke(null, null);
                // Helpers whose XML type lies outside the target namespace are skipped, not
                // checked.
                if (!typeDesc.getXmlType().getNamespaceURI().equals(symbolTable.getDefinition()
                        .getTargetNamespace())) {
                    continue;
                }

                Type type = symbolTable.getType(typeDesc.getXmlType());
                if (type == null) {
                    throw new WebservicesDeploymentException(
                            "Fast deployment failed: No type definition : " +
                                    typeDesc.getXmlType() + " (" +
                                    clazz.getName() + ")");
                }

                // Fields are split by kind while keeping their order, so each list can be paired
                // by index with the schema's contained elements or attributes. Fields of any other
                // kind are dropped.
                List elementDescs = new Vector();
                List attributeDescs = new Vector();

                FieldDesc[] fieldDescs = typeDesc.getFields();
                if (fieldDescs != null) {
                    for (int i = 0; i < fieldDescs.length; i++) {
                        FieldDesc fieldDesc = fieldDescs[i];
                        if (fieldDesc instanceof ElementDesc) {
                            elementDescs.add(fieldDesc);
                        } else if (fieldDesc instanceof AttributeDesc) {
                            attributeDescs.add(fieldDesc);
                        }
                    }
                }

                List containedElements = type.getContainedElements();
                // The counts must agree, and a null contained list matches only zero descriptors.
                // For example, 3 contained elements against 2 ElementDescs fail here. With a null
                // list and no descriptors, the loop below does not run, so the null is never read.
                if ((containedElements == null && elementDescs.size() > 0) ||
                        (containedElements != null && containedElements.size() != elementDescs.size())) {
                    throw new WebservicesDeploymentException(
                            "Fast deployment failed: Mismatched elements: " +
                                    typeDesc.getXmlType() + " (" +
                                    clazz.getName() + ")");
                }

                // Pairs the i-th schema element with the i-th ElementDesc, so the declaration
                // order must be the same in both.
                for (int i = 0; i < elementDescs.size(); i++) {
                    ElementDecl elementDecl = (ElementDecl) containedElements.get(i);
                    ElementDesc elementDesc = (ElementDesc) elementDescs.get(i);
                    if (!isMatchedElement(elementDecl, elementDesc)) {
                        throw new WebservicesDeploymentException(
                                "Fast deployment failed: name=" + elementDecl.getName() + ", type=" + elementDecl.getType()
                                        .getQName() +
                                        " (" + clazz.getName() + ")");
                    }
                }

                // Same count rule as for elements, applied to attributes.
                List containedAttributes = type.getContainedAttributes();
                if ((containedAttributes == null && attributeDescs.size() > 0) ||
                        (containedAttributes != null && containedAttributes.size() != attributeDescs.size())) {
                    throw new WebservicesDeploymentException(
                            "Fast deployment failed: Mismatched attributes: " +
                                    typeDesc.getXmlType() + " (" +
                                    clazz.getName() + ")");
                }

                // Attributes are paired by position in the same way as elements.
                for (int i = 0; i < attributeDescs.size(); i++) {
                    ContainedAttribute attributeDecl = (ContainedAttribute) containedAttributes.get(i);
                    AttributeDesc attributeDesc = (AttributeDesc) attributeDescs.get(i);
                    if (!isMatchedAttribute(attributeDecl, attributeDesc)) {
                        throw new WebservicesDeploymentException(
                                "Fast deployment failed: name=" + attributeDecl.getName() + ", type=" +
                                        attributeDecl.getType().getQName() +
                                        " (" + clazz.getName() + ")");
                    }
                }
            }
        }
    }

    /**
     * With no WSDL return parameter, only an OperationDesc without a return QName matches. When
     * the return type QNames are equal, the return name is not checked. When they differ, the
     * return parameter's QName, cut after its last '>', must equal the descriptor's return QName.
     */
    private static boolean isMatchedReturnType(Parameters parameters, OperationDesc operationDesc) {
        if (parameters.returnParam == null) {
            if (operationDesc.getReturnQName() != null) {
                logger.warning("parameters.returnParam=null, operationDesc.getReturnQName()=" + operationDesc
                        .getReturnQName());

                return false;
            }
        } else if (!parameters.returnParam.getType().getQName().equals(operationDesc.getReturnType())) {
            QName qname = parameters.returnParam.getQName();
            String localPart = qname.getLocalPart();
            // Keeps the text after the last '>', so a local part such as 'a>b>result' becomes
            // 'result'. Without '>', lastIndexOf gives -1 and the whole string is kept.
            localPart = localPart.substring(localPart.lastIndexOf(">") + 1);
            QName returnParamQName = new QName(qname.getNamespaceURI(), localPart);
            if (!returnParamQName.equals(operationDesc.getReturnQName())) {
                logger.warning("parameters.returnParam.returnParamQName=" + returnParamQName +
                        ", operationDesc.getReturnQName()=" + operationDesc.getReturnQName());

                return false;
            }
        }

        return true;
    }

    /**
     * The type matches if the parameter's type QName, or else its referenced type's QName, equals
     * the descriptor's type QName. After that, the parameter QName, cut after its last '>', must
     * equal the descriptor's QName.
     */
    private static boolean isMatchedParameter(Parameter parameter, ParameterDesc parameterDesc) {
        if (!parameter.getType().getQName().equals(parameterDesc.getTypeQName())) {
            // Without a referenced type, there is nothing to fall back to, so differing type
            // QNames fail at once.
            if (parameter.getType().getRefType() == null) {
                logger.warning("parameter.getType().getQName()=" + parameter.getType().getQName() +
                        ", parameterDesc.getTypeQName()=" + parameterDesc.getTypeQName());

                return false;
            } else if (!parameter.getType().getRefType().getQName().equals(parameterDesc.getTypeQName())) {
                logger.warning("parameter.getType().getRefType().getQName()=" +
                        parameter.getType().getRefType().getQName() +
                        ", parameterDesc.getTypeQName()=" + parameterDesc.getTypeQName());

                return false;
            }
        }

        QName qname = parameter.getQName();
        String localPart = qname.getLocalPart();
        localPart = localPart.substring(localPart.lastIndexOf(">") + 1);
        QName paramQName = new QName(qname.getNamespaceURI(), localPart);
        if (!paramQName.equals(parameterDesc.getQName())) {
            logger.warning("parameter.paramQName=" + paramQName +
                    ", parameterDesc.getQName()=" + parameterDesc.getQName());

            return false;
        }

        return true;
    }

    /**
     * Checks three things in order: the field name derived from the declared name, the XML name
     * cut after its last '>', and the XML type. For the type, the referenced type's QName is
     * accepted when the direct type QName differs.
     */
    private static boolean isMatchedElement(ElementDecl elementDecl, ElementDesc elementDesc) {
        if (!getAsFieldName(elementDecl.getName()).equals(elementDesc.getFieldName())) {
            logger.warning("elementDecl.getName()=" + elementDecl.getName() + ", elementDesc.getFieldName()=" +
                    elementDesc.getFieldName());

            return false;
        }

        QName qname = elementDecl.getQName();
        String localPart = qname.getLocalPart();
        localPart = localPart.substring(localPart.lastIndexOf(">") + 1);
        QName elementQName = new QName(qname.getNamespaceURI(), localPart);
        if (!elementQName.equals(elementDesc.getXmlName())) {
            logger.warning("elementDecl.elementQName=" + elementQName +
                    ", elementDesc.getXmlName()=" + elementDesc.getXmlName());

            return false;
        }

        if (!elementDecl.getType().getQName().equals(elementDesc.getXmlType())) {
            if (elementDecl.getType().getRefType() == null) {
                logger.warning("elementDecl.getType().getQName()=" + elementDecl.getType().getQName() +
                        ", elementDesc.getXmlType()=" + elementDesc.getXmlType());

                return false;
            } else if (!elementDecl.getType().getRefType().getQName().equals(elementDesc.getXmlType())) {
                logger.warning("elementDecl.getType().getRefType().getQName()=" +
                        elementDecl.getType().getRefType().getQName() +
                        ", elementDesc.getXmlType()=" + elementDesc.getXmlType());

                return false;
            }
        }

        return true;
    }

    /**
     * Makes the same name and XML-name checks as isMatchedElement. The attribute type, however,
     * must match directly, with no fallback to a referenced type.
     */
    private static boolean isMatchedAttribute(ContainedAttribute attributeDecl, AttributeDesc attributeDesc) {
        if (!getAsFieldName(attributeDecl.getName()).equals(attributeDesc.getFieldName())) {
            logger.warning("attributeDecl.getName()=" + attributeDecl.getName() + ", attributeDesc.getFieldName()=" +
                    attributeDesc.getFieldName());

            return false;
        }

        QName qname = attributeDecl.getQName();
        String localPart = qname.getLocalPart();
        localPart = localPart.substring(localPart.lastIndexOf(">") + 1);
        QName attributeQName = new QName(qname.getNamespaceURI(), localPart);
        if (!attributeQName.equals(attributeDesc.getXmlName())) {
            logger.warning("attributeDecl.elementQName=" + attributeQName +
                    ", attributeDesc.getXmlName()=" + attributeDesc.getXmlName());

            return false;
        }

        if (!attributeDecl.getType().getQName().equals(attributeDesc.getXmlType())) {
            logger.warning("attributeDecl.getType().getQName()=" + attributeDecl.getType().getQName() +
                    ", attributeDesc.getXmlType()=" + attributeDesc.getXmlType());

            return false;
        }

        return true;
    }

    /**
     * If the second character is upper case, the first is capitalized as well, so 'xValue' becomes
     * 'XValue'. Names such as 'value', and names of one character, are returned unchanged.
     */
    private static String getAsFieldName(String fieldName) {
        if (fieldName.length() > 1 && Character.isUpperCase(fieldName.charAt(1))) {
            return Utils.capitalizeFirstChar(fieldName);
        }

        return fieldName;
    }
}
