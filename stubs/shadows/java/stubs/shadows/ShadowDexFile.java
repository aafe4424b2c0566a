// Robolectric shadow of dalvik.system.DexFile, written for this project's tests: there is no dex
// file on the host, so entries() lists the .class files of the folder the app's classes were
// loaded from (target/classes). Registered in src/test/resources/robolectric.properties.
package stubs.shadows;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

@Implements(DexFile.class)
public class ShadowDexFile {

    // A class of the app whose folder is listed.
    private static final String MARKER = "org/mivaro/and/essentials/Injector.class";

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() {
        File root = classesFolder();
        List<String> names = new ArrayList<>();
        collect(root, "", names);
        Collections.sort(names);
        return Collections.enumeration(names);
    }

    private static File classesFolder() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = loader == null ? null : loader.getResource(MARKER);
        if (url == null) url = ShadowDexFile.class.getClassLoader().getResource(MARKER);
        if (url == null || !"file".equals(url.getProtocol())) {
            throw new IllegalStateException("The app's classes are not in a folder: " + url);
        }
        try {
            File file = new File(url.toURI());
            // One step up for each part of the marker's path: Injector.class, essentials, and,
            // mivaro, org.
            for (int i = MARKER.split("/").length; i > 0; i--) {
                file = file.getParentFile();
            }
            return file;
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collect(File dir, String prefix, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                collect(f, prefix + name + ".", names);
            } else if (name.endsWith(".class")) {
                names.add(prefix + name.substring(0, name.length() - ".class".length()));
            }
        }
    }
}
