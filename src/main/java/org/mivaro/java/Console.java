/*
 * Writes to standard output, either one string or several values separated by " - ", and prints
 * exception stack traces to standard error.
 */
package org.mivaro.java;

public class Console {
    
    public static void log(String log) {
        System.out.println(log);
    }
    
    public static void error(Exception e) {
        e.printStackTrace();
    }
    
    public static void log(Object... objects) {
        for (int i = 0; i < objects.length; i++) {
            // The separator is printed even after a value that Str.isNotEmpty rejects, so
            // positions in the output stay countable.
            if(Str.isNotEmpty(objects[i]))
                System.out.print(objects[i].toString());
            if ((i + 1) != objects.length) {
                System.out.print(" - ");
            }
        }
        System.out.println();
    }
}
