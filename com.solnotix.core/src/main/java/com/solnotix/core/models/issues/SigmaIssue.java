/*
 * Adds no state or behaviour of its own to SASTIssue: it only passes every argument up, so
 * occurrences, events and occurrence selection work exactly as in the parent.
 */
package com.solnotix.core.models.issues;

import java.time.Clock;
import java.time.Instant;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Code-analysis issue found by Rapid Scan Static (Sigma).
 */
public class SigmaIssue extends SASTIssue {
    public SigmaIssue(@NotNull String issueId, @NotNull IssueImpact impact, @NotNull String description,
                      @NotNull String remediation, @Nullable String externalId, @NotNull Instant firstDetected,
                      @NotNull Instant lastDetected, @NotNull List<CodeOccurrence> occurrences, @NotNull Clock clock) {
        // Arguments go up unchanged and in the same order; occurrences must not be empty, since
        // the parent reads its first element for the type, file and line.
        super(issueId, impact, description, remediation, externalId, firstDetected, lastDetected, occurrences, clock);
    }
}
