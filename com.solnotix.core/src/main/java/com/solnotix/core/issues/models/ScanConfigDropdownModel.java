package com.solnotix.core.issues.models;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.solnotix.core.models.view.Model;

/**
 * Model of the local view's scan-configuration drop-down: configuration names by key and the
 * selected key.
 */
public class ScanConfigDropdownModel implements Model {
    /**
     * A LinkedHashMap keeps the order in which the configurations were given.
     */
    private final Map<String, String> configurations = new LinkedHashMap<>();
    private String selectedKey;

    /** Replaces the configurations; a selection whose key is gone is dropped. */
    public void setConfigurations(@NotNull Map<String, String> newConfigurations) {
        configurations.clear();
        configurations.putAll(newConfigurations);
        // A selection whose key is still present survives the replacement.
        if (selectedKey != null && !configurations.containsKey(selectedKey)) {
            selectedKey = null;
        }
    }

    @NotNull
    public Map<String, String> getConfigurations() {
        // Returns a snapshot, so later changes to the model do not show through it.
        return Collections.unmodifiableMap(new LinkedHashMap<>(configurations));
    }

    public void setSelectedKey(@Nullable String key) {
        // A null or unknown key clears the selection rather than keeping the previous one.
        selectedKey = key != null && configurations.containsKey(key) ? key : null;
    }

    @Nullable
    public String getSelectedKey() {
        return selectedKey;
    }

    /** Name of the selected configuration, or null. */
    @Nullable
    public String getSelectedName() {
        return selectedKey == null ? null : configurations.get(selectedKey);
    }
}
