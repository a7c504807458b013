package com.solnotix.core.models.view;

import com.solnotix.core.models.issues.SigmaIssue;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Details pane of a Rapid Scan Static (Sigma) issue: shows the issue, or an empty pane for none.
 */
public interface SigmaIssueDetailsView {
    /**
     * Builds the pane for the issue; null shows the empty pane.
     */
    void setModel(@Nullable SigmaIssue issue);

    /**
     * Called with the index of the occurrence the user picks.
     */
    void setOnOccurrenceSelected(@NotNull Consumer<Integer> callback);

    /**
     * Called when the user clicks the dismiss (or un-dismiss) button.
     */
    void setOnIssueDismissed(@NotNull Consumer<SigmaIssue> callback);

    /**
     * Called when the user clicks the issue's location link.
     */
    void setOnReselectIssue(@NotNull Consumer<SigmaIssue> callback);

    /**
     * Called when the user clicks the installed-version text; set after {@link #setModel}.
     */
    void setOnInstalledVersionTextClicked(@NotNull Runnable callback);

    /**
     * Called when the user clicks the link to the contributing details (events) of the issue.
     */
    void setOnContributingDetailsLinkClicked(@NotNull Runnable callback);
}
