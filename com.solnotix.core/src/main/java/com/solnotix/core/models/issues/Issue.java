package com.solnotix.core.models.issues;

import java.time.Duration;
import java.time.Instant;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An issue as the issue tables show it: severity, type, location, and when it was first detected
 * and dismissed. Implemented by every kind of issue.
 */
public interface Issue {
    /**
     * Identifier of the issue, unique within its domain.
     */
    @NotNull
    String getIssueId();

    /**
     * Ids are unique only within a domain, so the domain and the id together identify an issue.
     */
    @NotNull
    Domain getDomain();

    /**
     * Severity as shown, e.g. "High" (see {@link IssueImpact}).
     */
    @NotNull
    String getImpact();

    @NotNull
    String getTypeDisplayText();

    /**
     * Short location text of the issue table: file name and line.
     */
    @NotNull
    String getLocationDisplayText();

    /**
     * Full path of the issue's file with its line, e.g. for tooltips.
     */
    @NotNull
    String getIssueFilePathWithLineNo();

    /**
     * Path of the file the issue is reported in.
     */
    @NotNull
    String getMainEventOrFirstOccurrenceFilePath();

    /**
     * Fixed at creation; the elapsed-time methods measure from this instant.
     */
    @NotNull
    Instant getFirstDetectedInstant();

    /**
     * Time elapsed since the issue was first detected.
     */
    @NotNull
    Duration getCurrentFirstDetectedTimeDelta();

    /**
     * True exactly when getDismissedOnInstant returns non-null.
     */
    boolean isDismissed();

    /**
     * When the issue was dismissed, or null when it is not dismissed.
     */
    @Nullable
    Instant getDismissedOnInstant();

    /**
     * Time elapsed since the issue was dismissed, or null when it is not dismissed.
     */
    @Nullable
    Duration getCurrentDismissedOnTimeDelta();
}
