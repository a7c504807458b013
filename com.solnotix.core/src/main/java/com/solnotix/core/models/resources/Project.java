package com.solnotix.core.models.resources;

import org.jetbrains.annotations.NotNull;

/**
 * IDE-neutral handle of a project.
 */
public interface Project {
    /**
     * The IDE's own project object (an {@code IProject} in Eclipse).
     */
    @NotNull
    Object getIdeProject();
}
