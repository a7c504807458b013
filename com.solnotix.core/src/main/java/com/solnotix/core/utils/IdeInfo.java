package com.solnotix.core.utils;

/**
 * Name and version of the hosting IDE, filled in by the IDE plug-in at start.
 */
public final class IdeInfo {
    /** The IDE's name, e.g. "Eclipse"; null until set. */
    public static volatile String name;
    /** The IDE's version; null until set. */
    public static volatile String version;

    /**
     * Holds only static fields and is never instantiated.
     */
    private IdeInfo() {
    }
}
