package com.solnotix.core.models.issues;

import com.google.common.collect.ImmutableList;

import java.time.Clock;
import java.time.Instant;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An issue read from an analysis server (team and local views). Its events are loaded on demand
 * and attached with {@link #setDetails(Details)}.
 */
public class RemoteIssue extends AbstractIssue {
    private final String externalId;
    /**
     * Volatile, so a thread reading the issue sees details that another thread attached.
     */
    private volatile Details details;

    /**
     * The loaded events of a remote issue.
     *
     * @param events    events in order
     * @param mainEvent the main event, one of {@code events}
     */
    public record Details(@NotNull List<CodeEvent> events, @NotNull CodeEvent mainEvent) {
        public Details {
            // The copy keeps later changes to the caller's list out of the details; Guava's copy
            // also rejects null events.
            events = ImmutableList.copyOf(events);
        }

        /**
         * Same value as events(), for callers that use getter names.
         */
        @NotNull
        public List<CodeEvent> getEvents() {
            return events;
        }

        @NotNull
        public CodeEvent getMainEvent() {
            return mainEvent;
        }
    }

    public RemoteIssue(@NotNull String issueId, @NotNull String externalId, @NotNull Domain domain, @NotNull IssueImpact impact,
                       @NotNull String typeDisplayText, @NotNull String filePath, @Nullable Integer lineNumber,
                       @NotNull Instant firstDetected, @NotNull Clock clock) {
        super(issueId, domain, impact, typeDisplayText, filePath, lineNumber, firstDetected, clock);
        this.externalId = externalId;
    }

    /**
     * Id of the issue on its server (e.g. the CID).
     */
    @NotNull
    public String getExternalId() {
        return externalId;
    }

    /**
     * The domain comes from the constructor, so this one class serves both SAST and SCA issues.
     */
    public boolean isSCAIssue() {
        return getDomain() == Domain.SCA;
    }

    public boolean hasDetails() {
        return details != null;
    }

    /**
     * The loaded events, or null while they are not loaded.
     */
    @Nullable
    public Details getDetails() {
        return details;
    }

    /**
     * Replaces any details already set.
     */
    public void setDetails(@NotNull Details details) {
        this.details = details;
    }
}
