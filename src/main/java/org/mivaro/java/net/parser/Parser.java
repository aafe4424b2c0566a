/*
 * Base for two-way text converters bound to a target class cls.
 */
package org.mivaro.java.net.parser;

public abstract class Parser<T> {

    protected Class<T> cls;

    public Parser(Class<T> cls) {
        this.cls = cls;
    }

    public abstract String inverse(Object o);
    public abstract T parse(String s);
}
