package com.solnotix.core.models.issues;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Severity of an issue, from the most to the least severe. {@link #name()} is what the severity
 * icons are looked up by.
 */
public enum IssueImpact {
    /**
     * Declaration order is severity order: compareTo ranks CRITICAL before HIGH, so reordering the
     * constants changes sorting.
     */
    CRITICAL,
    HIGH,
    MEDIUM,
    LOW,
    AUDIT,
    INFO,
    UNSPECIFIED;

    /**
     * The impact with the given name, ignoring case; unknown or missing names give UNSPECIFIED.
     */
    @NotNull
    public static IssueImpact fromName(@Nullable String name) {
        if (name != null) {
            for (IssueImpact impact : values()) {
                // The name is trimmed and case is ignored, so " high " gives HIGH.
                if (impact.name().equalsIgnoreCase(name.trim())) {
                    return impact;
                }
            }
        }
        return UNSPECIFIED;
    }

    /**
     * Capitalised form shown in tables and tooltips, e.g. "High".
     */
    @NotNull
    public String getDisplayText() {
        // CRITICAL gives "Critical".
        return name().charAt(0) + name().substring(1).toLowerCase();
    }
}
