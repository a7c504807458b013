package com.solnotix.core.scan.view;

import com.solnotix.controller.Message;
import com.solnotix.controller.services.analysis.FileScanInfo;
import com.solnotix.controller.services.analysis.FilterItem;
import com.solnotix.controller.services.analysis.RefreshResultsRequest;
import com.solnotix.core.issues.presenters.ClipboardAction;
import com.solnotix.core.models.entitlement.Entitlement;
import com.solnotix.core.models.issues.AbstractIssue;
import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.issues.IssuesSortState;
import com.solnotix.core.models.resources.Resource;
import com.solnotix.core.models.scan.ManualScanType;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.view.IssuesColumnState;
import com.solnotix.core.models.view.IssuesModelImpl;
import com.solnotix.core.models.view.IssuesScanView;
import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.models.scan.ScanResult;
import com.solnotix.core.models.scan.ScanState;
import com.solnotix.core.models.scan.ScanType;
import com.solnotix.core.models.utils.ViewUtils;
import com.solnotix.core.scan.IssueFilterService;
import com.solnotix.core.scan.ScanService;
import com.solnotix.core.scan.ScansCoordinator;
import com.solnotix.core.scan.service.ScanStateChangedEvent;
import com.solnotix.core.scan.service.ScanStateService;
import com.solnotix.core.services.AnalysisContextService;
import com.solnotix.core.services.EditorService;
import com.solnotix.core.services.EntitlementService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UiComponentFactory;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.services.events.PluginEventService;
import com.solnotix.core.services.events.types.product.EntitlementStateEventFilter;
import com.solnotix.core.services.events.types.product.EntitlementStateEventListener;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.services.view.IssuesViewStateService;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter of an issue view that runs its own scans (code analysis, open source). The constructor
 * wires the view: its table model, sort, columns, search, selection, copy, run and cancel actions,
 * and the details pane. The core's issue services hand it the filtered, sorted issues of its tab
 * with {@link #setIssues}; an empty list shows the banner that tells why (start-up, no project, no
 * entitlement, empty scope). Entitlement changes update the scan controls.
 *
 * @param <TIssue> the issue type of the view
 * @param <TView>  the view type
 */
public abstract class AbstractIssuesScanViewPresenter<TIssue extends Issue, TView extends IssuesScanView<TIssue>>
        extends ProviderBase {
    private static final CSLogger logger = Logger.getLogger(AbstractIssuesScanViewPresenter.class.getName());

    protected final TView view;
    /**
     * Written by setIssues on any thread and read on the UI thread.
     */
    private volatile ImmutableList<TIssue> issues = ImmutableList.of();
    @Nullable
    private volatile TIssue selectedIssue;
    /** When the last manual scan of this session ended, for the "n minutes ago" text. */
    @Nullable
    private volatile Instant lastScanEnd;
    /** Why the last scan the user asked for was not started, or null. */
    @Nullable
    private volatile String lastRefusal;
    /**
     * Whether the banner of the empty table is what covers the table (UI thread only). After a
     * cancelled scan the view keeps what covers the table when issues come, so the presenter takes
     * its own banner down; a scan's cover stays until the user asks for the old issues.
     */
    private boolean emptyStateShown = true;
    /**
     * The listeners are kept in fields so dispose removes the very instances that were added.
     */
    private final EntitlementStateEventListener entitlementListener = event -> onEntitlementChanged(event.entitlement);
    private final BiConsumer<SolnoTixIssuesTab, ImmutableList<Issue>> filterListener = this::onIssuesFiltered;
    private final Consumer<ScanStateChangedEvent> scanStateListener = this::onScanStateChanged;

    protected AbstractIssuesScanViewPresenter(@NotNull ServiceProvider serviceProvider, @NotNull TView view) {
        super(serviceProvider);
        this.view = view;
        SolnoTixIssuesTab tab = view.getTab();
        IssuesViewStateService stateService = getServiceProvider().getService(IssuesViewStateService.class);

        // -1 means nothing is selected.
        view.setModel(createModel(ImmutableList.of(), -1));
        // Without the state service the view keeps its default sort and search.
        if (stateService != null) {
            view.setSortState(stateService.getIssuesSortState(tab));
            view.setUserSearchString(stateService.getUserSearchString(tab));
        }
        view.setOnColumnsChangedAction(this::onColumnsChanged);
        view.setUserSearchFilterAction(this::onSearchStringChanged);
        view.setOnIssueSelectionAction(this::onIssueSelected);
        view.setOnIssueDoubleClickAction(this::onIssueDoubleClicked);
        view.setCopyToClipboardAction(new ClipboardAction());
        view.setRunScanAction(this::runScan);
        view.setCancelScanAction(this::cancelScan);
        view.setShowOldIssuesAction(this::showOldIssues);
        view.setOpenScanDetailsPopoverAction(this::openScanDetails);

        PluginEventService eventService = getServiceProvider().getService(PluginEventService.class);
        if (eventService != null) {
            eventService.addPluginEventListener(entitlementListener, EntitlementStateEventFilter.ALL_PRODUCTS);
        }
        IssueFilterService filterService = getServiceProvider().getService(IssueFilterService.class);
        if (filterService != null) {
            filterService.addFilterListener(filterListener);
        }
        ScanStateService scanStateService = getServiceProvider().getService(ScanStateService.class);
        if (scanStateService != null) {
            scanStateService.subscribe(scanStateListener);
        }
        // A closed view stops the listening.
        if (view instanceof Widget) {
            ((Widget) view).addDisposeListener(event -> dispose());
        }
        // Until the first issues arrive the table is empty: the banner tells why, the details
        // pane shows its empty state.
        showEmptyState();
        showDetails(null);
    }

    @NotNull
    public TView getView() {
        return view;
    }

    @NotNull
    public SolnoTixIssuesTab getTab() {
        return view.getTab();
    }

    /**
     * The issues the view shows, in table order.
     */
    @NotNull
    public ImmutableList<TIssue> getIssues() {
        return issues;
    }

    /**
     * Shows the filtered, sorted issues of the tab, keeping the selected issue selected when it
     * is still listed. An empty list shows the banner explaining the empty table. May be called
     * on any thread.
     */
    public void setIssues(@NotNull List<? extends TIssue> newIssues) {
        // A copy, so later changes to the caller's list do not reach the view.
        ImmutableList<TIssue> copy = ImmutableList.copyOf(newIssues);
        issues = copy;
        TIssue selected = selectedIssue;
        // The index is taken from the same copy the model gets, so the two always match.
        int selectedIndex = selected == null ? -1 : copy.indexOf(selected);
        if (selected != null && selectedIndex < 0) {
            selectedIssue = null;
        }
        // The model is built from the copy, not the field, which may already hold newer issues
        // when this runs.
        onView(() -> {
            view.setModel(createModel(copy, selectedIndex));
            view.updateIssuesCount();
            view.setSelectedIssueAsync();
            if (copy.isEmpty()) {
                showEmptyState();
            } else {
                view.hideWarningMessage();
                // Only the presenter's own banner is taken down; a scan's cover over the table
                // stays.
                if (emptyStateShown) {
                    view.showIssueTable();
                }
            }
            emptyStateShown = copy.isEmpty();
            // Nothing selected: the details pane shows its empty state.
            if (selectedIndex < 0) {
                showDetails(null);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void onIssuesFiltered(@NotNull SolnoTixIssuesTab tab, @NotNull ImmutableList<Issue> filteredIssues) {
        // Compared by identity; results for other tabs are ignored.
        if (tab == getTab()) {
            // Unchecked: the elements are taken as TIssue without being checked.
            setIssues((List<TIssue>) (List<?>) filteredIssues);
        }
    }

    /**
     * Shows the banner that explains the empty table.
     */
    public void showEmptyState() {
        UiComponentFactory uiComponentFactory = getServiceProvider().getService(UiComponentFactory.class);
        if (uiComponentFactory != null) {
            // The banner depends on the scope; its scope links come back through onScopeSelected.
            uiComponentFactory.setIssuesViewWarningComponent(view, getSelectedScope(), this::onScopeSelected);
        }
    }

    /**
     * The scope the view shows (the open-source view has none: all scanned files).
     */
    @NotNull
    protected FilterItem.FilterType getSelectedScope() {
        return FilterItem.FilterType.UnspecifiedFilterType;
    }

    /**
     * Called when the user picks a scope, in the view or through a link of the banner.
     */
    protected void onScopeSelected(@NotNull FilterItem.FilterType scope) {
        // The default only filters again; the new issues arrive through setIssues.
        refilter();
    }

    /**
     * Updates the scan controls of the view for the entitlement. Called on the UI thread.
     */
    protected abstract void updateScanControls(@NotNull Entitlement entitlement);

    /**
     * Reads the current entitlement and updates the scan controls.
     */
    protected void updateScanControls() {
        EntitlementService entitlementService = getServiceProvider().getService(EntitlementService.class);
        // Without the entitlement service the controls are set for Entitlement.NONE.
        updateScanControls(entitlementService == null ? Entitlement.NONE : entitlementService.getCachedProductEntitlement());
    }

    private void onEntitlementChanged(@NotNull Entitlement entitlement) {
        // The event may come on any thread.
        onView(() -> {
            updateScanControls(entitlement);
            // The banner's reason may depend on the entitlement, so it is redrawn when the table
            // is empty.
            if (issues.isEmpty()) {
                showEmptyState();
            }
        });
    }

    /**
     * Asks the core to filter and sort the tab's issues again from the stored state; the result
     * comes back through {@link #setIssues}.
     */
    protected void refilter() {
        IssueFilterService filterService = getServiceProvider().getService(IssueFilterService.class);
        if (filterService != null) {
            filterService.filterIssuesAsync(getTab());
        }
    }

    @NotNull
    private IssuesModelImpl<TIssue> createModel(@NotNull List<TIssue> modelIssues, int selectedIndex) {
        IssuesViewStateService stateService = getServiceProvider().getService(IssuesViewStateService.class);
        // Without the state service the model gets no column states.
        List<IssuesColumnState> columns = stateService == null ? ImmutableList.of() : stateService.getIssuesColumnsList(getTab());
        return new IssuesModelImpl<>(modelIssues, selectedIndex, columns, this::onSortChanged);
    }

    private void onSortChanged(@NotNull IssuesSortState sortState) {
        IssuesViewStateService stateService = getServiceProvider().getService(IssuesViewStateService.class);
        if (stateService != null) {
            stateService.setIssuesSortState(sortState, getTab());
        }
        // The sort is stored first, so the filtering reads the new sort.
        refilter();
    }

    private void onColumnsChanged(@NotNull List<IssuesColumnState> columns) {
        IssuesViewStateService stateService = getServiceProvider().getService(IssuesViewStateService.class);
        if (stateService != null) {
            stateService.setIssuesColumnsList(columns, getTab());
        }
    }

    private void onSearchStringChanged(@NotNull String searchString) {
        IssuesViewStateService stateService = getServiceProvider().getService(IssuesViewStateService.class);
        // Only a changed string is stored and filtered again.
        if (stateService != null && !searchString.equals(stateService.getUserSearchString(getTab()))) {
            stateService.setUserSearchString(searchString, getTab());
            refilter();
        }
    }

    /**
     * Shows the issue's details and its place in the editor.
     */
    protected void onIssueSelected(@NotNull TIssue issue) {
        selectedIssue = issue;
        showDetails(issue);
        // Selecting only moves the editor; a double click also gives it focus.
        openInEditor(issue, false);
    }

    /**
     * Shows an issue selected elsewhere (e.g. by next / previous issue) as the view's selection.
     */
    protected void showSelection(@Nullable TIssue issue) {
        // An issue already selected needs no update.
        if (issue == null || issue.equals(selectedIssue)) {
            return;
        }
        int index = issues.indexOf(issue);
        // An issue not in the current list cannot be selected.
        if (index < 0) {
            return;
        }
        selectedIssue = issue;
        // Captured so the model and the index come from the same list.
        ImmutableList<TIssue> shown = issues;
        onView(() -> {
            view.setModel(createModel(shown, index));
            view.setSelectedIssueAsync();
            showDetails(issue);
        });
    }

    private void onIssueDoubleClicked() {
        TIssue issue = selectedIssue;
        if (issue != null) {
            openInEditor(issue, true);
        }
    }

    protected void showDetails(@Nullable TIssue issue) {
        UiComponentFactory uiComponentFactory = getServiceProvider().getService(UiComponentFactory.class);
        if (uiComponentFactory != null) {
            uiComponentFactory.setDetailsComponent(view, issue);
        }
    }

    private void openInEditor(@NotNull TIssue issue, boolean focus) {
        EditorService editorService = getServiceProvider().getService(EditorService.class);
        if (editorService != null) {
            Integer line = issue instanceof AbstractIssue ? ((AbstractIssue) issue).getIssueLineNumber() : null;
            editorService.openTextEditorAsync(issue.getMainEventOrFirstOccurrenceFilePath(), line == null ? 1 : line, focus);
        }
    }

    /**
     * Requests a manual scan: of the file in the active editor for a single-file scan, of the open
     * projects otherwise. Whether it may run is the scan service's decision.
     */
    protected void runScan(@NotNull ManualScanType scanType) {
        ListenableFuture<ImmutableSet<Resource>> resources;
        // A single-file scan takes the active editor's file; with none the set is empty and the
        // scan is refused.
        if (scanType.getScanTier() == FileScanInfo.Type.File) {
            EditorService editorService = getServiceProvider().getService(EditorService.class);
            Resource file = editorService == null ? null : editorService.getCurrentEditorFileResource();
            resources = Futures.immediateFuture(file == null ? ImmutableSet.of() : ImmutableSet.of(file));
        } else {
            resources = getServiceProvider().getService(AnalysisContextService.class).getOpenProjectResourcesAsync();
        }
        Fluent.begin(resources).thenAsync(scanResources -> {
            if (scanResources.isEmpty()) {
                showScanRefused(Messages.getMessage("ManualScanNothingToScan"));
                return Futures.immediateVoidFuture();
            }
            ListenableFuture<String> request = getServiceProvider().getService(ScanService.class).requestScanAsync(scanResources,
                    scanType.getScanTier(), RefreshResultsRequest.Trigger.UserRequested, scanType.getToolType());
            // The job id is dropped: the scan's progress arrives through the scan state events. A
            // failed request becomes the refusal text, or the exception's string when it has no
            // message.
            return Futures.catchingAsync(Futures.transform(request, jobId -> (Void) null, Runnable::run), Exception.class, e -> {
                showScanRefused(e.getMessage() == null ? e.toString() : e.getMessage());
                return Futures.immediateVoidFuture();
            }, Runnable::run);
        });
    }

    /**
     * A scan that was not started (nothing to scan, no entitlement, no controller): the view
     * leaves its running state and shows the reason as the last scan result.
     */
    private void showScanRefused(@NotNull String message) {
        logger.info("Scan not started: " + message);
        // Kept for the scan details popover; cleared when a scan of the domain is queued, runs or
        // ends.
        lastRefusal = message;
        onView(() -> {
            view.setScanRunning(false);
            // Duration.ZERO: the elapsed-time text for a refusal happening now.
            view.updateLastManualScanResult(ScanResult.FAILED, message, message, ViewUtils.getElapsedTimeUntilNow(Duration.ZERO));
            view.hideWarningMessage();
            // The warning was just hidden, so an empty table gets its banner back.
            if (issues.isEmpty()) {
                showEmptyState();
            }
        });
    }

    /**
     * Follows the scans of the view's domain: running scans cover the table, a finished scan
     * becomes the last scan result.
     */
    private void onScanStateChanged(@NotNull ScanStateChangedEvent event) {
        // Every view gets all scan events; only those of its domain count.
        if (event.domain() != view.getDomain()) {
            return;
        }
        onView(() -> {
            // a scan covers the table (in progress, or its result)
            emptyStateShown = false;
            switch (event.scanState()) {
                case QUEUED:
                case RUNNING:
                    lastRefusal = null;
                    // Remembered so the cancel action cancels this job.
                    view.updateJobIdToCancel(event.jobId());
                    view.setScanRunning(true);
                    view.hideIssueTableScanInProgress(view.getSelectedScanTypeName());
                    break;
                // While cancelling, the view stays in its running state until the job ends.
                case CANCELLING:
                    break;
                case COMPLETE:
                // Any other state is treated as the end of the scan.
                default:
                    lastScanEnd = Instant.now();
                    lastRefusal = null;
                    view.setScanRunning(false);
                    // An end without a result is shown as failed.
                    ScanResult result = event.result() == null ? ScanResult.FAILED : event.result();
                    view.updateLastManualScanResult(result, event.message(), event.message(), getLastScanFuzzyTime());
                    if (result == ScanResult.SUCCEEDED) {
                        view.hideWarningMessage();
                        // Fetches the new issues; the result stays over the table until the user
                        // asks for the issues.
                        refilter();
                    } else {
                        // True for a failed scan, false for a cancelled one.
                        view.hideIssueTableScanError(result == ScanResult.FAILED);
                    }
                    break;
            }
        });
    }

    @NotNull
    private String getLastScanFuzzyTime() {
        Instant end = lastScanEnd;
        // With no scan ended in this session, null is passed.
        return ViewUtils.getElapsedTimeUntilNow(end == null ? null : Duration.between(end, Instant.now()));
    }

    private void cancelScan(@Nullable String jobId) {
        // Null when no job is known, so there is nothing to cancel.
        if (jobId != null) {
            Fluent.begin(getServiceProvider().getService(ScanService.class).cancelScanAsync(jobId)).thenAsync(cancelled -> {
                // Only logged; the view follows the job's later state events.
                if (!cancelled) {
                    logger.info("The controller did not cancel scan job " + jobId);
                }
                return Futures.immediateVoidFuture();
            });
        }
    }

    /**
     * Takes the cover off the table and shows the issues of the last successful scan.
     */
    private void showOldIssues() {
        view.hidePopover();
        view.showIssueTable();
        refilter();
    }

    /**
     * Opens the popover with the details of the domain's last scan of this session, or of the
     * last scan that could not be started.
     */
    private void openScanDetails() {
        UiComponentFactory uiComponentFactory = getServiceProvider().getService(UiComponentFactory.class);
        ScansCoordinator scansCoordinator = getServiceProvider().getService(ScansCoordinator.class);
        ScanStateChangedEvent last = scansCoordinator == null ? null : scansCoordinator.getLastScanEvent(view.getDomain());
        String refusal = lastRefusal;
        if (uiComponentFactory == null || (last == null && refusal == null)) {
            return;
        }
        // A refusal takes precedence over the last scan event; scan events clear it, so a newer
        // scan is shown instead.
        ScanState state = refusal != null ? ScanState.COMPLETE : last.scanState();
        ScanResult result = refusal != null ? ScanResult.FAILED : last.result();
        NotificationMessage message = new NotificationMessage(com.solnotix.controller.NotificationMessage.newBuilder()
                .setTitle(refusal != null ? refusal : last.message())
                .build(), result == ScanResult.FAILED ? Message.Severity.Error : Message.Severity.Info);
        // Every domain other than SCA is shown as SAST.
        ScanType scanType = view.getDomain() == Domain.SCA ? ScanType.SCA : ScanType.SAST;
        ScanDetailsPopoverPresenter presenter = uiComponentFactory.buildScanDetailsPopover(view, message, scanType,
                state, result, this::showOldIssues, null);
        if (presenter != null) {
            uiComponentFactory.showScanDetailsPopover(view, presenter);
        }
    }

    /**
     * Runs an update of the view on the UI thread, unless the view has been closed by then.
     */
    private void onView(@NotNull Runnable update) {
        Fluent.beginOnMainThread().then(() -> {
            // Views that are not widgets are always updated.
            if (!(view instanceof Widget) || !((Widget) view).isDisposed()) {
                update.run();
            }
        });
    }

    /**
     * Stops listening to the core's services (the view was closed).
     */
    protected void dispose() {
        // Each service is looked up again; one that is missing is skipped.
        PluginEventService eventService = getServiceProvider().getService(PluginEventService.class);
        if (eventService != null) {
            eventService.removePluginEventListener(entitlementListener);
        }
        IssueFilterService filterService = getServiceProvider().getService(IssueFilterService.class);
        if (filterService != null) {
            filterService.removeFilterListener(filterListener);
        }
        ScanStateService scanStateService = getServiceProvider().getService(ScanStateService.class);
        if (scanStateService != null) {
            scanStateService.unsubscribe(scanStateListener);
        }
    }
}
