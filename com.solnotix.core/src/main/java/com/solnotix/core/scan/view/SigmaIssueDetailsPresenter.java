package com.solnotix.core.scan.view;

import com.solnotix.core.models.issues.SigmaIssue;
import com.solnotix.core.models.view.SigmaIssueDetailsView;
import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter of the details pane of a Rapid Scan Static (Sigma) issue; the constructor fills and
 * wires the view. Picking another occurrence selects it on the issue and shows the issue again.
 */
public class SigmaIssueDetailsPresenter extends AbstractSASTIssueDetailsPresenter {
    public SigmaIssueDetailsPresenter(@NotNull ServiceProvider serviceProvider, @NotNull SigmaIssueDetailsView view,
                                      @Nullable SigmaIssue issue) {
        super(serviceProvider);
        // The issue may be null; the view then gets a null model.
        view.setModel(issue);
        view.setOnIssueDismissed(this::showDismissDialog);
        view.setOnReselectIssue(this::reselectIssue);
        // With no issue, a picked occurrence is ignored. The index is passed on as the view
        // reports it.
        view.setOnOccurrenceSelected(index -> {
            if (issue != null) {
                selectOccurrence(issue, index);
            }
        });
        view.setOnContributingDetailsLinkClicked(this::openContributingDetails);
        view.setOnInstalledVersionTextClicked(this::openStatusView);
    }
}
