/*
 * Base issue state shared by the issue kinds: every field is final except the dismissal time. Both
 * elapsed-time values are measured against the injected Clock, so they change on each call.
 * dismiss and undismiss only swap that one volatile field, which the dismissal getters read.
 */
package com.solnotix.core.models.issues;

import java.io.File;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common state of all issue kinds: id, domain, severity, type, file and line, detection and
 * dismissal times. Dismissal is the only state that changes after creation.
 */
public abstract class AbstractIssue implements Issue {
    private final String issueId;
    private final Domain domain;
    private final IssueImpact impact;
    private final String typeDisplayText;
    private final String filePath;
    private final Integer lineNumber;
    private final Instant firstDetected;
    /**
     * Source of "now" for both elapsed-time values and for dismissal. A fixed clock makes them
     * repeatable.
     */
    private final Clock clock;
    /**
     * Null means not dismissed. It is volatile so a dismissal made on one thread is seen by
     * readers on another.
     */
    private volatile Instant dismissedOn;

    protected AbstractIssue(@NotNull String issueId, @NotNull Domain domain, @NotNull IssueImpact impact,
                            @NotNull String typeDisplayText, @NotNull String filePath, @Nullable Integer lineNumber,
                            @NotNull Instant firstDetected, @NotNull Clock clock) {
        this.issueId = issueId;
        this.domain = domain;
        this.impact = impact;
        this.typeDisplayText = typeDisplayText;
        this.filePath = filePath;
        this.lineNumber = lineNumber;
        this.firstDetected = firstDetected;
        this.clock = clock;
    }

    @NotNull
    @Override
    public String getIssueId() {
        return issueId;
    }

    @NotNull
    @Override
    public Domain getDomain() {
        return domain;
    }

    /**
     * Domain text of the issue tables' domain column.
     */
    @NotNull
    public String getDomainName() {
        return domain.getDisplayName();
    }

    @NotNull
    public IssueImpact getIssueImpact() {
        return impact;
    }

    @NotNull
    @Override
    public String getImpact() {
        return impact.getDisplayText();
    }

    @NotNull
    @Override
    public String getTypeDisplayText() {
        return typeDisplayText;
    }

    /**
     * Line of the issue in its file (one-based), or null when unknown.
     */
    @Nullable
    public Integer getIssueLineNumber() {
        return lineNumber;
    }

    @NotNull
    @Override
    public String getLocationDisplayText() {
        String name = new File(filePath).getName();
        return lineNumber == null ? name : name + ":" + lineNumber;
    }

    @NotNull
    @Override
    public String getIssueFilePathWithLineNo() {
        return lineNumber == null ? filePath : filePath + ":" + lineNumber;
    }

    @NotNull
    @Override
    public String getMainEventOrFirstOccurrenceFilePath() {
        return filePath;
    }

    @NotNull
    @Override
    public Instant getFirstDetectedInstant() {
        return firstDetected;
    }

    @NotNull
    @Override
    public Duration getCurrentFirstDetectedTimeDelta() {
        // The result is negative if the clock reads earlier than firstDetected.
        return Duration.between(firstDetected, clock.instant());
    }

    @Override
    public boolean isDismissed() {
        return dismissedOn != null;
    }

    @Nullable
    @Override
    public Instant getDismissedOnInstant() {
        return dismissedOn;
    }

    @Nullable
    @Override
    public Duration getCurrentDismissedOnTimeDelta() {
        // The volatile field is read once into a local, so an undismiss between the null check and
        // Duration.between cannot pass null.
        Instant dismissed = dismissedOn;
        return dismissed == null ? null : Duration.between(dismissed, clock.instant());
    }

    /**
     * Marks the issue dismissed now.
     */
    public void dismiss() {
        // Calling this again on a dismissed issue replaces the time with the later instant.
        dismissedOn = clock.instant();
    }

    /**
     * Takes the dismissal back.
     */
    public void undismiss() {
        dismissedOn = null;
    }

    @Override
    public String toString() {
        // Uses the runtime subclass name, e.g. "CoverityIssue[42, /src/Foo.java:12]".
        return getClass().getSimpleName() + "[" + issueId + ", " + getIssueFilePathWithLineNo() + "]";
    }
}
