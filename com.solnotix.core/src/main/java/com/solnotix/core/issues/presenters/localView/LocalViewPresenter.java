/*
 * Drives the local issues view. The constructor wires the view's row count, more-pages flag and
 * row lookup straight to the loader, so the table reads loaded issues from it. loadNextPage asks
 * the loader for another page with the scan presenter's chosen configuration, and showIssues
 * rebuilds the sorted, search-filtered model. Scan-state events and the start-up signal are
 * handled on the main thread and ignored once the view widget is disposed. Search changes and the
 * model's sort callback both end in showIssues, and issue counts go out through
 * onIssueCountChanged.
 */
package com.solnotix.core.issues.presenters.localView;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.solnotix.core.issues.models.RemoteIssueOrder;
import com.solnotix.core.issues.presenters.ClipboardAction;
import com.solnotix.core.issues.presenters.TeamViewPresenter;
import com.solnotix.core.issues.services.LocalViewIssueLoader;
import com.solnotix.core.issues.views.localView.LocalView;
import com.solnotix.core.models.issues.IssuesSortState;
import com.solnotix.core.models.issues.RemoteIssue;
import com.solnotix.core.models.scan.ScanResult;
import com.solnotix.core.models.scan.ScanState;
import com.solnotix.core.models.view.IssuesModelImpl;
import com.solnotix.core.scan.service.ScanStateChangedEvent;
import com.solnotix.core.scan.service.ScanStateService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UiComponentFactory;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.services.startup.StartupService;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

/**
 * Presenter of the local view: loads the issues of the local scans page by page, filters them by
 * the search string, follows the local scan's state and shows the empty state while no scan has
 * results.
 */
public class LocalViewPresenter {
    private static final CSLogger logger = Logger.getLogger(LocalViewPresenter.class.getName());

    private final ServiceProvider serviceProvider;
    private final LocalView view;
    private final LocalViewIssueLoader loader;
    private final LocalViewScanPresenter scanPresenter;
    private final LocalViewFilterPresenter filterPresenter;
    /**
     * A no-op until setOnIssueCountChanged replaces it, so loadNextPage and showIssues can call it
     * without a null check.
     */
    private BiConsumer<Integer, Integer> onIssueCountChanged = (loaded, total) -> { };
    /**
     * Kept across model rebuilds: every newModel call sorts with it, so a reload or a new search
     * keeps the user's order.
     */
    private IssuesSortState sortState = IssuesSortState.DEFAULT_SORT;

    public LocalViewPresenter(@NotNull ServiceProvider serviceProvider, @NotNull LocalView view, @NotNull LocalViewIssueLoader loader,
                              @NotNull LocalViewScanPresenter scanPresenter, @NotNull LocalViewFilterPresenter filterPresenter) {
        this.serviceProvider = serviceProvider;
        this.view = view;
        this.loader = loader;
        this.scanPresenter = scanPresenter;
        this.filterPresenter = filterPresenter;

        // Starts with an empty model so the view has one before the first page, which only loads
        // once start-up completes.
        view.setModel(newModel(List.of()));
        // The view reads the count and the rows from the loader itself, so it counts every loaded
        // issue, not only those the search keeps.
        view.setRowCountSupplier(loader::getIssueCount);
        view.setHasMorePagesSupplier(loader::hasMorePages);
        view.setIssueSupplier(loader::getIssue);
        view.setOnNextPageNeededAction(this::loadNextPage);
        view.setOnReloadIssuesLinkClicked(this::reload);
        view.setCopyToClipboardAction(new ClipboardAction());
        // Opening details needs the UiComponentFactory; when the provider has none, selecting an
        // issue does nothing.
        view.setOnIssueSelectionAction(issue -> {
            UiComponentFactory factory = serviceProvider.getService(UiComponentFactory.class);
            if (factory != null) {
                factory.setDetailsForRemoteIssue(view, issue);
            }
        });
        scanPresenter.setOnScanFailed(message -> view.hideIssuesTableIssueLoadError(message, "", true));
        filterPresenter.setOnSearchChanged(search -> showIssues());
        ScanStateService scanStates = serviceProvider.getService(ScanStateService.class);
        if (scanStates != null) {
            // An anonymous class rather than a lambda, so that accept can pass itself as this to
            // unsubscribe.
            scanStates.subscribe(new Consumer<ScanStateChangedEvent>() {
                @Override
                public void accept(ScanStateChangedEvent event) {
                    // Events are handed to the main thread, where both the disposed check and the
                    // view updates run.
                    mainThread().execute(() -> {
                        if (viewClosed()) {
                            // the view was closed: stop following the scans
                            scanStates.unsubscribe(this);
                            return;
                        }
                        onScanStateChanged(event);
                    });
                }
            });
        }
        // The issues load once start-up is complete (the controller runs then), unless the view
        // was closed by then.
        serviceProvider.getService(StartupService.class).subscribeStartupListener(() -> mainThread().execute(() -> {
            if (!viewClosed()) {
                reload();
            }
        }));
    }

    /** Called with (issues shown, issues loaded) whenever they change; the view title shows them. */
    public void setOnIssueCountChanged(@NotNull BiConsumer<Integer, Integer> onIssueCountChanged) {
        this.onIssueCountChanged = onIssueCountChanged;
    }

    /**
     * The issues whose type, location or id contain the search string (ignoring case); all when it
     * is blank.
     */
    @NotNull
    public static List<RemoteIssue> filter(@NotNull List<RemoteIssue> issues, @NotNull String search) {
        // A blank search returns the same list untouched; for example "  " shows every loaded
        // issue.
        if (search.isBlank()) {
            return issues;
        }
        // The search is trimmed and lower-cased once; for example " Null " becomes "null" and
        // matches a type text "Null Pointer Dereference" once that is lower-cased too.
        String needle = search.trim().toLowerCase(Locale.ROOT);
        return issues.stream().filter(issue -> issue.getTypeDisplayText().toLowerCase(Locale.ROOT).contains(needle)
                || issue.getLocationDisplayText().toLowerCase(Locale.ROOT).contains(needle)
                || issue.getExternalId().toLowerCase(Locale.ROOT).contains(needle)).toList();
    }

    @NotNull
    private IssuesModelImpl<RemoteIssue> newModel(@NotNull List<RemoteIssue> issues) {
        // The model's sort callback is sort, which stores the new order and rebuilds the model
        // through showIssues.
        return new IssuesModelImpl<>(RemoteIssueOrder.sort(issues, sortState), -1, List.of(), this::sort);
    }

    private void sort(@NotNull IssuesSortState newSortState) {
        sortState = newSortState;
        showIssues();
    }

    /** Whether the view was closed: results that arrive later are dropped. */
    private boolean viewClosed() {
        // A view that is not an SWT Widget is never treated as closed.
        return view instanceof Widget widget && widget.isDisposed();
    }

    private static Executor mainThread() {
        return Threading.getThreadingService().getMainThreadExecutorService();
    }

    private void reload() {
        // Reset comes first: the loader starts a new generation, so a page still loading from
        // before is dropped, and the count is zero before the empty model is set.
        loader.reset();
        view.setModel(newModel(List.of()));
        loadNextPage();
    }

    private void loadNextPage() {
        // Cleared in both callbacks, unless the view was closed by then.
        view.setLoadingState(true);
        // The callback runs on the main thread; the Boolean is whether any local scan has results,
        // not whether this page had issues.
        Futures.addCallback(loader.loadNextPageAsync(scanPresenter.getSelectedConfiguration()), new FutureCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean hasResults) {
                if (viewClosed()) {
                    return;
                }
                view.setLoadingState(false);
                // When no scan has results, the search header is told there are no issues, the
                // no-scans message replaces the table and the counts go out as (0, 0).
                if (!hasResults) {
                    filterPresenter.setHasIssues(false);
                    view.hideIssuesTableIssueLoadError(Messages.getMessage("LocalView_NoScansMessage"), "", true);
                    onIssueCountChanged.accept(0, 0);
                    return;
                }
                showIssues();
                view.showIssueTable();
            }

            @Override
            public void onFailure(@NotNull Throwable t) {
                if (viewClosed()) {
                    return;
                }
                view.setLoadingState(false);
                logger.warn("Cannot load the local issues", t);
                // The failure's text replaces the table; when the controller has no channel, the
                // loader returns a future that has already failed, and it ends here too.
                view.hideIssuesTableIssueLoadError(TeamViewPresenter.messageOf(t), "", true);
            }
        }, mainThread());
    }

    private void showIssues() {
        // A snapshot of all loaded pages; the search narrows only what the model shows.
        List<RemoteIssue> loaded = loader.getIssues();
        List<RemoteIssue> shown = filter(loaded, filterPresenter.getSearchString());
        // Based on the loaded issues, not the filtered ones, so a search that matches nothing
        // still counts as having issues.
        filterPresenter.setHasIssues(!loaded.isEmpty());
        view.setModel(newModel(shown));
        view.updateIssues();
        // For example, when 3 of 50 loaded issues match the search, the listener gets (3, 50).
        onIssueCountChanged.accept(shown.size(), loaded.size());
    }

    private void onScanStateChanged(@NotNull ScanStateChangedEvent event) {
        // Only a scan that completes successfully drops the loaded pages; other states just update
        // the header and the view.
        if (event.scanState() == ScanState.COMPLETE && event.result() == ScanResult.SUCCEEDED) {
            // the view asks for the first page of the new results
            loader.reset();
        }
        scanPresenter.setScanState(event.scanState());
        view.updateScanState(event.scanState(), event.result(), event.message());
    }
}
