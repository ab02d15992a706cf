/*
 * Lists the top-level classes directly inside BELL_ROOT_PACKAGE by asking the class loader for
 * every resource root of that package's path. A directory root is read file by file and a jar root
 * entry by entry. Subpackages and nested classes are left out. Any exception stops the scan, is
 * printed, and the names found so far are returned, so the set may be empty.
 */
package com.dianping.parrot.kit.utils;

import com.dianping.parrot.kit.commons.LogisticsCenter;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Names the classes of the kit's generated package (view holders, function items, message types
 * made from the plugins' annotations), as the app's class loader holds them.
 */
public class ClassUtils {

    public static Set<String> getFileNameByPackageName() {
        Set<String> names = new HashSet<>();
        String pkg = LogisticsCenter.BELL_ROOT_PACKAGE;
        String path = pkg.replace('.', '/');
        try {
            // There can be several roots when the package is spread over more than one directory
            // or jar.
            Enumeration<URL> roots = ClassUtils.class.getClassLoader().getResources(path);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    // URL paths are percent-encoded (a space is %20), so the path is decoded
                    // before making a File; listFiles gives null when it is not a readable
                    // directory.
                    File[] files = new File(URLDecoder.decode(root.getFile(), "UTF-8")).listFiles();
                    if (files != null) {
                        for (File file : files) {
                            addClass(names, pkg, file.getName());
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        String entry = entries.nextElement().getName();
                        // Keeps only entries right inside the package: with path a/b, a/b/C.class
                        // passes, while a/b/c/D.class has a further slash and is skipped.
                        if (entry.startsWith(path + "/") && entry.indexOf('/', path.length() + 1) < 0) {
                            addClass(names, pkg, entry.substring(path.length() + 1));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names;
    }

    private static void addClass(Set<String> names, String pkg, String fileName) {
        // Foo$1.class, a nested or anonymous class, is skipped; Foo.class becomes pkg.Foo.
        if (fileName.endsWith(".class") && fileName.indexOf('$') < 0) {
            names.add(pkg + "." + fileName.substring(0, fileName.length() - ".class".length()));
        }
    }
}
