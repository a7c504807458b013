package com.solnotix.core.scan.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.jetbrains.annotations.NotNull;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

/**
 * Keeps the scan configurations in the workspace preferences: one child node per configuration
 * (named by its key) holding its kind and its field values.
 */
public class ScanConfigurationStore {
    private static final CSLogger logger = Logger.getLogger(ScanConfigurationStore.class.getName());
    /**
     * Field values carry FIELD_PREFIX, so a field with the id "type" can never overwrite the kind.
     */
    private static final String TYPE_KEY = "type";
    private static final String FIELD_PREFIX = "field.";

    private final Preferences root;

    public ScanConfigurationStore(@NotNull Preferences root) {
        this.root = root;
    }

    /** The store in the workspace preferences of the core bundle. */
    @NotNull
    public static ScanConfigurationStore workspaceStore() {
        return new ScanConfigurationStore(InstanceScope.INSTANCE.getNode("com.solnotix.core").node("scanConfigurations"));
    }

    /**
     * Reads every stored configuration, by key; nodes whose kind is unknown are skipped.
     *
     * @throws BackingStoreException when the preferences cannot be read
     */
    @NotNull
    public Map<String, ScanConfigurationFormModel> loadAll() throws BackingStoreException {
        Map<String, ScanConfigurationFormModel> result = new LinkedHashMap<>();
        for (String key : root.childrenNames()) {
            Preferences node = root.node(key);
            ScanConfigType type;
            try {
                // A node with no kind reads as "", which valueOf rejects, so it is skipped like an
                // unknown kind.
                type = ScanConfigType.valueOf(node.get(TYPE_KEY, ""));
            } catch (IllegalArgumentException e) {
                logger.warn("Skipping scan configuration " + key + " of unknown type");
                continue;
            }
            Map<String, String> values = new LinkedHashMap<>();
            for (String property : node.keys()) {
                if (property.startsWith(FIELD_PREFIX)) {
                    // The prefix is stripped, e.g. "field.path" becomes "path"; keys without the
                    // prefix are ignored.
                    values.put(property.substring(FIELD_PREFIX.length()), node.get(property, ""));
                }
            }
            result.put(key, ScanConfigurationFormModel.restore(key, type, values));
        }
        return result;
    }

    /**
     * Writes the configuration and marks it saved.
     *
     * @throws BackingStoreException when the preferences cannot be written
     */
    public void save(@NotNull ScanConfigurationFormModel model) throws BackingStoreException {
        Preferences node = root.node(model.getKey());
        // Clearing first drops values of fields the model no longer has.
        node.clear();
        node.put(TYPE_KEY, model.getType().name());
        for (Map.Entry<String, String> value : model.toStoredValues().entrySet()) {
            node.put(FIELD_PREFIX + value.getKey(), value.getValue());
        }
        // Flushing the root writes the whole subtree. The model is marked saved only after the
        // flush, so a failed write leaves it modified.
        root.flush();
        model.setSaved();
    }

    /**
     * Deletes the configuration with the key, if stored.
     *
     * @throws BackingStoreException when the preferences cannot be written
     */
    public void remove(@NotNull String key) throws BackingStoreException {
        // Checked first because root.node(key) would create the node, e.g. for a configuration
        // added and removed before any Apply.
        if (root.nodeExists(key)) {
            root.node(key).removeNode();
            root.flush();
        }
    }
}
