package com.solnotix.core.scan.view;

import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.view.DialogExitStatus;
import com.solnotix.core.models.view.DismissDialog;
import com.solnotix.core.scan.IssueCoordinator;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.utils.MoreFutures;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.google.common.util.concurrent.ListenableFuture;

import java.text.MessageFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Presenter of the dialog that dismisses an issue, or restores a dismissed one: it asks for
 * confirmation and, when given, changes the issue's dismissal through the issue coordinator, which
 * refilters the issue's view and redraws its markers.
 */
public class DismissDialogPresenter extends ProviderBase {
    private static final CSLogger logger = Logger.getLogger(DismissDialogPresenter.class.getName());

    private final DismissDialog view;
    private final Issue issue;

    public DismissDialogPresenter(@NotNull ServiceProvider serviceProvider, @NotNull DismissDialog view, @NotNull Issue issue) {
        super(serviceProvider);
        this.view = view;
        this.issue = issue;
        // The texts are chosen from the dismissal state at construction. Confirming flips whatever
        // the state is at that moment.
        boolean restore = issue.isDismissed();
        view.setTitle(Messages.getMessage(restore ? "DismissDialogUndismissTitle" : "DismissDialogDismissTitle"));
        // The messages are MessageFormat patterns: {0} receives the type text and {1} the
        // location. A literal single quote in them must be doubled.
        view.setMessage(MessageFormat.format(Messages.getMessage(restore ? "DismissDialogUndismissMessage" : "DismissDialogDismissMessage"),
                issue.getTypeDisplayText(), issue.getLocationDisplayText()));
        view.setConfirmButtonText(Messages.getMessage(restore
                ? "IssueDetailComponentUndismissButtonText" : "IssueDetailComponentDismissButtonText"));
    }

    /**
     * Shows the dialog and, when the user confirms, dismisses or restores the issue.
     *
     * @return completes when the change has been applied (at once when cancelled)
     */
    @NotNull
    public ListenableFuture<Void> showDialog() {
        // Every exit status other than OK counts as a cancel, and the future completes at once
        // with null.
        if (view.showDialog() != DialogExitStatus.OK) {
            return MoreFutures.immediateNull();
        }
        IssueCoordinator coordinator = getServiceProvider().getService(IssueCoordinator.class);
        // Without a coordinator the change is dropped but the future still completes normally, so
        // callers cannot tell it from success.
        if (coordinator == null) {
            logger.warn("No issue coordinator: the dismissal of " + issue + " is not applied");
            return MoreFutures.immediateNull();
        }
        return coordinator.setIssueDismissedAsync(issue, !issue.isDismissed());
    }
}
