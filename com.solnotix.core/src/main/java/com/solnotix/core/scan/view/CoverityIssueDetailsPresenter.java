package com.solnotix.core.scan.view;

import com.solnotix.core.models.issues.CoverityIssue;
import com.solnotix.core.models.view.CoverityIssueDetailsView;
import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter of the details pane of a Coverity issue; the constructor fills and wires the view. A
 * null issue (nothing selected) shows the empty pane.
 */
public class CoverityIssueDetailsPresenter extends AbstractSASTIssueDetailsPresenter {
    public CoverityIssueDetailsPresenter(@NotNull ServiceProvider serviceProvider, @NotNull CoverityIssueDetailsView view,
                                         @Nullable CoverityIssue issue) {
        super(serviceProvider);
        // Handlers are wired even for a null issue. The view calls them with the issue it shows,
        // and they delegate to the shared helpers.
        view.setModel(issue);
        view.setOnIssueDismissed(this::showDismissDialog);
        view.setOnReselectIssue(this::reselectIssue);
    }
}
