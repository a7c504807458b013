package com.solnotix.core.models.view;

import com.solnotix.core.models.issues.Component;
import com.solnotix.core.models.issues.ComponentOccurrence;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Details pane of an open-source component issue: the component, where it is referenced and a link
 * to its dependency tree.
 */
public interface BlackDuckIssueDetailsView {
    /**
     * Takes a component, never null: unlike the Coverity pane, this contract has no empty state.
     */
    void setModel(@NotNull Component component);

    /**
     * Called with the occurrence (reference in a build file) the user clicks.
     */
    void setOnOccurrenceSelected(@NotNull Consumer<ComponentOccurrence> callback);

    /**
     * Called when the user clicks the link to the component's dependency tree.
     */
    void setOnDependencyTreeLinkClicked(@NotNull Runnable callback);
}
