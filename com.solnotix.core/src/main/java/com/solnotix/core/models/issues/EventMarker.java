package com.solnotix.core.models.issues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Editor marker of one line: groups the code events that start on that line and remembers whether
 * the IDE marker is shown. Subclasses create and remove the IDE's own marker.
 */
public abstract class EventMarker {
    private final CodeEvent initialEvent;
    /**
     * The list holds the events of one line, in the order they were added, without duplicates.
     */
    private final List<CodeEvent> events = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean shown;

    protected EventMarker(@NotNull CodeEvent initialEvent) {
        this.initialEvent = initialEvent;
    }

    /**
     * Creates (or re-creates) the IDE marker.
     */
    public abstract void showMarker();

    /**
     * Removes the IDE marker.
     */
    public abstract void hideAndRemoveMarker();

    /**
     * Adds an event to this line's marker; an event already present is not added twice.
     */
    public void addEvent(@NotNull CodeEvent event) {
        // contains and add are two calls. Holding the list's lock across both stops two threads
        // from adding the same event.
        synchronized (events) {
            // CodeEvent does not override equals, so duplicates are found by identity.
            if (!events.contains(event)) {
                events.add(event);
            }
        }
    }

    /**
     * A copy of the events in the order they were added.
     */
    @NotNull
    public List<CodeEvent> getEvents() {
        // The copy is made under the lock so that callers can iterate it without locking.
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public int getEventsCount() {
        return events.size();
    }

    /**
     * The event the marker was created for; it decides the marker's line.
     */
    @NotNull
    public CodeEvent getInitialEvent() {
        return initialEvent;
    }

    /**
     * One-based line of the marker.
     */
    public int getLineNumber() {
        // Only the initial event decides the line; events added later do not change it.
        return initialEvent.getStartLineNumber();
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * This only records the state; showMarker and hideAndRemoveMarker do the IDE work.
     */
    public void setIsShown(boolean shown) {
        this.shown = shown;
    }
}
