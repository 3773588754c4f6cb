/*
 * Mutable name/value pair: it can be built empty and filled through setters, or set in one step
 * with the two-argument constructor.
 */
package jeus.webservices.descriptor.jeusdd.client;

import java.io.Serializable;

/**
 * A name/value property of a client DD (a stub or call property).
 */
public class NameValue implements Serializable {

    private String name;
    private String value;

    public NameValue() {
    }

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
