package com.solnotix.core.services.impl;

import com.solnotix.core.models.issues.EventMarker;
import com.solnotix.core.services.EditorService;

import java.io.File;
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
     * Tidies the markers kept for a file after they were hidden: a file that no longer has any
     * marker, or that no longer exists, is forgotten; hidden markers of an existing file are kept
     * so they can be shown again without being created anew.
     *
     * @param file the normalised file path
     */
    protected void updateMap(@NotNull String file) {
        final Map<Integer, EventMarker> fileMarkers = markers.get(file);
        if (fileMarkers == null) {
            return;
        }
        if (fileMarkers.isEmpty() || !new File(file).isFile()) {
            markers.remove(file, fileMarkers);
        }
    }
}
