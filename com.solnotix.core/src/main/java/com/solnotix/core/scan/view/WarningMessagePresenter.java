package com.solnotix.core.scan.view;

import com.solnotix.controller.services.analysis.FilterItem;
import com.solnotix.core.models.entitlement.Entitlement;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.view.WarningMessageView;
import com.solnotix.core.services.EntitlementService;
import com.solnotix.core.services.MessageService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.view.StatusViewPresenterProvider;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.text.MessageFormat;
import java.util.function.Consumer;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter of the banner shown over an empty issue table of the code-analysis or open-source
 * view. The message tells why the table is empty: start-up not complete, no project in the
 * workspace, no entitlement for the view's tools, or no issue in the selected scope. Links in the
 * message switch the scope or open the products and licences overview.
 */
public class WarningMessagePresenter {
    /**
     * Logs unknown link hrefs, which are ignored.
     */
    private static final CSLogger logger = Logger.getLogger(WarningMessagePresenter.class.getName());

    /** Href of the link that opens the products and licences overview. */
    static final String OPEN_STATUS_VIEW_LINK = "openStatusView";

    private final ServiceProvider serviceProvider;
    private final WarningMessageView view;
    private final FilterItem.FilterType selectedScope;
    private final Consumer<FilterItem.FilterType> onFilterTypeSelected;

    /**
     * @param selectedScope        the scope currently selected in the view
     * @param onFilterTypeSelected called with the scope a link of the message selects
     */
    public WarningMessagePresenter(@NotNull ServiceProvider serviceProvider, @NotNull WarningMessageView view,
                                   @NotNull FilterItem.FilterType selectedScope,
                                   @NotNull Consumer<FilterItem.FilterType> onFilterTypeSelected) {
        this.serviceProvider = serviceProvider;
        this.view = view;
        this.selectedScope = selectedScope;
        this.onFilterTypeSelected = onFilterTypeSelected;
        view.onHyperLinkClicked(this::onLinkClicked);
    }

    /**
     * Shows the message that explains the empty table of the tab.
     *
     * @param isSetupComplete whether the start-up entitlement check has completed
     * @param hasProjects     whether the workspace holds at least one project
     */
    public void updateIssuesViewWarningMessageContent(@Nullable Boolean isSetupComplete, @NotNull SolnoTixIssuesTab tab,
                                                      boolean hasProjects) {
        // Without an entitlement service the entitlement stays NONE, so a finished start-up with
        // projects shows the not-entitled message.
        Entitlement entitlement = Entitlement.NONE;
        EntitlementService entitlementService = serviceProvider.getService(EntitlementService.class);
        if (entitlementService != null) {
            entitlement = entitlementService.getCachedProductEntitlement();
        }

        // A null flag counts as not complete; Boolean.TRUE.equals avoids unboxing null. The order
        // of the checks sets priority: start-up, then projects, then entitlement, then the empty
        // scope.
        if (!Boolean.TRUE.equals(isSetupComplete)) {
            view.updateContent(message("IssuesViewWarningStartingHeader", "IssuesViewWarningStartingBody"), false);
        } else if (!hasProjects) {
            view.updateContent(message("StatusViewNoProjectsWarningHeader", "StatusViewNoProjectsWarningBody"), false);
        } else if (!isEntitled(entitlement, tab)) {
            // The status-view href fills the {0} placeholder of the body. MessageFormat treats a
            // single apostrophe as a quote, so apostrophes in these texts must be doubled.
            String body = MessageFormat.format(Messages.getMessage(tab == SolnoTixIssuesTab.OPEN_SOURCE_ANALYSIS
                    ? "IssuesViewWarningNotEntitledSCABody" : "IssuesViewWarningNotEntitledSASTBody"), OPEN_STATUS_VIEW_LINK);
            view.updateContent(Pair.of(Messages.getMessage("IssuesViewWarningNotEntitledHeader"), body), false);
        } else {
            // Only the no-issues message passes true to the view.
            view.updateContent(Pair.of(Messages.getMessage("IssuesViewWarningNoIssuesHeader"), getNoIssuesBody(tab)), true);
        }
    }

    private static boolean isEntitled(@NotNull Entitlement entitlement, @NotNull SolnoTixIssuesTab tab) {
        if (tab == SolnoTixIssuesTab.OPEN_SOURCE_ANALYSIS) {
            // The open-source tab needs the BlackDuck flag; the code-analysis tab needs either
            // Sigma or Coverity.
            return entitlement.isBlackDuckReadyToScan();
        }
        return entitlement.isSigmaReadyToScan() || entitlement.isCoverityReadyToScan();
    }

    /**
     * The body for an empty scope: the open-source view has no scopes; in the code-analysis view a
     * link leads from a narrow scope to all scanned files.
     */
    @NotNull
    private String getNoIssuesBody(@NotNull SolnoTixIssuesTab tab) {
        if (tab == SolnoTixIssuesTab.OPEN_SOURCE_ANALYSIS) {
            return Messages.getMessage("IssuesViewWarningNoIssuesSCABody");
        }
        // The href is the enum constant's name. onLinkClicked turns it back with valueOf, so the
        // two must stay in step.
        String allFilesLink = FilterItem.FilterType.UnspecifiedFilterType.name();
        switch (selectedScope) {
            case FileScope:
                return MessageFormat.format(Messages.getMessage("IssuesViewWarningNoIssuesFileScopeBody"), allFilesLink);
            case Dismissed:
                return MessageFormat.format(Messages.getMessage("IssuesViewWarningNoIssuesDismissedBody"), allFilesLink);
            // Every other scope, including all files, gets a body without a link.
            default:
                return Messages.getMessage("IssuesViewWarningNoIssuesAllFilesBody");
        }
    }

    private void onLinkClicked(@NotNull String href) {
        // Checked first because this href is not a FilterType name and valueOf would throw.
        if (OPEN_STATUS_VIEW_LINK.equals(href)) {
            StatusViewPresenterProvider statusViewProvider = serviceProvider.getService(StatusViewPresenterProvider.class);
            if (statusViewProvider != null) {
                statusViewProvider.showStatusView();
            }
            return;
        }
        try {
            // An href that names no FilterType throws IllegalArgumentException; it is logged and
            // the click does nothing.
            onFilterTypeSelected.accept(FilterItem.FilterType.valueOf(href));
        } catch (IllegalArgumentException e) {
            logger.warn("Unknown link in the issues view warning: " + href);
        }
    }

    /**
     * Texts through the IDE's message service, which also holds the IDE's own keys (the no-project
     * texts are shared with the overview); the core bundle when there is none.
     */
    @NotNull
    private Pair<String, String> message(@NotNull String headerKey, @NotNull String bodyKey) {
        MessageService messageService = serviceProvider.getService(MessageService.class);
        if (messageService == null) {
            return Pair.of(Messages.getMessage(headerKey), Messages.getMessage(bodyKey));
        }
        return Pair.of(messageService.getMessage(headerKey), messageService.getMessage(bodyKey));
    }
}
