package com.solnotix.core.scan.view;

import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The local tool locations chosen on the Rapid Scan pages, kept in the plug-in's instance-scope
 * preference node (the node the plug-in's {@code EclipsePreferences} reads and writes).
 */
final class LocalBinaryPreferences {
    private static final CSLogger logger = Logger.getLogger(LocalBinaryPreferences.class.getName());

    /** The plug-in's preference node (its bundle symbolic name). */
    private static final String NODE = "com.solnotix.eclipse";
    static final String RAPID_SCAN_STATIC_BINARY = "SOLNOTIX_DESKTOP_ECLIPSE_RAPID_SCAN_STATIC_BINARY_PATH";
    static final String RAPID_SCAN_SCA_PACKAGE = "SOLNOTIX_DESKTOP_ECLIPSE_RAPID_SCAN_SCA_PACKAGE_PATH";

    private LocalBinaryPreferences() {
    }

    @Nullable
    static String get(@NotNull String key) {
        return InstanceScope.INSTANCE.getNode(NODE).get(key, null);
    }

    static void put(@NotNull String key, @NotNull String value) {
        final IEclipsePreferences node = InstanceScope.INSTANCE.getNode(NODE);
        node.put(key, value);
        try {
            node.flush();
        } catch (BackingStoreException e) {
            logger.error("Could not save the preference " + key, e);
        }
    }
}
