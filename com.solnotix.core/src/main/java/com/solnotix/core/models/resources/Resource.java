package com.solnotix.core.models.resources;

import org.jetbrains.annotations.NotNull;

/**
 * IDE-neutral handle of a file or folder.
 */
public interface Resource {
    /**
     * Absolute file-system path of the resource.
     */
    @NotNull
    String getAbsolutePath();
}
