/*
 * Open-source component issue that keeps its name, version and an immutable copy of its
 * occurrences. Its file and line come from the first occurrence and are handed to SCAIssue.
 */
package com.solnotix.core.models.issues;

import com.google.common.collect.ImmutableList;

import java.time.Clock;
import java.time.Instant;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A vulnerable open-source component with the places it is referenced from. Its location is the
 * first occurrence.
 */
public class Component extends SCAIssue {
    private final String name;
    private final String version;
    private final ImmutableList<ComponentOccurrence> occurrences;

    /**
     * @param occurrences at least one
     */
    public Component(@NotNull String issueId, @NotNull IssueImpact impact, @NotNull String typeDisplayText,
                     @NotNull String name, @NotNull String version, @NotNull List<ComponentOccurrence> occurrences,
                     @NotNull Instant firstDetected, @NotNull Clock clock) {
        // An empty occurrences list throws IndexOutOfBoundsException here, before any field is
        // set. Only the first occurrence's file and line are passed on. The others are kept only
        // in the list.
        super(issueId, impact, typeDisplayText, occurrences.get(0).getFilePath(), occurrences.get(0).getLineNumber(),
                firstDetected, clock);
        this.name = name;
        this.version = version;
        // copyOf throws NullPointerException on a null element, and later changes to the caller's
        // list do not reach this one.
        this.occurrences = ImmutableList.copyOf(occurrences);
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getVersion() {
        return version;
    }

    @NotNull
    public ImmutableList<ComponentOccurrence> getOccurrences() {
        return occurrences;
    }
}
