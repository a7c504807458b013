package com.solnotix.core.models.issues;

import com.google.common.collect.ImmutableList;

import java.time.Clock;
import java.time.Instant;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A code-analysis issue: one or more occurrences, each with its events. The issue's location is
 * the main event of its first occurrence; the events shown are those of the selected occurrence.
 */
public class SASTIssue extends AbstractIssue {
    private final String description;
    private final String remediation;
    private final String externalId;
    private final Instant lastDetected;
    private final ImmutableList<CodeOccurrence> occurrences;
    /**
     * Starts at 0, the first occurrence, which also gives the issue its location. Volatile so a
     * selection made on one thread is seen on another.
     */
    private volatile int selectedOccurrenceIndex;

    /**
     * @param occurrences at least one; every event of every occurrence becomes an event of this issue
     */
    public SASTIssue(@NotNull String issueId, @NotNull IssueImpact impact, @NotNull String description,
                     @NotNull String remediation, @Nullable String externalId, @NotNull Instant firstDetected,
                     @NotNull Instant lastDetected, @NotNull List<CodeOccurrence> occurrences, @NotNull Clock clock) {
        // Type, file and line come from the first occurrence; an empty list fails here with
        // IndexOutOfBoundsException.
        super(issueId, Domain.SAST, impact, occurrences.get(0).getType().getTypeTitle(),
                occurrences.get(0).getMainEvent().getFilePath(), occurrences.get(0).getMainEvent().getStartLineNumber(),
                firstDetected, clock);
        this.description = description;
        this.remediation = remediation;
        this.externalId = externalId;
        this.lastDetected = lastDetected;
        // Copied so that later changes to the caller's list do not change the occurrences.
        this.occurrences = ImmutableList.copyOf(occurrences);
        // Every event of every occurrence is attached, not only the selected one's.
        for (CodeOccurrence occurrence : this.occurrences) {
            for (CodeEvent event : occurrence.getEvents()) {
                event.attachTo(this);
            }
        }
    }

    /**
     * Description of the issue (may hold HTML markup).
     */
    @NotNull
    public String getDescription() {
        return description;
    }

    @NotNull
    public String getIssueDetailsRemediation() {
        return remediation;
    }

    /**
     * Id of the issue on the analysis server, or the issue id when it has none.
     */
    @NotNull
    public String getExternalId() {
        return externalId == null ? getIssueId() : externalId;
    }

    @NotNull
    public Instant getFirstDetected() {
        return getFirstDetectedInstant();
    }

    @NotNull
    public Instant getLastDetected() {
        return lastDetected;
    }

    @NotNull
    public ImmutableList<CodeOccurrence> getOccurrences() {
        return occurrences;
    }

    public int getSelectedOccurrenceIndex() {
        return selectedOccurrenceIndex;
    }

    /**
     * Selects an occurrence; an index outside the list is refused.
     */
    public void setSelectedOccurrenceIndex(int index) {
        // With this check and an immutable list that always has index 0, getSelectedOccurrence
        // cannot fail.
        if (index < 0 || index >= occurrences.size()) {
            throw new IndexOutOfBoundsException("Occurrence " + index + " of " + occurrences.size());
        }
        selectedOccurrenceIndex = index;
    }

    @NotNull
    public CodeOccurrence getSelectedOccurrence() {
        return occurrences.get(selectedOccurrenceIndex);
    }

    /**
     * Events of the selected occurrence, in order.
     */
    @NotNull
    public ImmutableList<CodeEvent> getEventsList() {
        // Changes when the selection changes; getAllEvents covers every occurrence.
        return getSelectedOccurrence().getEvents();
    }

    /**
     * Events of all occurrences.
     */
    @NotNull
    public ImmutableList<CodeEvent> getAllEvents() {
        // Built anew on each call: occurrences in order, and each occurrence's events in order.
        ImmutableList.Builder<CodeEvent> builder = ImmutableList.builder();
        occurrences.forEach(occurrence -> builder.addAll(occurrence.getEvents()));
        return builder.build();
    }

    /**
     * Main event of the selected occurrence.
     */
    @NotNull
    public CodeEvent getMainEvent() {
        return getSelectedOccurrence().getMainEvent();
    }

    @NotNull
    public String getMainEventFilePath() {
        // File of the selected occurrence, which can differ from the issue's file path taken from
        // the first occurrence.
        return getMainEvent().getFilePath();
    }
}
