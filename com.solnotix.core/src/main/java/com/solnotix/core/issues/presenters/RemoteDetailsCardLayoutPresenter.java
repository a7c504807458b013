/*
 * Drives the details card of one server issue through its states. The constructor shows the
 * loading card at once, then chains a step that fills the details pane through the given details
 * presenter and switches to the details card. If filling fails with a runtime exception, the
 * failure is logged and the error card gets the message plus two actions: one opens the
 * troubleshooting preference page and one asks the URL service for its contact-support action.
 */
package com.solnotix.core.issues.presenters;

import org.eclipse.ui.dialogs.PreferencesUtil;
import org.jetbrains.annotations.NotNull;

import com.solnotix.core.issues.views.RemoteDetailsCardLayoutView;
import com.solnotix.core.models.issues.RemoteIssue;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UrlService;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.services.concurrent.utils.MoreFutures;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

/**
 * Switches the details card of a server issue from loading to the details, or to the error card
 * when they cannot be shown. Works from its constructor.
 */
public class RemoteDetailsCardLayoutPresenter {
    private static final CSLogger logger = Logger.getLogger(RemoteDetailsCardLayoutPresenter.class.getName());
    /** The IDE's troubleshooting page, where the logs are exported. */
    static final String TROUBLESHOOTING_PAGE_ID = "com.solnotix.eclipse.pages.EclipseTroubleshootingPreferencePage";

    public RemoteDetailsCardLayoutPresenter(@NotNull ServiceProvider serviceProvider, @NotNull RemoteDetailsCardLayoutView view,
                                            @NotNull RemoteDetailsPresenter detailsPresenter, @NotNull RemoteIssue issue) {
        view.showLoading();
        // The filling step is chained after a start on the main thread, because showIssue needs
        // the UI thread and the loading card must already be set when it runs.
        Fluent.beginOnMainThread().thenAsync(ignored -> {
            try {
                detailsPresenter.showIssue(issue);
                view.showDetails();
            } catch (RuntimeException e) {
                logger.warn("Cannot show the details of issue " + issue.getExternalId(), e);
                // An exception without a message falls back to its class name, so a bare
                // NullPointerException shows as NullPointerException and the error card never gets
                // a null text.
                view.showError(e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage(),
                        () -> PreferencesUtil.createPreferenceDialogOn(null, TROUBLESHOOTING_PAGE_ID, null, null).open(),
                        () -> {
                            UrlService urls = serviceProvider.getService(UrlService.class);
                            if (urls != null) {
                                urls.getContactSupportAction();
                            }
                        });
            }
            // The step has no result of its own and only returns a completed future to end the
            // chain.
            return MoreFutures.immediateNull();
        });
    }
}
