package com.solnotix.core.models.issues;

import com.solnotix.controller.services.analysis.Event;
import com.solnotix.core.models.code.MultiLineRange;

import org.jetbrains.annotations.NotNull;

/**
 * A code event that spans several lines; it starts at the first line of its range.
 */
public class MultiLineEvent extends CodeEvent {
    private final MultiLineRange range;

    public MultiLineEvent(@NotNull Event.Type eventType, @NotNull String filePath, @NotNull MultiLineRange range,
                          int flatEventOrder, @NotNull String eventDescription) {
        // The event starts on the range's first line, so markers and line lookups use startLine.
        // The full span stays in range.
        super(eventType, filePath, range.getStartLine(), flatEventOrder, eventDescription);
        this.range = range;
    }

    @NotNull
    public MultiLineRange getRange() {
        return range;
    }
}
