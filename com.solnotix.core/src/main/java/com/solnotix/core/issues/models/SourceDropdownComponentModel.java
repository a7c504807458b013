package com.solnotix.core.issues.models;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.solnotix.controller.RemoteReference;
import com.solnotix.core.models.view.Model;

/**
 * Model of the team view's source drop-down: the configured sources by key and the selected one.
 */
public class SourceDropdownComponentModel implements Model {
    /**
     * Insertion order is kept, so the first key is the first source given to setSources, and the
     * drop-down lists the sources in that order.
     */
    private final Map<String, RemoteReference> sources = new LinkedHashMap<>();
    private String selectedKey;

    /** Replaces the sources; keeps the selection when its key is still there, else selects the first. */
    public void setSources(@NotNull Map<String, RemoteReference> newSources) {
        sources.clear();
        sources.putAll(newSources);
        // A selection survives a refresh only while its key is still offered. An empty map leaves
        // nothing selected.
        if (selectedKey == null || !sources.containsKey(selectedKey)) {
            selectedKey = sources.isEmpty() ? null : sources.keySet().iterator().next();
        }
    }

    @NotNull
    public Map<String, RemoteReference> getSources() {
        // This returns a read-only copy, so later setSources calls do not change a map already
        // handed out.
        return Collections.unmodifiableMap(new LinkedHashMap<>(sources));
    }

    /** Selects the source with the key; an unknown key is ignored. */
    public void select(@NotNull String key) {
        if (sources.containsKey(key)) {
            selectedKey = key;
        }
    }

    @Nullable
    public String getSelectedKey() {
        return selectedKey;
    }

    @Nullable
    public RemoteReference getSelectedSource() {
        return selectedKey == null ? null : sources.get(selectedKey);
    }
}
