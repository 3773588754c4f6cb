/*
 * Immutable name/value pair: both fields are final and set only by the constructor, so a handler's
 * init-param cannot be changed once made.
 */
package jeus.webservices.descriptor.j2ee.client;

import java.io.Serializable;

/**
 * An init-param of a handler of a service-ref.
 */
public class InitParam implements Serializable {

    private final String paramName;
    private final String paramValue;

    public InitParam(String paramName, String paramValue) {
        this.paramName = paramName;
        this.paramValue = paramValue;
    }

    public String getParamName() {
        return paramName;
    }

    public String getParamValue() {
        return paramValue;
    }
}
