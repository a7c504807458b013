package com.solnotix.core.scan.view;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The local tool locations chosen on the Rapid Scan pages, kept in the plug-in's instance-scope
 * preference node (the node the plug-in's {@code EclipsePreferences} reads and writes). A chosen
 * copy is the tool's install: Rapid Scan Static is the Sigma tool, Rapid Scan SCA the Black Duck one.
 */
public final class LocalBinaryPreferences {
    private static final CSLogger logger = Logger.getLogger(LocalBinaryPreferences.class.getName());

    /** The plug-in's preference node (its bundle symbolic name). */
    private static final String NODE = "com.solnotix.eclipse";
    static final String RAPID_SCAN_STATIC_BINARY = "SOLNOTIX_DESKTOP_ECLIPSE_RAPID_SCAN_STATIC_BINARY_PATH";
    static final String RAPID_SCAN_SCA_PACKAGE = "SOLNOTIX_DESKTOP_ECLIPSE_RAPID_SCAN_SCA_PACKAGE_PATH";

    private LocalBinaryPreferences() {
    }

    /**
     * The saved value, or null when the key was never set in this node.
     */
    @Nullable
    static String get(@NotNull String key) {
        return InstanceScope.INSTANCE.getNode(NODE).get(key, null);
    }

    /** The local copy chosen for a tool, or null when none is (the controller's install is used). */
    @Nullable
    public static String getLocalTool(@NotNull LicensedToolsConfig.Type toolType) {
        // Only Sigma and Blackduck can have a local copy; every other tool type gets null.
        switch (toolType) {
            case Sigma:
                return get(RAPID_SCAN_STATIC_BINARY);
            case Blackduck:
                return get(RAPID_SCAN_SCA_PACKAGE);
            default:
                return null;
        }
    }

    /** Runs the listener each time a local copy is chosen or dropped. */
    public static void addLocalToolListener(@NotNull Runnable listener) {
        // Any change to either key, removal included, runs the listener. Changes to other keys of
        // the node are ignored.
        InstanceScope.INSTANCE.getNode(NODE).addPreferenceChangeListener(event -> {
            if (RAPID_SCAN_STATIC_BINARY.equals(event.getKey()) || RAPID_SCAN_SCA_PACKAGE.equals(event.getKey())) {
                listener.run();
            }
        });
    }

    static void put(@NotNull String key, @NotNull String value) {
        final IEclipsePreferences node = InstanceScope.INSTANCE.getNode(NODE);
        node.put(key, value);
        try {
            // flush writes the node out so the choice survives a restart. When it fails, the value
            // still holds for this session and the error is only logged.
            node.flush();
        } catch (BackingStoreException e) {
            logger.error("Could not save the preference " + key, e);
        }
    }
}
