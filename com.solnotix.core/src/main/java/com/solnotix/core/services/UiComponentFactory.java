/*
 * Declares the calls through which core code asks the IDE layer to build and place UI pieces:
 * detail panes and warnings inside issues views, pop-overs inside any PopoverDisplayingView, tiles
 * and update pop-overs inside the products tab, and filter and source-selection components for
 * team and local views. Most show methods return the presenter of the pop-over they create, while
 * the void ones return nothing. No shared state or call order is declared here apart from the
 * scan-details pair, where the presenter comes from one method and is passed to the other.
 */
package com.solnotix.core.services;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.analysis.FilterItem;
import com.solnotix.core.issues.presenters.RemoteFilterViewPresenter;
import com.solnotix.core.issues.presenters.SourceDropdownComponentPresenter;
import com.solnotix.core.issues.presenters.localView.LocalViewFilterViewPresenter;
import com.solnotix.core.issues.views.TeamView;
import com.solnotix.core.issues.views.localView.LocalView;
import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.models.products.strategies.ProductStrategy;
import com.solnotix.core.models.scan.ScanResult;
import com.solnotix.core.models.scan.ScanState;
import com.solnotix.core.models.scan.ScanType;
import com.solnotix.core.models.view.EnterpriseProductTileView;
import com.solnotix.core.models.view.IssuesScanView;
import com.solnotix.core.models.view.IssuesView;
import com.solnotix.core.models.view.PopoverDisplayingView;
import com.solnotix.core.models.view.ProductTileEnum;
import com.solnotix.core.models.view.ProductsTabView;
import com.solnotix.core.models.view.StandardEditionProductTileView;
import com.solnotix.core.scan.view.AddLicensePopoverPresenter;
import com.solnotix.core.scan.view.DefaultPopoverPresenter;
import com.solnotix.core.scan.view.DownloadPopoverPresenter;
import com.solnotix.core.scan.view.EmailVerificationPopoverPresenter;
import com.solnotix.core.scan.view.ScanDetailsPopoverPresenter;
import com.solnotix.core.scan.view.UpdatePopoverPresenter;
import com.solnotix.core.scan.view.WelcomeMessagePopoverPresenter;
import com.solnotix.core.scan.view.WorkingDirectoryPopoverPresenter;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the IDE's UI components (detail panes, pop-overs, product tiles, filter components)
 * for the core's presenters.
 */
public interface UiComponentFactory {
    /**
     * The issue is nullable, so an implementation has to handle a call that carries no issue.
     */
    void setDetailsComponent(@NotNull IssuesView<? extends Issue> issuesView, @Nullable Issue issue);

    /**
     * Takes the same parameters as setDetailsComponent, including a nullable issue.
     */
    void setDetailsForRemoteIssue(@NotNull IssuesView<? extends Issue> issuesView, @Nullable Issue issue);

    /**
     * Unlike the view, errorMessage carries no nullness annotation, so an implementation cannot
     * rely on it being non-null.
     */
    void setDetailsErrorComponent(@NotNull IssuesView<? extends Issue> issuesView, String errorMessage);

    /**
     * The filter type and the consumer are both non-null, and the consumer takes a
     * FilterItem.FilterType, so whatever the warning component offers is reported back as a filter
     * type.
     */
    void setIssuesViewWarningComponent(@NotNull IssuesScanView<? extends Issue> view, @NotNull FilterItem.FilterType filterType,
                                       @NotNull Consumer<FilterItem.FilterType> onFilterTypeSelectedAction);

    /**
     * Takes a raw IssuesView, without the issue-type bound that the other detail methods use.
     */
    void showSigmaErrorComponent(@NotNull IssuesView view);

    DefaultPopoverPresenter showDefaultPopover(@NotNull PopoverDisplayingView<?> popoverDisplayingView, @NotNull NotificationMessage notificationMessage);

    DownloadPopoverPresenter showDownloadPopover(@NotNull PopoverDisplayingView<?> popoverDisplayingView, @NotNull NotificationMessage notificationMessage);

    WelcomeMessagePopoverPresenter showWelcomePopover(@NotNull PopoverDisplayingView<?> popoverDisplayingView, @NotNull NotificationMessage notificationMessage);

    /**
     * Unlike the other show methods, this one takes a presenter that is already built and returns
     * nothing; buildScanDetailsPopover is the method here that yields such a presenter.
     */
    void showScanDetailsPopover(@NotNull PopoverDisplayingView<?> popoverDisplayingView, ScanDetailsPopoverPresenter scanDetailsPopoverPresenter);

    /**
     * Only the view is annotated non-null. The message, scan data, callback and file path carry no
     * annotation.
     */
    ScanDetailsPopoverPresenter buildScanDetailsPopover(@NotNull PopoverDisplayingView<?> popoverDisplayingView, NotificationMessage message, ScanType scanType,
                                                        ScanState scanState, ScanResult scanResult, Runnable closeCallBack, String filePath);

    /**
     * Takes plain path and reason strings plus an action instead of a NotificationMessage, and
     * none of them is annotated.
     */
    WorkingDirectoryPopoverPresenter showWorkingDirectoryPopover(@NotNull PopoverDisplayingView<?> popoverDisplayingView, String path, String reason, Runnable action);

    AddLicensePopoverPresenter showAddLicensePopover(@NotNull PopoverDisplayingView<?> popoverDisplayingView, @NotNull NotificationMessage notificationMessage);

    EmailVerificationPopoverPresenter showEmailVerificationPopover(@NotNull PopoverDisplayingView<?> popoverDisplayingView, @NotNull NotificationMessage notificationMessage);

    /**
     * Picks the tile by a ProductTileEnum, whereas getProductTile picks an
     * EnterpriseProductTileView by a ProductStrategy.
     */
    StandardEditionProductTileView getStandardEditionTile(ProductsTabView productsTabView, ProductTileEnum productTileEnum);

    EnterpriseProductTileView getProductTile(ProductsTabView productsTabView, ProductStrategy productStrategy);

    /**
     * Shown in the products tab rather than in a PopoverDisplayingView. It takes the tool type, a
     * version string and the action to run for the update.
     */
    UpdatePopoverPresenter showUpdatePopover(ProductsTabView productsTabView, LicensedToolsConfig.Type toolType, String version, Runnable updateToolAction);

    /**
     * Brings the code-analysis issues view to the front.
     */
    void forceShowSASTView();

    /**
     * A team view gets both a source-selection component and a remote-filter component from the
     * next two methods, while a local view gets only its own filter component.
     */
    SourceDropdownComponentPresenter createSourceSelectionComponent(TeamView teamView);

    RemoteFilterViewPresenter createRemoteFilterViewComponent(TeamView teamView);

    LocalViewFilterViewPresenter createLocalViewFilterViewComponent(LocalView localView);
}
