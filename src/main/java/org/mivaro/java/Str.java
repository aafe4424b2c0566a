package org.mivaro.java;

public class Str {

    /**
     * True when the object is not null and its string form is not empty.
     */
    public static boolean isNotEmpty(Object object) {
        return object != null && !object.toString().isEmpty();
    }
}
