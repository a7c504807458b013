/*
 * Builds the Eclipse SWT views behind the platform-neutral UiComponentFactory and wires each one
 * to its presenter. Nearly every method moves its widget work onto the UI thread through
 * Threading.runOnMainThread or Fluent.beginOnMainThread, since SWT widgets may only be touched
 * there. The popover methods share one sequence: cast the generic view to its Eclipse class, clear
 * the popover container with resetComposite, create the new view inside it, build a presenter
 * whose close callback hides the popover, lay out, and pass the presenter back out through an
 * AtomicReference. Issue details go two ways: scan views get a details view chosen by issue type
 * in setIssueDetails, while team and local views get a card layout driven by remote-details
 * presenters. The remaining methods build the issues-tab warning pane, the error panel, product
 * tiles and the source dropdown.
 */
package com.solnotix.eclipse.services;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.analysis.FilterItem;
import com.solnotix.core.issues.models.SourceDropdownComponentModel;
import com.solnotix.core.issues.presenters.RemoteDetailsCardLayoutPresenter;
import com.solnotix.core.issues.presenters.RemoteDetailsPresenter;
import com.solnotix.core.issues.presenters.RemoteFilterViewPresenter;
import com.solnotix.core.issues.presenters.SourceDropdownComponentPresenter;
import com.solnotix.core.issues.presenters.localView.LocalViewFilterViewPresenter;
import com.solnotix.core.issues.services.SourceConfigurationLoader;
import com.solnotix.core.issues.views.TeamView;
import com.solnotix.core.issues.views.localView.LocalView;
import com.solnotix.core.models.issues.Component;
import com.solnotix.core.models.issues.CoverityIssue;
import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.issues.RemoteIssue;
import com.solnotix.core.models.issues.SASTIssue;
import com.solnotix.core.models.issues.SigmaIssue;
import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.models.products.strategies.ProductStrategy;
import com.solnotix.core.models.scan.ScanResult;
import com.solnotix.core.models.scan.ScanState;
import com.solnotix.core.models.scan.ScanType;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.view.DefaultPopoverModel;
import com.solnotix.core.models.view.EnterpriseProductTileView;
import com.solnotix.core.models.view.IssuesScanView;
import com.solnotix.core.models.view.IssuesView;
import com.solnotix.core.models.view.Model;
import com.solnotix.core.models.view.PopoverDisplayingView;
import com.solnotix.core.models.view.ProductTileEnum;
import com.solnotix.core.models.view.ProductsTabView;
import com.solnotix.core.models.view.SidePanelContentTypeEnum;
import com.solnotix.core.models.view.StandardEditionProductTileView;
import com.solnotix.core.scan.view.AddLicensePopoverPresenter;
import com.solnotix.core.scan.view.BlackDuckIssueDetailsPresenter;
import com.solnotix.core.scan.view.CoverityIssueDetailsPresenter;
import com.solnotix.core.scan.view.DefaultPopoverPresenter;
import com.solnotix.core.scan.view.DownloadPopoverPresenter;
import com.solnotix.core.scan.view.EmailVerificationPopoverPresenter;
import com.solnotix.core.scan.view.ExportLogsPresenter;
import com.solnotix.core.scan.view.RemediationComponentPresenter;
import com.solnotix.core.scan.view.ScanDetailsPopoverPresenter;
import com.solnotix.core.scan.view.SigmaIssueDetailsPresenter;
import com.solnotix.core.scan.view.UpdatePopoverPresenter;
import com.solnotix.core.scan.view.WarningMessagePresenter;
import com.solnotix.core.scan.view.WelcomeMessagePopoverPresenter;
import com.solnotix.core.scan.view.WorkingDirectoryPopoverPresenter;
import com.solnotix.core.services.EntitlementService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UiComponentFactory;
import com.solnotix.core.services.UrlService;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.ui.AddLicensePopoverViewImpl;
import com.solnotix.eclipse.ui.BlackDuckDetailsViewImpl;
import com.solnotix.eclipse.ui.ButtonOrDropDownComponentImpl;
import com.solnotix.eclipse.ui.CoverityDetailsView;
import com.solnotix.eclipse.ui.DefaultPopoverViewImpl;
import com.solnotix.eclipse.ui.DownloadScanToolsPaneView;
import com.solnotix.eclipse.ui.EclipseExportLogsView;
import com.solnotix.eclipse.ui.EclipsePopoverDisplayingView;
import com.solnotix.eclipse.ui.EclipseProductTile;
import com.solnotix.eclipse.ui.EclipseStandardEditionProductTile;
import com.solnotix.eclipse.ui.EclipseUpdatePopoverView;
import com.solnotix.eclipse.ui.EmailVerificationPopoverViewImpl;
import com.solnotix.eclipse.ui.LocalViewIssueDetailsCardLayoutImpl;
import com.solnotix.eclipse.ui.LocalViewSideComponentImpl;
import com.solnotix.eclipse.ui.RemediationViewImpl;
import com.solnotix.eclipse.ui.ScanDetailsPopoverViewImpl;
import com.solnotix.eclipse.ui.SigmaDetailsViewImpl;
import com.solnotix.eclipse.ui.TeamViewIssueDetailsCardLayoutImpl;
import com.solnotix.eclipse.ui.TeamViewSideComponentImpl;
import com.solnotix.eclipse.ui.WarningMessagePaneView;
import com.solnotix.eclipse.ui.WelcomeMessagePopoverViewImpl;
import com.solnotix.eclipse.ui.WorkingDirectoryPopoverViewImpl;
import com.solnotix.eclipse.ui.overview.EclipseProductsTabView;
import com.solnotix.eclipse.ui.views.AbstractIssuesScanViewImpl;
import com.solnotix.eclipse.ui.views.EclipseTeamViewImpl;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extends ProviderBase to gain the service provider that every presenter below is built with and
 * that the EntitlementService, SourceConfigurationLoader and UrlService lookups go through. The
 * suppressed "Guava" inspection covers the Guava Futures call in setIssuesTabWarningMessage.
 */
@SuppressWarnings("Guava")
public class UiComponentFactoryImpl extends ProviderBase implements UiComponentFactory {

    /**
     * Shared by every method here; a failure on the main thread is logged rather than rethrown, so
     * a caller sees a null presenter or an unchanged view instead of an exception.
     */
    private static final CSLogger logger = Logger.getLogger(UiComponentFactoryImpl.class.getName());


    /**
     * The provider goes to ProviderBase, and the inherited getServiceProvider calls throughout
     * this class read it back from there.
     */
    public UiComponentFactoryImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);

    }

    /**
     * Team and local views are handed to setDetailsForRemoteIssue. Any other view must be an
     * AbstractIssuesScanViewImpl, or the cast fails. The issue may be null; setIssueDetails then
     * builds an empty CoverityDetailsView.
     */
    @Override
    public void setDetailsComponent(@NotNull IssuesView<? extends Issue> issuesView, @Nullable Issue issue) {
        if (issuesView instanceof TeamView || issuesView instanceof LocalView) {
            setDetailsForRemoteIssue(issuesView, issue);
        } else {
            AbstractIssuesScanViewImpl<? extends Issue> scanView = (AbstractIssuesScanViewImpl) issuesView;
            Composite issueDetails = scanView.getDetailsParent();
            // Checked on the calling thread before the hop, so a closed view costs no main-thread
            // work. Creating children under a disposed SWT composite throws, so this guard keeps
            // that from happening.
            if(issueDetails.isDisposed()){
                return;
            }
            try {
                Threading.runOnMainThread(ignored -> {
                    setIssueDetails(issueDetails, issue);
                    return null;
                });
            } catch (ExecutionException e) {
                logger.warn("Error occurred during displaying issue details component", e);
            }
        }


    }

    /**
     * The work is queued on the main thread. If the view has no side component, the Optional is
     * empty and nothing changes. A RemoteIssue gets a new card layout plus presenters and is shown
     * with false as the second argument; null or any other issue type shows the detail panel with
     * true. TeamView is tested first, so a view that is both kinds takes the team path.
     */
    @Override
    public void setDetailsForRemoteIssue(@NotNull IssuesView<? extends Issue> issuesView, @Nullable Issue issue) {
        Fluent.beginOnMainThread().then(() -> {
            if (issuesView instanceof TeamView) {
                (this.getTeamViewSideComponent(issuesView)).ifPresent(viewContainer -> {
                    // Handed to the card layout so the details panel can reset the issues view's
                    // scroll pane after its content changes.
                    Runnable parentRefreshAction = issuesView::resetScrollPane;
                    TeamViewSideComponentImpl teamViewContainer = viewContainer;
                    // instanceof is already false for null, so a null issue lands in the else
                    // branch along with non-remote issues.
                    if (issue != null && issue instanceof RemoteIssue) {
                        RemoteIssue remoteIssue = (RemoteIssue)issue;
                        TeamViewIssueDetailsCardLayoutImpl cardLayoutViewComposite = teamViewContainer.getTeamViewIssueDetailsCardLayoutImpl(parentRefreshAction);
                        RemoteDetailsPresenter detailsPresenter = new RemoteDetailsPresenter(EclipseIDE.getServiceProvider(), teamViewContainer.getTeamViewIssueDetailsImpl(), SolnoTixIssuesTab.TEAM_VIEW);
                        // The card-layout presenter is not stored; it is built for its wiring to
                        // cardLayoutViewComposite and detailsPresenter, and it receives the issue
                        // to display.
                        new RemoteDetailsCardLayoutPresenter(this.getServiceProvider(), cardLayoutViewComposite, detailsPresenter, remoteIssue);
                        teamViewContainer.showOrReplaceComposite(SidePanelContentTypeEnum.DETAIL_VIEW, false);
                    }else{
                        teamViewContainer.showOrReplaceComposite(SidePanelContentTypeEnum.DETAIL_VIEW, true);
                    }
                });
            } else if (issuesView instanceof LocalView) {
                (this.getLocalViewSideComponent(issuesView)).ifPresent(viewContainer -> {
                    // Same steps as the team branch, but with the local-view side component, its
                    // card layout and the LOCAL_VIEW tab.
                    Runnable parentRefreshAction = issuesView::resetScrollPane;
                    LocalViewSideComponentImpl localViewContainer = viewContainer;
                    if (issue != null && issue instanceof RemoteIssue) {
                        RemoteIssue remoteIssue = (RemoteIssue)issue;
                        LocalViewIssueDetailsCardLayoutImpl cardLayoutViewComposite = localViewContainer.getLocalViewIssueDetailsCardLayoutImpl(parentRefreshAction);
                        RemoteDetailsPresenter detailsPresenter = new RemoteDetailsPresenter(EclipseIDE.getServiceProvider(), localViewContainer.getLocalViewIssueDetailsImpl(), SolnoTixIssuesTab.LOCAL_VIEW);
                        new RemoteDetailsCardLayoutPresenter(this.getServiceProvider(), cardLayoutViewComposite, detailsPresenter, remoteIssue);
                        localViewContainer.showOrReplaceComposite(SidePanelContentTypeEnum.DETAIL_VIEW, false);
                    }else{
                        localViewContainer.showOrReplaceComposite(SidePanelContentTypeEnum.DETAIL_VIEW, true);
                    }
                });
            }

        });
    }


    /**
     * The pane is rebuilt first and the view then shown with showWarningMessage(null), both inside
     * one main-thread call, so the view never shows a half-built pane. The consumer is passed on
     * to the warning presenter for when the user picks a filter type.
     */
    @Override
    public void setIssuesViewWarningComponent(@NotNull IssuesScanView<? extends Issue> view, @NotNull FilterItem.FilterType filterType, @NotNull Consumer<FilterItem.FilterType> onFilterTypeSelectedAction) {
        try {
            Threading.runOnMainThread(ignored -> {
                setIssuesTabWarningMessage(view, filterType, onFilterTypeSelectedAction);
                view.showWarningMessage(null);
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during displaying issues warning component", e);
        }
    }

    /**
     * The cast and setSigmaWarningTop both run inside the main-thread lambda, so a problem there
     * arrives as an ExecutionException and is logged.
     */
    @Override
    public void showSigmaErrorComponent(@NotNull IssuesView view) {
        try {
            Threading.runOnMainThread(ignored -> {
                AbstractIssuesScanViewImpl<SASTIssue> issuesView = (AbstractIssuesScanViewImpl) view;
                issuesView.setSigmaWarningTop();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during displaying the sigma startup error", e);
        }
    }

    /**
     * Builds and lays out the default popover content but does not call showPopover itself. The
     * presenter's close callback only hides the popover; the view stays in the container until the
     * next resetComposite clears it.
     */
    @Override
    public DefaultPopoverPresenter showDefaultPopover(@NotNull PopoverDisplayingView<?> popoverDisplayingView, @NotNull NotificationMessage notificationMessage) {
        EclipsePopoverDisplayingView<?> viewImpl = (EclipsePopoverDisplayingView) popoverDisplayingView;
        // The lambda cannot assign a local variable, so the presenter is carried out through this
        // reference. Reading it right after the call relies on runOnMainThread having run the
        // lambda by then. If an ExecutionException was caught first, it still holds null.
        AtomicReference<DefaultPopoverPresenter> defaultPopoverPresenter = new AtomicReference<>();
        try {
            Threading.runOnMainThread(ignored -> {
                // Clearing first keeps at most one popover view in the shared container; without
                // it the new view would be laid out next to the old one.
                resetComposite(viewImpl.getPopoverContainer());
                DefaultPopoverViewImpl defaultPopoverView = new DefaultPopoverViewImpl(viewImpl.getPopoverContainer(), 0);
                DefaultPopoverPresenter presenter = new DefaultPopoverPresenter(this.getServiceProvider(), defaultPopoverView, () -> popoverDisplayingView.hidePopover());
                presenter.parseNotification(notificationMessage);
                ((EclipsePopoverDisplayingView<?>) popoverDisplayingView).getPopoverContainer().layout();
                defaultPopoverPresenter.set(presenter);
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during displaying alert details", e);
        }

        return defaultPopoverPresenter.get();
    }

    /**
     * Same sequence as showDefaultPopover, but fills the container with the scan-tools download
     * pane and a DownloadPopoverPresenter.
     */
    @Override
    public DownloadPopoverPresenter showDownloadPopover(@NotNull PopoverDisplayingView<?> popoverDisplayingView, @NotNull NotificationMessage notificationMessage) {
        EclipsePopoverDisplayingView<?> viewImpl = (EclipsePopoverDisplayingView) popoverDisplayingView;
        AtomicReference<DownloadPopoverPresenter> downloadPopoverPresenter = new AtomicReference<>();
        try {
            Threading.runOnMainThread(ignored -> {
                resetComposite(viewImpl.getPopoverContainer());
                DownloadScanToolsPaneView downloadScanToolsPaneView = new DownloadScanToolsPaneView(viewImpl.getPopoverContainer(), 0);
                DownloadPopoverPresenter presenter = new DownloadPopoverPresenter(this.getServiceProvider(), downloadScanToolsPaneView, () -> popoverDisplayingView.hidePopover());
                presenter.parseNotification(notificationMessage);
                ((EclipsePopoverDisplayingView<?>) popoverDisplayingView).getPopoverContainer().layout();
                downloadPopoverPresenter.set(presenter);
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during displaying alert details", e);
        }

        return downloadPopoverPresenter.get();
    }

    /**
     * Same sequence as showDefaultPopover, with the welcome-message view. It lays out through
     * viewImpl, which is the same object as the recast used by the other popovers.
     */
    @Override
    public WelcomeMessagePopoverPresenter showWelcomePopover(@NotNull PopoverDisplayingView<?> popoverDisplayingView, @NotNull NotificationMessage notificationMessage) {
        EclipsePopoverDisplayingView<?> viewImpl = (EclipsePopoverDisplayingView) popoverDisplayingView;
        AtomicReference<WelcomeMessagePopoverPresenter> welcomeMessagePopoverPresenter = new AtomicReference<>();
        try {
            Threading.runOnMainThread(ignored -> {
                resetComposite(viewImpl.getPopoverContainer());
                WelcomeMessagePopoverViewImpl welcomeMessagePopoverView = new WelcomeMessagePopoverViewImpl(viewImpl.getPopoverContainer(), 0);
                WelcomeMessagePopoverPresenter presenter = new WelcomeMessagePopoverPresenter(this.getServiceProvider(), welcomeMessagePopoverView, () -> popoverDisplayingView.hidePopover());
                presenter.parseNotification(notificationMessage);
                viewImpl.getPopoverContainer().layout();
                welcomeMessagePopoverPresenter.set(presenter);
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during displaying alert details", e);
        }

        return welcomeMessagePopoverPresenter.get();
    }

    /**
     * Only makes the popover visible, on the main thread. What it shows is whatever the popover
     * container already holds, such as content placed there by buildScanDetailsPopover.
     */
    @Override
    public void showScanDetailsPopover(@NotNull PopoverDisplayingView<?> popoverDisplayingView, ScanDetailsPopoverPresenter scanDetailsPopoverPresenter) {
        try {
            Threading.runOnMainThread(ignored -> {
                popoverDisplayingView.showPopover();
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during displaying scan details", e);
        }
    }

    /**
     * Builds the scan-details content without laying out or showing it; showScanDetailsPopover
     * does the showing. The presenter's own close action hides the popover. closeCallBack is used
     * instead as the action for the show-issues-table click.
     */
    @Override
    public ScanDetailsPopoverPresenter buildScanDetailsPopover(@NotNull PopoverDisplayingView<?> popoverDisplayingView, NotificationMessage message, ScanType scanType, ScanState scanState, ScanResult scanResult, Runnable closeCallBack, String filePath) {
        EclipsePopoverDisplayingView viewImpl = (EclipsePopoverDisplayingView) popoverDisplayingView;
        AtomicReference<ScanDetailsPopoverPresenter> scanDetailsPopoverPresenter = new AtomicReference<>();
        try {
            Threading.runOnMainThread(ignored -> {
                resetComposite(viewImpl.getPopoverContainer());
                ScanDetailsPopoverViewImpl scanDetailsPopoverView = new ScanDetailsPopoverViewImpl(viewImpl.getPopoverContainer(), 0);
                ScanDetailsPopoverPresenter presenter = new ScanDetailsPopoverPresenter(this.getServiceProvider(), scanDetailsPopoverView, () -> {
                        popoverDisplayingView.hidePopover();
                    }
                        , scanType, scanState, scanResult, (String)null);
                presenter.setShowIssuesTableClicked(closeCallBack);
                EclipseExportLogsView exportLogsView = scanDetailsPopoverView.getExportLogsView();
                // The export-logs presenter gets an empty anonymous Model and is not kept here.
                // The view it drives is then added to the scan-details presenter.
                new ExportLogsPresenter(this.getServiceProvider(), exportLogsView, new Model() {
                });
                presenter.addExportLogsView(exportLogsView);
                RemediationViewImpl remediationView = scanDetailsPopoverView.getRemediationView();
                // The remediation presenter starts from a fresh DefaultPopoverModel and is
                // registered with the scan-details presenter, so both sub-components belong to it.
                RemediationComponentPresenter remediationViewPresenter = new RemediationComponentPresenter(this.getServiceProvider(), remediationView, new DefaultPopoverModel());
                presenter.addRemediationPresenter(remediationViewPresenter);
                // Runs last, once the export-logs view and the remediation presenter have been
                // added to the presenter.
                presenter.parseNotification(message);
                scanDetailsPopoverPresenter.set(presenter);
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while building scan details", e);
        }

        return scanDetailsPopoverPresenter.get();
    }

    /**
     * Unlike the other popovers, this one gets no notification; the path and reason go straight to
     * the presenter. Each time the presenter calls its callback, the popover is hidden first and
     * only then is the caller's action run.
     */
    @Override
    public WorkingDirectoryPopoverPresenter showWorkingDirectoryPopover(@NotNull PopoverDisplayingView<?> popoverDisplayingView, String path, String reason, Runnable action) {
        EclipsePopoverDisplayingView<?> viewImpl = (EclipsePopoverDisplayingView) popoverDisplayingView;
        AtomicReference<WorkingDirectoryPopoverPresenter> workingDirectoryPopoverPresenter = new AtomicReference<>();
        try {
            Threading.runOnMainThread(ignored -> {
                resetComposite(viewImpl.getPopoverContainer());
                WorkingDirectoryPopoverViewImpl workingDirectoryPopoverViewImpl = new WorkingDirectoryPopoverViewImpl(viewImpl.getPopoverContainer(), 0);
                WorkingDirectoryPopoverPresenter presenter = new WorkingDirectoryPopoverPresenter(this.getServiceProvider(), workingDirectoryPopoverViewImpl, path, reason, () -> {
                    popoverDisplayingView.hidePopover();
                    action.run();
                });
                // With the close button hidden, the presenter's callback, and so the caller's
                // action, is the only exit shown from this popover.
                presenter.setCloseButtonVisible(false);
                ((EclipsePopoverDisplayingView<?>) popoverDisplayingView).getPopoverContainer().layout();
                workingDirectoryPopoverPresenter.set(presenter);
                return null;
            });
        } catch (ExecutionException e) {

            logger.warn("Error occurred displaying custom working directory popover", e);
        }
        return workingDirectoryPopoverPresenter.get();
    }

    @Override
    public AddLicensePopoverPresenter showAddLicensePopover(@NotNull PopoverDisplayingView<?> popoverDisplayingView, @NotNull NotificationMessage notificationMessage) {
        // The cast requires the products tab itself, not just any EclipsePopoverDisplayingView, so
        // only that tab can host this popover. A failure is logged at debug level without the
        // exception, and null is returned.
        EclipseProductsTabView eclipseProductsTabView = (EclipseProductsTabView) popoverDisplayingView;
        AtomicReference<AddLicensePopoverPresenter> presenterRef = new AtomicReference<>();

        try {
            Threading.runOnMainThread(ignored -> {
                Composite popoverContainer = eclipseProductsTabView.getPopoverContainer();
                resetComposite(popoverContainer);
                AddLicensePopoverViewImpl addLicenseView = new AddLicensePopoverViewImpl(popoverContainer, 0);
                AddLicensePopoverPresenter presenter = new AddLicensePopoverPresenter(
                        this.getServiceProvider(),
                        addLicenseView,
                        () -> popoverDisplayingView.hidePopover()
                );
                presenter.parseNotification(notificationMessage);
                eclipseProductsTabView.getPopoverContainer().layout();
                presenterRef.set(presenter);
                return null;
            });
        } catch (ExecutionException e) {
            logger.debug("Failed to open the add license popover");
        }

        return presenterRef.get();
    }

    /**
     * Same products-tab-only sequence as showAddLicensePopover, with the email-verification view
     * and presenter. A failure is likewise logged at debug level only.
     */
    @Override
    public EmailVerificationPopoverPresenter showEmailVerificationPopover(@NotNull PopoverDisplayingView<?> popoverDisplayingView, @NotNull NotificationMessage notificationMessage) {
        EclipseProductsTabView eclipseProductsTabView = (EclipseProductsTabView) popoverDisplayingView;
        AtomicReference<EmailVerificationPopoverPresenter> presenterRef = new AtomicReference<>();
        try {
            Threading.runOnMainThread(ignored -> {
                Composite popoverContainer = eclipseProductsTabView.getPopoverContainer();
                resetComposite(popoverContainer);
                EmailVerificationPopoverViewImpl emailVerificationView = new EmailVerificationPopoverViewImpl(popoverContainer, 0);
                EmailVerificationPopoverPresenter presenter = new EmailVerificationPopoverPresenter(
                        this.getServiceProvider(),
                        emailVerificationView,
                        () -> popoverDisplayingView.hidePopover()
                );
                presenter.parseNotification(notificationMessage);
                eclipseProductsTabView.getPopoverContainer().layout();
                presenterRef.set(presenter);
                return null;
            });
        } catch (ExecutionException e) {
            logger.debug("Failed to open the email verification popover");
        }
        return presenterRef.get();
    }


    /**
     * Runs inside the caller's main-thread lambda. The pane is rebuilt and filled synchronously;
     * only the choice of which control to show waits for the table's emptiness to resolve. The
     * presenter receives the startup-complete flag from EntitlementService, the tab, and whether
     * the workspace holds any project. For example, with zero projects in the workspace the third
     * argument is false.
     */
    private void setIssuesTabWarningMessage(@NotNull IssuesScanView<? extends Issue> view, @NotNull FilterItem.FilterType lastSelectedForCurrentTab, @NotNull Consumer<FilterItem.FilterType> onFilterTypeSelectedAction) {
        AbstractIssuesScanViewImpl<?> issuesScanView = (AbstractIssuesScanViewImpl)view;
        Composite warningMessageComposite = issuesScanView.getWarningMessageComposite();
        // A disposed warning composite means the view is gone, so the method returns before
        // resetComposite and before any SWT call that would throw.
        if(warningMessageComposite.isDisposed()){
            return;
        }
        resetComposite(warningMessageComposite);
        WarningMessagePaneView warningMessageView = new WarningMessagePaneView(warningMessageComposite, 0);
        WarningMessagePresenter warningMessagePresenter = new WarningMessagePresenter(this.getServiceProvider(), warningMessageView, lastSelectedForCurrentTab, onFilterTypeSelectedAction);
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject[] projectsInWorkspace = workspace.getRoot().getProjects();
        Boolean isSetupComplete = this.getServiceProvider().getService(EntitlementService.class).isStartupComplete();
        warningMessagePresenter.updateIssuesViewWarningMessageContent(isSetupComplete, issuesScanView.getTab(), projectsInWorkspace.length != 0);
        warningMessageComposite.layout();
        // The warning composite is raised only when no manual scan is running and the table
        // reports empty. Any other result leaves the current top control as it was. The parent is
        // laid out in every case, because changing topControl takes effect only on the next
        // layout.
        Fluent.begin(issuesScanView.isIssuesTableEmptyAsync()).thenAsync(isTableEmpty -> {
            if(!issuesScanView.isManualScanRunning() && isTableEmpty.booleanValue()){
                issuesScanView.getWarningOrTableLayout().topControl = warningMessageComposite;
            }
            warningMessageComposite.getParent().layout();
            // Returns an already-completed void future, so the chain finishes once this callback
            // has run.
            return Futures.immediateVoidFuture();
        });

    }

    /**
     * Picks the details view by issue type after clearing the old one. Null or a CoverityIssue
     * gets a CoverityDetailsView, with null passed through as null. A Component gets a
     * BlackDuckDetailsViewImpl. Every other issue is cast to SigmaIssue. requestLayout makes the
     * parent lay out the new child.
     */
    private void setIssueDetails(@NotNull Composite issueDetails, @Nullable Issue currentlySelectedIssue) {
        resetComposite(issueDetails);
        if(currentlySelectedIssue != null && !(currentlySelectedIssue instanceof CoverityIssue)){
            if(currentlySelectedIssue instanceof Component){
                BlackDuckDetailsViewImpl view = new BlackDuckDetailsViewImpl(issueDetails, SWT.BORDER);
                new BlackDuckIssueDetailsPresenter(this.getServiceProvider(), view, (Component) currentlySelectedIssue);
            }else{
                SigmaDetailsViewImpl view = new SigmaDetailsViewImpl(issueDetails, SWT.BORDER);
                new SigmaIssueDetailsPresenter(this.getServiceProvider(), view, (SigmaIssue) currentlySelectedIssue);
            }

        }else{
            CoverityDetailsView view = new CoverityDetailsView(issueDetails, SWT.BORDER);
            // The explicit null check keeps the null case apart from the cast. When the issue is
            // null, the Coverity presenter is simply given null.
            new CoverityIssueDetailsPresenter(this.getServiceProvider(), view, currentlySelectedIssue == null ? null : (CoverityIssue) currentlySelectedIssue);
        }
        issueDetails.requestLayout();
    }

    /**
     * Disposes every child of the composite but does not lay it out again; each caller adds new
     * content and then calls layout or requestLayout. A disposed composite is left as it is.
     */
    private void resetComposite(Composite composite) {
        if(composite.isDisposed()){
            return;
        }
        // SWT's getChildren returns a copy of the child list, so disposing entries while looping
        // over the array does not shift it.
        Control[] children = composite.getChildren();
        int length = children.length;

        for(int i = 0; i < length; ++i) {
            Control control = children[i];
            if (!control.isDisposed()) {
                control.dispose();
            }
        }
    }

    /**
     * Unlike the popovers, this builds the tile directly without a main-thread hop, so it must be
     * called on the UI thread; SWT rejects widget creation from other threads. The tile is placed
     * in the tab's tile composite, at the tab's tile size.
     */
    @Override
    public StandardEditionProductTileView getStandardEditionTile(ProductsTabView productsTabView, ProductTileEnum productTileEnum) {
        EclipseProductsTabView viewImpl = (EclipseProductsTabView) productsTabView;
        return new EclipseStandardEditionProductTile(viewImpl.getProductTileComposite(), 0, productTileEnum, viewImpl.getProductTileSize());
    }

    /**
     * Same as getStandardEditionTile, but the tile is built from a ProductStrategy rather than a
     * ProductTileEnum. It too must be called on the UI thread.
     */
    @Override
    public EnterpriseProductTileView getProductTile(ProductsTabView productsTabView, ProductStrategy productStrategy) {
        EclipseProductsTabView viewImpl = (EclipseProductsTabView) productsTabView;
        return new EclipseProductTile(viewImpl.getProductTileComposite(), 0, productStrategy, viewImpl.getProductTileSize());
    }

    /**
     * Tool type, version and update action go straight into the presenter's constructor instead of
     * through a notification. The close callback hides the products tab's popover, and the
     * caller's update action is handed to the presenter as a separate argument.
     */
    @Override
    public UpdatePopoverPresenter showUpdatePopover(ProductsTabView productsTabView, LicensedToolsConfig.Type toolType, String version, Runnable updateToolAction) {
        EclipseProductsTabView viewImpl = (EclipseProductsTabView)productsTabView;
        AtomicReference<UpdatePopoverPresenter> updatePopoverPresenter = new AtomicReference<>();
        try {
            Threading.runOnMainThread(ignored -> {
                resetComposite(viewImpl.getPopoverContainer());
                EclipseUpdatePopoverView updatePopoverView = new EclipseUpdatePopoverView(viewImpl.getPopoverContainer(), 0);
                UpdatePopoverPresenter presenter = new UpdatePopoverPresenter(this.getServiceProvider(), updatePopoverView, toolType, version, updateToolAction, () -> {
                    productsTabView.hidePopover();
                });
                viewImpl.getPopoverContainer().layout();
                updatePopoverPresenter.set(presenter);
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred during displaying update popover", e);
        }
        return updatePopoverPresenter.get();
    }

    @Override
    public void forceShowSASTView() {
        try{
            Threading.runOnMainThread(ignored -> {
                // Opens the workbench view registered under this id. Opening must happen on the UI
                // thread, which is why this runs through runOnMainThread.
                EclipseIDE.showView("com.solnotix.eclipse.ui.views.IssuesViewFactory");
                return null;
            });
        } catch (ExecutionException ex){
            logger.warn("Unable to open overview tab",ex);
        }
    }

    /**
     * Creates the dropdown in the team view's dropdown composite, with a fresh model and the
     * SourceConfigurationLoader service. It is then attached to the team view, and the presenter
     * is returned, or null if the main-thread call failed. The view must be an
     * EclipseTeamViewImpl, or the cast inside the lambda fails.
     */
    @Override
    public SourceDropdownComponentPresenter createSourceSelectionComponent(TeamView teamView) {
        AtomicReference<SourceDropdownComponentPresenter> sourceDropdownComponentPresenter = new AtomicReference<>();
        try {
            Threading.runOnMainThread(ignored -> {
            EclipseTeamViewImpl eclipseTeamViewImpl = (EclipseTeamViewImpl) teamView;
            ButtonOrDropDownComponentImpl<SourceDropdownComponentModel> component = new ButtonOrDropDownComponentImpl<>(eclipseTeamViewImpl.getDropdownComposite(), 0);
            SourceDropdownComponentModel model = new SourceDropdownComponentModel();
            SourceDropdownComponentPresenter sourceSelectorPresenter = new SourceDropdownComponentPresenter(this.getServiceProvider(), component, model, this.getServiceProvider().getService(SourceConfigurationLoader.class));
            teamView.attachSourceSelectionComponent(component);
            sourceDropdownComponentPresenter.set(sourceSelectorPresenter);
            return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while creating source selection component", e);
        }
        return sourceDropdownComponentPresenter.get();
    }

    /**
     * Always uses the team-view side component, whatever kind of view is passed. The error panel
     * offers two actions: one opens the troubleshooting preference page, the other reads the
     * contact-support action from UrlService. The detail panel is then shown with false and set as
     * the view's issue details.
     */
    @Override
    public void setDetailsErrorComponent(@NotNull IssuesView<? extends Issue> issuesView, String errorMessage) {
        Fluent.beginOnMainThread().then(() -> {
            (this.getTeamViewSideComponent(issuesView)).ifPresent(viewContainer -> {
                // Checked inside the queued lambda, because the side panel may have been disposed
                // between queueing and running.
                if (viewContainer.isDisposed()) {
                    return;
                }
                Runnable parentRefreshAction = issuesView::resetScrollPane;
                TeamViewSideComponentImpl teamViewContainer = viewContainer;
                TeamViewIssueDetailsCardLayoutImpl cardLayoutViewComposite = teamViewContainer.getTeamViewIssueDetailsCardLayoutImpl(parentRefreshAction);
                teamViewContainer.getTeamViewIssueDetailsImpl();
                cardLayoutViewComposite.showError(errorMessage, () -> {
                    EclipseOpenPreferencePageService.openPreferencePage("com.solnotix.eclipse.pages.EclipseTroubleshootingPreferencePage");
                    }, () -> this.getServiceProvider().getService(UrlService.class).getContactSupportAction());
                teamViewContainer.showOrReplaceComposite(SidePanelContentTypeEnum.DETAIL_VIEW, false);
                issuesView.setIssueDetails(teamViewContainer);

            });
        });

    }

    @Override
    public RemoteFilterViewPresenter createRemoteFilterViewComponent(TeamView teamView) {
        return null;
    }

    @Override
    public LocalViewFilterViewPresenter createLocalViewFilterViewComponent(LocalView localView) {
        return null;
    }

    /**
     * Maps the view's side component to the team-view class. An empty Optional stays empty. A side
     * component of any other class throws ClassCastException when map runs, so callers must only
     * pass team views.
     */
    private Optional<TeamViewSideComponentImpl> getTeamViewSideComponent(@NotNull IssuesView<? extends Issue> issuesView) {
        return issuesView.getIssueDetailsComponent().map(sideComponent -> (TeamViewSideComponentImpl) sideComponent);
    }

    /**
     * Same mapping as getTeamViewSideComponent, for the local-view side component; callers must
     * only pass local views.
     */
    private Optional<LocalViewSideComponentImpl> getLocalViewSideComponent(@NotNull IssuesView<? extends Issue> issuesView) {
        return issuesView.getIssueDetailsComponent().map(sideComponent -> (LocalViewSideComponentImpl) sideComponent);
    }
}
