package com.solnotix.eclipse;

import com.solnotix.core.models.tabs.SolnoTixTab;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public enum EclipsePreferences{;
    /**
     * Kept in memory only, never written to the preference store, so it resets on restart.
     */
    private static SolnoTixTab selectedSolnoTixToolWindowTab = null;
    private static final CSLogger logger = Logger.getLogger(EclipsePreferences.class.getName());

    /**
     * Returns the currently selected Code Sight tool window tab, held in memory only
     */
    public static SolnoTixTab getSelectedSolnoTixToolWindowTab() {
        return selectedSolnoTixToolWindowTab;
    }

    /**
     * See {@link #getSelectedSolnoTixToolWindowTab()}
     */
    public static void setSelectedSolnoTixToolWindowTab(SolnoTixTab tabId) {
        selectedSolnoTixToolWindowTab = tabId;
    }

    /**
     * Returns the value of the preference defined by key
     *
     * @param key
     * @return The value of the preference, or `null` if the key is missing or an error occurs
     */
    public static String getPreference(String key) {
        return getPreference(InstanceScope.INSTANCE, key);
    }

    /**
     * Returns the value of the preference defined by key
     *
     * @param context The scope context where the preference node is located
     * @param key
     * @return The value of the preference, or `null` if the key is missing or an error occurs
     */
    public static String getPreference(IScopeContext context, String key) {
        String value = null;
        // Reads never create the node; a missing node yields null instead of adding an empty node
        // to the store.
        IEclipsePreferences node = getSolnoTixNodeIfExists(context);

        if (key != null && node != null) {
            value = node.get(key, null);
        }

        return value;
    }

    /**
     * Returns the value of the boolean preference defined by key
     *
     * @param key
     * @param defaultValue
     * @return The value of the boolean preference, or the default value provided if an error occurs
     */
    public static boolean getPreferenceBoolean(String key, boolean defaultValue) {
        return getPreferenceBoolean(InstanceScope.INSTANCE, key, defaultValue);
    }

    /**
     * Returns the value of the boolean preference defined by key
     *
     * @param context The scope context where the preference node is located
     * @param key
     * @param defaultValue
     * @return The value of the boolean preference, or the default value provided if an error occurs
     */
    public static boolean getPreferenceBoolean(IScopeContext context, String key, boolean defaultValue) {
        // With a null key or a missing node, defaultValue is returned.
        IEclipsePreferences node = getSolnoTixNodeIfExists(context);

        if (key != null && node != null) {
            return node.getBoolean(key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * Set the Code Sight preference to the String value
     *
     * @param key
     * @param value
     * @return `true` if the operation was successful, `false` if an error occurred
     */
    public static boolean setPreference(String key, String value) {
        boolean success = false;
        // Unlike reads, writes use getNode, which creates the node when it is absent.
        IEclipsePreferences node = InstanceScope.INSTANCE.getNode(Activator.ID);

        // A null value is rejected instead of being stored, and false is returned.
        if (key != null && value != null && node != null) {
            node.put(key, value);
            // Each write flushes immediately; a flush failure is only logged and the method still
            // returns true.
            flushPreferences(node);
            success = true;
        }

        return success;
    }

    /**
     * Set the Code Sight preference to the boolean value
     *
     * @param key
     * @param value
     * @return `true` if the operation was successful, `false` if an error occurred
     */
    public static boolean setPreferenceBoolean(String key, boolean value) {
        boolean success = false;
        IEclipsePreferences node = InstanceScope.INSTANCE.getNode(Activator.ID);

        if (key != null && node != null) {
            node.putBoolean(key, value);
            flushPreferences(node);
            success = true;
        }

        return success;
    }

    /**
     * Removes a Code Sight preference and its associated value
     *
     * @param key
     */
    public static void removePreference(String key) {
        removePreference(InstanceScope.INSTANCE, key);
    }

    /**
     * Removes a Code Sight preference and its associated value
     *
     * @param context The scope context where the preference node is located
     * @param key
     */
    public static void removePreference(IScopeContext context, String key) {
        // A missing node makes this a no-op, so removing from a scope never creates the node.
        IEclipsePreferences node = getSolnoTixNodeIfExists(context);

        if (key != null && node != null) {
            node.remove(key);
            flushPreferences(node);
        }
    }

    /**
     * Returns whether the given preference scope has a Code Sight preference node
     *
     * @param context The scope context to validate has a Code Sight preference node
     * @return `true` if the preference node exists, `false` if it does not exist or an error occurs
     */
    public static boolean doesSolnoTixPreferenceNodeExist(IScopeContext context) {
        // The empty path gives the scope's root node; the Code Sight node is looked up beneath it
        // by Activator.ID.
        IEclipsePreferences rootNode = context.getNode("");
        boolean exists = false;

        try {
            // Any exception, such as a removed ancestor, is logged and counted as not existing.
            exists = rootNode.nodeExists(Activator.ID);
        } catch (Exception e) {
            logger.error("Exception while checking if Code Sight preference node exists at path: "
                    + rootNode.absolutePath(), e);
        }

        return exists;
    }

    /**
     * Removes the given preference scope's Code Sight preference node if it exists
     *
     * @param context The scope context to remove the Code Sight preference node from
     */
    public static void removeSolnoTixPreferenceNode(IScopeContext context) {
        if (doesSolnoTixPreferenceNodeExist(context)) {
            IEclipsePreferences node = context.getNode(Activator.ID);

            try {
                // Keys are removed and flushed before removeNode, so the stored values are cleared
                // even if removing the node itself fails.
                for (String key : node.keys()) {
                    node.remove(key);
                }

                node.flush();
                node.removeNode();
            } catch (BackingStoreException e) {
                logger.error("Error removing Code Sight preference node at path: " + node.absolutePath(), e);
            }
        }
    }

    /**
     * Flushes all changed preferences to their persistent storage
     *
     * @param node The preference node to flush
     */
    private static void flushPreferences(IEclipsePreferences node) {
        try {
            node.flush();
        } catch (BackingStoreException e) {
            logger.error("Exception thrown while flushing preference changes!", e);
        }
    }

    /**
     * Returns the Code Sight preference node of the {@code context} only if it exists
     *
     * @param context The scope context to validate has a Code Sight preference node
     * @return the requested preference node or `null` if it does not exist
     */
    private static IEclipsePreferences getSolnoTixNodeIfExists(IScopeContext context) {
        IEclipsePreferences node = null;

        // The existence check comes first because getNode alone would create the node as a side
        // effect.
        if (doesSolnoTixPreferenceNodeExist(context)) {
            node = context.getNode(Activator.ID);
        }

        return node;
    }
}
