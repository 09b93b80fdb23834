package com.gs.android.base.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class MiscHelper {

    /**
     * Reads a system property; "" when it is unset or cannot be read.
     */
    public static String getprop(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * First line of the file, trimmed; null when the file cannot be read.
     */
    public static String fileGetLine(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
