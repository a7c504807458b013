package com.solnotix.core.services.impl;

import com.solnotix.core.models.issues.EventMarker;
import com.solnotix.core.services.EditorService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the editor services: keeps the issue markers created in editors, by file and line.
 */
public abstract class AbstractEditorService implements EditorService {
    /**
     * Markers by normalised file path, then by line. The inner maps are created by the
     * subclass (synchronised, in insertion order).
     */
    protected final Map<String, Map<Integer, EventMarker>> markers = new ConcurrentHashMap<>();

    /**
     * Forgets the markers kept for a file once they were all hidden. The next show builds them
     * anew from the file's current events and open editor: a kept marker would still hold the
     * events of issues that are gone and the editor it was first drawn in, which may be closed.
     *
     * @param file the normalised file path
     */
    protected void updateMap(@NotNull String file) {
        // Removes the whole entry rather than emptying the inner map, so the next show starts from
        // a new inner map made by the subclass.
        markers.remove(file);
    }
}
