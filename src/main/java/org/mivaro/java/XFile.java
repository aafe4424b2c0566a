/*
 * Reads a file piece by piece through one Scanner created on the first read, so lines and tokens
 * from both methods advance the same position. A missing file prints its stack trace and yields
 * null.
 */
package org.mivaro.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

public class XFile {
    
    private Scanner scanner;
    private File file;
    
    public XFile(String path) {
        this.file = new File(path);
    }
    
    public String nextLine() {
        try {
            // The Scanner is created lazily, so a file missing now is tried again on the next
            // call; at end of input the Scanner's exception reaches the caller.
            if (scanner == null) {
                scanner = new Scanner(file);
            }
            return scanner.nextLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public String nextString() {
        try {
            if (scanner == null) {
                scanner = new Scanner(file);
            }
            return scanner.next();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
