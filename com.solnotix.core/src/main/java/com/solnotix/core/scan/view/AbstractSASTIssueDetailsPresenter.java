package com.solnotix.core.scan.view;

import com.solnotix.core.models.issues.SASTIssue;
import com.solnotix.core.scan.IssueSelectionService;
import com.solnotix.core.scan.IssuesPresenterProviderImpl;
import com.solnotix.core.services.DialogService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UiComponentFactory;
import com.solnotix.core.services.ViewService;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.services.view.IssuesPresenterProvider;
import com.solnotix.core.services.view.StatusViewPresenterProvider;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Actions shared by the details panes of code-analysis issues.
 */
abstract class AbstractSASTIssueDetailsPresenter extends ProviderBase {
    private static final CSLogger logger = Logger.getLogger(AbstractSASTIssueDetailsPresenter.class.getName());

    protected AbstractSASTIssueDetailsPresenter(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * Asks whether to dismiss the issue, or to restore it when it is dismissed.
     */
    protected void showDismissDialog(@NotNull SASTIssue issue) {
        // A missing service turns the action into a no-op. The other helpers here behave the same
        // way.
        DialogService dialogService = getServiceProvider().getService(DialogService.class);
        if (dialogService != null) {
            dialogService.showDismissDialog(issue);
        }
    }

    /**
     * Selects the issue again, which shows its main event in the editor.
     */
    protected void reselectIssue(@NotNull SASTIssue issue) {
        IssueSelectionService selectionService = getServiceProvider().getService(IssueSelectionService.class);
        if (selectionService != null) {
            selectionService.selectEvent(issue.getMainEvent());
        }
    }

    /**
     * Makes the occurrence the issue's selected one, shows the issue's details again for it and
     * its main event in the editor.
     */
    protected void selectOccurrence(@NotNull SASTIssue issue, int index) {
        // Valid indexes are 0 to size - 1; with 3 occurrences, index 3 or -1 is only logged, and
        // the selected occurrence, details pane and editor stay as they were.
        if (index < 0 || index >= issue.getOccurrences().size()) {
            logger.warn("No occurrence " + index + " in " + issue);
            return;
        }
        // Set before the details are rebuilt and the issue reselected, because both steps are
        // handed this same issue object.
        issue.setSelectedOccurrenceIndex(index);
        // Without a SAST issues presenter the details pane is not rebuilt, but the issue is still
        // reselected below.
        getSastView().ifPresent(presenter -> {
            UiComponentFactory uiComponentFactory = getServiceProvider().getService(UiComponentFactory.class);
            if (uiComponentFactory != null) {
                uiComponentFactory.setDetailsComponent(presenter.getView(), issue);
            }
        });
        reselectIssue(issue);
    }

    private Optional<SASTIssuesViewPresenter> getSastView() {
        IssuesPresenterProvider provider = getServiceProvider().getService(IssuesPresenterProvider.class);
        // Only IssuesPresenterProviderImpl exposes the SAST presenter; any other provider, or none
        // at all (null fails instanceof), gives an empty result.
        return provider instanceof IssuesPresenterProviderImpl
                ? ((IssuesPresenterProviderImpl) provider).getSastIssuesViewPresenter()
                : Optional.empty();
    }

    protected void openContributingDetails() {
        ViewService viewService = getServiceProvider().getService(ViewService.class);
        if (viewService != null) {
            viewService.openContributingDetailsView();
        }
    }

    /**
     * Opens the overview, whose product tiles tell which tool versions are installed.
     */
    protected void openStatusView() {
        StatusViewPresenterProvider provider = getServiceProvider().getService(StatusViewPresenterProvider.class);
        if (provider != null) {
            provider.showStatusView();
        }
    }
}
