package hu.ralsaza.besttaxi;

import dalvik.system.DexFile;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs the app from class files, not from a dex: this lists the app's classes where
 * Sugar ORM reads the dex entries to find its tables (registered in robolectric.properties).
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws Exception {
        Set<String> names = new LinkedHashSet<>();
        for (URL url : Collections.list(ShadowDexFile.class.getClassLoader().getResources("hu/ralsaza/besttaxi"))) {
            if ("file".equals(url.getProtocol())) {
                File root = new File(url.toURI()).getParentFile().getParentFile().getParentFile();
                list(root, root, names);
            }
        }
        return Collections.enumeration(names);
    }

    private static void list(File root, File dir, Set<String> names) {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                list(root, f, names);
            } else if (f.getName().endsWith(".class")) {
                String path = root.toURI().relativize(f.toURI()).getPath();
                names.add(path.substring(0, path.length() - 6).replace('/', '.'));
            }
        }
    }
}
