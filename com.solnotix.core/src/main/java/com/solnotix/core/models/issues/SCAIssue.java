package com.solnotix.core.models.issues;

import java.time.Clock;
import java.time.Instant;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An open-source (software composition) analysis issue; the row type of the open-source issues view.
 */
public class SCAIssue extends AbstractIssue {
    /**
     * The domain is always SCA; the type text and location are given directly and no events are
     * attached.
     */
    public SCAIssue(@NotNull String issueId, @NotNull IssueImpact impact, @NotNull String typeDisplayText,
                    @NotNull String filePath, @Nullable Integer lineNumber, @NotNull Instant firstDetected, @NotNull Clock clock) {
        super(issueId, Domain.SCA, impact, typeDisplayText, filePath, lineNumber, firstDetected, clock);
    }
}
