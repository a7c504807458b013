package com.solnotix.core.models.issues;

import com.solnotix.controller.services.analysis.Event;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One event of a code-analysis issue (its main event, a path step, other events or remediation
 * advice) at a line of a file. Belongs to exactly one {@link SASTIssue}, which attaches itself
 * when it is created.
 */
public class CodeEvent {
    private final Event.Type eventType;
    private final String filePath;
    private final int startLineNumber;
    private final int flatEventOrder;
    private final String eventDescription;
    /**
     * This is not final because the owner attaches after construction; it stays null until then.
     */
    private SASTIssue issue;

    /**
     * @param eventType        kind of event
     * @param filePath         absolute path of the file
     * @param startLineNumber  one-based line
     * @param flatEventOrder   one-based position of the event in the issue's event list
     * @param eventDescription text of the event
     */
    public CodeEvent(@NotNull Event.Type eventType, @NotNull String filePath, int startLineNumber, int flatEventOrder,
                     @NotNull String eventDescription) {
        this.eventType = eventType;
        this.filePath = filePath;
        this.startLineNumber = startLineNumber;
        this.flatEventOrder = flatEventOrder;
        this.eventDescription = eventDescription;
    }

    /**
     * Attaching the same owner again is allowed. A second, different owner throws, so an event
     * never moves between issues.
     */
    void attachTo(@NotNull SASTIssue owner) {
        if (issue != null && issue != owner) {
            throw new IllegalStateException("Event already belongs to " + issue);
        }
        issue = owner;
    }

    @NotNull
    public Event.Type getEventType() {
        return eventType;
    }

    @NotNull
    public String getFilePath() {
        return filePath;
    }

    /**
     * File name without its folder.
     */
    @NotNull
    public String getEventFileName() {
        return new File(filePath).getName();
    }

    /**
     * This boxes the int field, so it never returns null.
     */
    @NotNull
    public Integer getStartLineNumber() {
        return startLineNumber;
    }

    /**
     * Positions are one-based, so the first event shows as "1. ...".
     */
    public int getFlatEventOrder() {
        return flatEventOrder;
    }

    @NotNull
    public String getEventDescription() {
        return eventDescription;
    }

    /**
     * Description with the event's position, as the event list shows it, e.g. "3. Assigning null".
     */
    @NotNull
    public String getFullDescription() {
        return flatEventOrder + ". " + eventDescription;
    }

    /**
     * The issue this event belongs to; null only before the issue is created.
     */
    @Nullable
    public SASTIssue getIssue() {
        return issue;
    }

    @Override
    public String toString() {
        return eventType + "@" + getEventFileName() + ":" + startLineNumber;
    }
}
