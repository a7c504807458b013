/*
 * Classifies the operating system from the os.name property, which is read once when the class
 * loads.
 */
package com.solnotix.core.utils;

import java.util.Locale;

/**
 * Operating-system checks.
 */
public final class ArchUtils {
    /**
     * A missing property yields an empty string, making both checks false; Locale.ROOT keeps
     * lowercasing independent of the user's locale.
     */
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    private ArchUtils() {
    }

    public static boolean isMac() {
        return OS_NAME.startsWith("mac") || OS_NAME.startsWith("darwin");
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }
}
