package com.solnotix.core.models.issues;

import com.solnotix.controller.services.analysis.Event;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One occurrence of a code-analysis issue: the checker type that found it, its events and its
 * remediation advice.
 */
public class CodeOccurrence {
    private final Type type;
    private final ImmutableList<CodeEvent> events;
    private final ImmutableList<EventRemediation> remediations;

    /**
     * Checker and title of the issue type an occurrence was reported as.
     *
     * @param checkerName name of the checker
     * @param typeTitle   title of the issue type
     */
    public record Type(@NotNull String checkerName, @NotNull String typeTitle) {
        @NotNull
        public String getCheckerName() {
            return checkerName;
        }

        @NotNull
        public String getTypeTitle() {
            return typeTitle;
        }
    }

    /**
     * @param events the occurrence's events, at least one
     */
    public CodeOccurrence(@NotNull Type type, @NotNull List<? extends CodeEvent> events, @NotNull List<EventRemediation> remediations) {
        // Checked before copying, so getMainEvent can always fall back to the first event.
        if (events.isEmpty()) {
            throw new IllegalArgumentException("An occurrence needs at least one event");
        }
        this.type = type;
        // Copying means later changes to the caller's lists do not reach the occurrence. Guava's
        // copyOf rejects null elements.
        this.events = ImmutableList.copyOf(events);
        this.remediations = ImmutableList.copyOf(remediations);
    }

    @NotNull
    public Type getType() {
        return type;
    }

    @NotNull
    public ImmutableList<CodeEvent> getEvents() {
        return events;
    }

    @NotNull
    public ImmutableList<EventRemediation> getRemediations() {
        return remediations;
    }

    /**
     * The event of type MainEvent, or the first event when none has that type.
     */
    @NotNull
    public CodeEvent getMainEvent() {
        // When several events are MainEvent, the earliest in list order wins.
        for (CodeEvent event : events) {
            if (event.getEventType() == Event.Type.MainEvent) {
                return event;
            }
        }
        return events.get(0);
    }

    /**
     * Details of this occurrence as the details panes show them.
     */
    @NotNull
    public OccurrenceDetails getDetails() {
        CodeEvent main = getMainEvent();
        // Details use the main event's file and line, not the first event's.
        return new OccurrenceDetails(type.getCheckerName(), main.getFilePath(), main.getStartLineNumber());
    }
}
