package com.solnotix.core.models.view;

import com.solnotix.core.models.issues.CoverityIssue;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Details pane of a Coverity issue: shows the issue, or an empty pane when no issue is selected.
 */
public interface CoverityIssueDetailsView {
    /**
     * Builds the pane for the issue; null shows the empty pane.
     */
    void setModel(@Nullable CoverityIssue issue);

    /**
     * Called when the user clicks the dismiss (or un-dismiss) button.
     */
    void setOnIssueDismissed(@NotNull Consumer<CoverityIssue> callback);

    /**
     * Called when the user clicks the issue's location link.
     */
    void setOnReselectIssue(@NotNull Consumer<CoverityIssue> callback);
}
