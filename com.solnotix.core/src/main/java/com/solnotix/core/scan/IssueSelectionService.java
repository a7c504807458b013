package com.solnotix.core.scan;

import com.solnotix.core.models.issues.CodeEvent;
import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.issues.SASTIssue;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the selected code-analysis issue and event, moves through the issues of the code-analysis
 * view and through the selected issue's events, and shows the selection in the editor.
 */
public interface IssueSelectionService {
    /** The selected issue, or null. */
    @Nullable
    SASTIssue getSelectedIssue();

    /** The selected event of the selected issue, or null. */
    @Nullable
    CodeEvent getSelectedEvent();

    /**
     * Selects an issue (null clears the selection) and its main event. Issues other than
     * code-analysis issues clear the selection.
     */
    void selectIssue(@Nullable Issue issue);

    /** Selects the event's issue and the event, and opens the editor at the event. */
    void selectEvent(@NotNull CodeEvent event);

    /** Selects the issue after the selected one in the code-analysis view, wrapping to the first. */
    void selectNextIssue();

    /** Selects the issue before the selected one in the code-analysis view, wrapping to the last. */
    void selectPreviousIssue();

    /** Selects the next event of the selected issue, wrapping to the first. */
    void selectNextEvent();

    /** Selects the previous event of the selected issue, wrapping to the last. */
    void selectPreviousEvent();

    /** Whether the event is the main event of the selected issue. */
    boolean isSelectedMainEvent(@NotNull CodeEvent event);

    /** Whether the event is the selected event. */
    boolean isSelectedEvent(@NotNull CodeEvent event);

    /** Calls the listener with the newly selected issue (or null) after every selection change. */
    void addSelectionListener(@NotNull Consumer<SASTIssue> listener);

    /**
     * Stops later selection changes from reaching the listener; it must be the same instance that
     * was added.
     */
    void removeSelectionListener(@NotNull Consumer<SASTIssue> listener);
}
