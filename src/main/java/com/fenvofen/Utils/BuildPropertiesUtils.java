/*
 * Loads the system properties file into a Properties object on first use and keeps it for the life
 * of the process. A failed load leaves no instance, so the next getInstance call tries to read the
 * file again.
 */
package com.fenvofen.Utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The system build properties from /system/build.prop, read once. Where the file cannot be read
 * getInstance throws, and OSUtils then reports no vendor ROM.
 */
public class BuildPropertiesUtils {
    private static BuildPropertiesUtils instance;
    private final Properties properties = new Properties();

    private BuildPropertiesUtils() throws IOException {
        try (InputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            properties.load(in);
        }
    }

    public static synchronized BuildPropertiesUtils getInstance() throws IOException {
        if (instance == null) {
            instance = new BuildPropertiesUtils();
        }
        return instance;
    }

    public boolean containsKey(String key) {
        return properties.containsKey(key);
    }

    /**
     * Null for a key the file does not contain.
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
