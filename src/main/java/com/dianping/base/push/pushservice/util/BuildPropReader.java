/*
 * Loads the system build.prop file from the Android root directory into a Properties object and
 * exposes lookups on it. The instance is created lazily on the first getInstance call and then
 * cached. If loading fails, instance stays null, the IOException reaches the caller, and the next
 * call tries again.
 */
package com.dianping.base.push.pushservice.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildPropReader {
    private static BuildPropReader instance = null;
    private final Properties properties;

    static {
        com.meituan.android.paladin.b.a("7477cfc8cac22444a63a3e995f1da4a9");
    }

    private BuildPropReader() throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties = new Properties();
            properties.load(fis);
        } catch (Exception e) {
            // Any failure, including runtime exceptions from Properties.load, is wrapped so that
            // callers only need to handle IOException.
            throw new IOException(e);
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    public static BuildPropReader getInstance() throws IOException {
        if (instance == null) {
            instance = new BuildPropReader();
        }
        return instance;
    }

    /**
     * The key is typed Object because it goes straight to Hashtable.containsKey, so a non-String
     * key simply returns false.
     */
    public boolean hasKey(Object key) {
        return properties.containsKey(key);
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getPropertyWithDefault(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
