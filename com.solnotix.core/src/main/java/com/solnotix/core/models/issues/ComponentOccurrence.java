package com.solnotix.core.models.issues;

import com.solnotix.controller.v1.services.analysis.Component.ReferenceStyle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A place where an open-source component is referenced: the declaring file and line, and, for a
 * transitive reference, the occurrence of the component that pulls it in.
 */
public class ComponentOccurrence {
    private final String nameAndVersion;
    private final String filePath;
    private final Integer lineNumber;
    /**
     * The parent must exist before this occurrence is built and cannot change, so a parent chain
     * always ends.
     */
    private final ComponentOccurrence parent;

    /**
     * @param parent the occurrence that pulls this one in, or null for a direct reference
     */
    public ComponentOccurrence(@NotNull String nameAndVersion, @NotNull String filePath, @Nullable Integer lineNumber,
                               @Nullable ComponentOccurrence parent) {
        this.nameAndVersion = nameAndVersion;
        this.filePath = filePath;
        this.lineNumber = lineNumber;
        this.parent = parent;
    }

    @NotNull
    public String getNameAndVersion() {
        return nameAndVersion;
    }

    @NotNull
    public String getFilePath() {
        return filePath;
    }

    @Nullable
    public Integer getLineNumber() {
        return lineNumber;
    }

    @Nullable
    public ComponentOccurrence getParent() {
        return parent;
    }

    /**
     * Direct when the project declares the component itself, transitive when another component pulls it in.
     */
    @NotNull
    public ReferenceStyle getReferenceStyle() {
        // Only the parent decides the style; the file and line play no part.
        return parent == null ? ReferenceStyle.Direct : ReferenceStyle.Transitive;
    }

    /**
     * Number of ancestors up to the directly declared component (0 for a direct reference).
     */
    public int getRootParentLevel() {
        // Counts parent links: A declared directly, B pulled in by A, and C pulled in by B give C
        // a level of 2.
        int level = 0;
        for (ComponentOccurrence current = parent; current != null; current = current.getParent()) {
            level++;
        }
        return level;
    }
}
