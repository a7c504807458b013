package com.solnotix.core.models.view;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.solnotix.core.models.issues.CodeEvent;
import com.solnotix.core.models.issues.Issue;

/**
 * View of the "contributing details" pane: the events of a code-analysis issue or the dependency
 * tree of an open-source component.
 */
public interface ContributingDetailView {
    /** Shows the issue; null shows the "no issue selected" message. */
    void setModel(Issue issue);

    /** Called with the event the user picked. */
    void onEventSelected(Consumer<CodeEvent> onEventSelected);

    /** Called with the line number and file path of the dependency occurrence the user picked. */
    void onDependencySelected(BiConsumer<Integer, String> onDependencySelected);

    /** Updates the line numbers shown for the events. */
    void updateEventLineNumbers(List<CodeEvent> events);

    /** Marks the event as selected. */
    void updateSelectedEvent(CodeEvent event);

    /** Shows that the details could not be shown. */
    void showErrorMessage();

    /** Called with the text the user copies. */
    void setCopyToClipboardAction(Consumer<String> copyToClipboardAction);
}
