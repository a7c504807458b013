/*
 * Coordinates the team view. On construction and whenever the sources change, refresh asks for the
 * server sign-ins asynchronously, and statusFor chooses between prompting for a sign-in, prompting
 * for a source, or letting the table pull issue pages through loadNextPage. Each asynchronous
 * result is applied on the main-thread executor and dropped once the view widget is disposed. The
 * picked source, the sort state and the status are shared by these callbacks. Every table model is
 * rebuilt through newModel, which sorts the loaded issues and keeps a stored column layout only if
 * it matches the team table. messageOf turns failures into status text for this presenter and for
 * the source-selection dialog.
 */
package com.solnotix.core.issues.presenters;

import java.text.MessageFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.solnotix.controller.RemoteReference;
import com.solnotix.controller.ServerType;
import com.solnotix.core.issues.models.RemoteFilterModel;
import com.solnotix.core.issues.models.RemoteIssueOrder;
import com.solnotix.core.issues.models.SourceSelectionDialogModel;
import com.solnotix.core.issues.services.RemoteIssuesLoader;
import com.solnotix.core.issues.services.SourceConfigurationLoader;
import com.solnotix.core.issues.views.TeamView;
import com.solnotix.core.models.issues.IssuesSortState;
import com.solnotix.core.models.issues.RemoteIssue;
import com.solnotix.core.models.issues.tabs.strategies.IssuesTabStrategyProvider;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.view.ColumnModel;
import com.solnotix.core.models.view.IssuesColumnState;
import com.solnotix.core.models.view.IssuesModelImpl;
import com.solnotix.core.services.OpenPreferencePageService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UiComponentFactory;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.services.view.IssuesViewStateService;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import io.grpc.Status.Code;
import io.grpc.StatusRuntimeException;

/**
 * Presenter of the team view: finds the servers the user is signed in to and the source picked
 * for the view, loads that source's issues page by page and keeps the status line in step. Without
 * a sign-in the view says so and links to the server sign-in page.
 */
public class TeamViewPresenter {
    private static final CSLogger logger = Logger.getLogger(TeamViewPresenter.class.getName());

    /**
     * States of the team view's status line.
     */
    public enum Status {
        /** No server sign-in. */
        INFO_ADD_SERVER,
        /** Signed in, but no source picked. */
        INFO_ADD_SOURCE,
        INFO,
        /** Loading issues. */
        REFRESHING,
        /** Looking for servers and sources. */
        LOADING,
        /**
         * Set after a page loaded, after a cancel, and after a failed lookup or load; ERROR comes
         * with a retry link that runs refresh.
         */
        SUCCESS,
        CANCELLED,
        ERROR
    }

    private final ServiceProvider serviceProvider;
    private final TeamView view;
    private final RemoteIssuesLoader issuesLoader;
    private final SourceConfigurationLoader sourceLoader;
    /**
     * Changed only through the sort callback given to each model; it is stored in the view state
     * but not read back from it here.
     */
    private IssuesSortState sortState = IssuesSortState.DEFAULT_SORT;
    /**
     * Replaced by applyServers with the loader's picked source on every successful lookup, and
     * read by loadNextPage; null until the first lookup answers.
     */
    private RemoteReference source;
    private Status status = Status.LOADING;

    public TeamViewPresenter(@NotNull ServiceProvider serviceProvider, @NotNull TeamView view, @NotNull RemoteIssuesLoader issuesLoader) {
        this.serviceProvider = serviceProvider;
        this.view = view;
        this.issuesLoader = issuesLoader;
        // May be null, in which case refresh shows the controller-not-running error.
        this.sourceLoader = serviceProvider.getService(SourceConfigurationLoader.class);

        view.setupRefreshButton(this::refresh, this::cancelRefresh, Messages.getMessage("TeamViewRefreshTooltip"),
                Messages.getMessage("TeamViewCancelRefreshTooltip"));
        // The table reads counts, paging state and issues straight from the loader, and calls
        // loadNextPage when it needs more.
        view.setupIssueTableCallbacks(issuesLoader::getIssueCount, issuesLoader::hasMorePages, issuesLoader::getIssue,
                this::loadNextPage);
        view.setOnIssueSelectionAction(issue -> {
            UiComponentFactory factory = serviceProvider.getService(UiComponentFactory.class);
            if (factory != null) {
                factory.setDetailsForRemoteIssue(view, issue);
            }
        });
        // Column layouts are saved under the picked source's server type; before any source is
        // known they go under the unknown type.
        view.setOnColumnsChangedAction(columns -> {
            IssuesViewStateService state = serviceProvider.getService(IssuesViewStateService.class);
            if (state != null) {
                state.setTeamViewColumnList(columns, serverType());
            }
        });
        view.setCopyToClipboardAction(new ClipboardAction());
        // An empty model gives the table its columns before the first load.
        view.setModel(newModel(List.of()));

        UiComponentFactory factory = serviceProvider.getService(UiComponentFactory.class);
        if (factory != null) {
            factory.createSourceSelectionComponent(view);
        }
        if (sourceLoader != null) {
            // An anonymous class rather than a lambda, so run can remove exactly this listener
            // through this.
            sourceLoader.addSourcesChangedListener(new Runnable() {
                @Override
                public void run() {
                    // The listener removes itself on the first sources change after the view
                    // closed, not at the moment it closed.
                    if (viewClosed()) {
                        // the view was closed: stop following the sources
                        sourceLoader.removeSourcesChangedListener(this);
                        return;
                    }
                    refresh();
                }
            });
        }
        // The constructor starts the first lookup itself.
        refresh();
    }

    /**
     * The status for the servers signed in to and the picked source: no server asks for a
     * sign-in, a source of no signed-in server asks for a source, otherwise the issues load.
     */
    @NotNull
    public static Status statusFor(@NotNull List<RemoteReference> servers, @Nullable RemoteReference source) {
        // The checks run in order: with no sign-in the answer is INFO_ADD_SERVER, whatever the
        // source.
        if (servers.isEmpty()) {
            return Status.INFO_ADD_SERVER;
        }
        // A source naming no project counts as no source.
        if (source == null || source.getProject().isEmpty()) {
            return Status.INFO_ADD_SOURCE;
        }
        for (RemoteReference server : servers) {
            // Both type and URL must match. For example, a source whose URL matches a signed-in
            // server of another type still yields INFO_ADD_SOURCE.
            if (server.getServerType() == source.getServerType() && server.getServerUrl().equals(source.getServerUrl())) {
                return Status.REFRESHING;
            }
        }
        return Status.INFO_ADD_SOURCE;
    }

    /** The current state of the status line. */
    @NotNull
    public Status getStatus() {
        return status;
    }

    /** Whether the view was closed: results that arrive later are dropped. */
    private boolean viewClosed() {
        // Only a Widget view can count as closed; any other view is treated as open for good.
        return view instanceof Widget widget && widget.isDisposed();
    }

    @NotNull
    private static Executor mainThread() {
        return Threading.getThreadingService().getMainThreadExecutorService();
    }

    /** The kind of the picked source's server; unknown while none is picked. */
    @NotNull
    private ServerType serverType() {
        return source == null ? ServerType.UnknownServerType : source.getServerType();
    }

    @NotNull
    private IssuesModelImpl<RemoteIssue> newModel(@NotNull List<RemoteIssue> issues) {
        IssuesViewStateService state = serviceProvider.getService(IssuesViewStateService.class);
        // Layouts are stored per server type, so each kind of server keeps its own column order.
        List<IssuesColumnState> columns = state == null ? null : state.getTeamViewColumnList(serverType());
        // A missing or non-matching stored layout is replaced by an empty column list.
        if (columns == null || !fitsTableColumns(columns)) {
            columns = List.of();
        }
        // Issues are sorted here, so every model rebuild keeps the current sort.
        return new IssuesModelImpl<>(RemoteIssueOrder.sort(issues, sortState), -1, columns, this::sort);
    }

    /**
     * Whether a stored column layout names exactly the team table's columns, each at its own
     * position; the view can only apply such a layout.
     */
    private boolean fitsTableColumns(@NotNull List<IssuesColumnState> columns) {
        IssuesTabStrategyProvider strategies = serviceProvider.getService(IssuesTabStrategyProvider.class);
        // Without the strategy provider the table's headers are unknown, so every stored layout is
        // rejected.
        if (strategies == null) {
            return false;
        }
        Set<String> headers = strategies.get(SolnoTixIssuesTab.TEAM_VIEW).getIssueTableColumns().stream()
                .map(ColumnModel::getHeaderValue).collect(Collectors.toSet());
        Set<String> names = columns.stream().map(IssuesColumnState::getName).collect(Collectors.toSet());
        Set<Integer> orders = columns.stream().map(IssuesColumnState::getOrder).collect(Collectors.toSet());
        // With headers {A, B, C}: A@0, C@1, B@2 fits; A@0, B@1, C@3 fails because 3 is not below
        // 3; A@0, B@0, C@1 fails because only two distinct orders remain; A, A, B fails because
        // only two distinct names remain.
        return names.size() == columns.size() && names.equals(headers)
                && orders.size() == columns.size() && orders.stream().allMatch(order -> order >= 0 && order < columns.size());
    }

    private void sort(@NotNull IssuesSortState newSortState) {
        // Assigned first because newModel reads the field when it sorts.
        sortState = newSortState;
        IssuesViewStateService state = serviceProvider.getService(IssuesViewStateService.class);
        if (state != null) {
            state.setTeamViewIssuesSortState(serverType(), newSortState);
        }
        // Only the issues already loaded are re-sorted; nothing is fetched again.
        view.setModel(newModel(issuesLoader.getIssues()));
        // Announced after the new model is set, so the table reads the re-sorted rows.
        view.announceNewPageAvailable();
    }

    /** Looks for servers and the picked source again, then reloads the issues. */
    public void refresh() {
        issuesLoader.reset();
        // LOADING with no link stays until the lookup answers or fails.
        showStatus(Status.LOADING, Messages.getMessage("TeamViewStatusLoading"), "", () -> { });
        if (sourceLoader == null) {
            showError(Messages.getMessage("TeamViewControllerNotRunning"));
            return;
        }
        Futures.addCallback(sourceLoader.loadServerConnectionsAsync(), new FutureCallback<ImmutableList<RemoteReference>>() {
            @Override
            public void onSuccess(ImmutableList<RemoteReference> servers) {
                if (viewClosed()) {
                    return;
                }
                // The picked source is read when the servers arrive, not when refresh started, so
                // a change in between is seen.
                applyServers(servers, sourceLoader.getSelectedSource());
            }

            @Override
            public void onFailure(@NotNull Throwable t) {
                if (viewClosed()) {
                    return;
                }
                logger.warn("Cannot read the server sign-ins", t);
                showError(messageOf(t));
            }
        }, mainThread());
    }

    private void applyServers(@NotNull List<RemoteReference> servers, @Nullable RemoteReference pickedSource) {
        // The field is replaced even when the result is a prompt, so the next page request uses
        // the newest pick.
        source = pickedSource;
        Status next = statusFor(servers, pickedSource);
        OpenPreferencePageService pages = serviceProvider.getService(OpenPreferencePageService.class);
        // The filter icon is active only when issues are about to load.
        view.enableFilterIcon(RemoteFilterModel.FilterState.of(next == Status.REFRESHING, 0), 0,
                pickedSource == null ? "" : pickedSource.getServerUrl());
        switch (next) {
            case INFO_ADD_SERVER -> {
                String text = Messages.getMessage("TeamViewStatusNoServer");
                showStatus(next, text, Messages.getMessage("TeamViewStatusAddServerLink"), () -> {
                    if (pages != null) {
                        pages.openAuthenticationPreferencePage(ServerType.Polaris);
                    }
                });
                // Each prompt empties and covers the table with the same text as the status line.
                coverTable(text);
            }
            case INFO_ADD_SOURCE -> {
                String text = Messages.getMessage("TeamViewStatusNoSource");
                showStatus(next, text, Messages.getMessage("TeamViewStatusAddSourceLink"), () -> {
                    if (pages != null) {
                        pages.openPreferencePage(OpenPreferencePageService.PreferencePageEnum.SOURCES_PAGE);
                    }
                });
                coverTable(text);
            }
            default -> {
                // For REFRESHING the table is reloaded; issue pages are then fetched by
                // loadNextPage through the callback wired in the constructor.
                view.setRefreshButtonEnabled(true);
                view.reloadTable();
            }
        }
    }

    private void coverTable(@NotNull String text) {
        // Refresh is disabled while covered, so only the status link leads on.
        view.setRefreshButtonEnabled(false);
        view.setModel(newModel(List.of()));
        view.hideIssueTableScan(text, "", true);
    }

    /** Loads the next page of the picked source's issues (the table asks for it). */
    private void loadNextPage() {
        // Copied to a local so the request and its status text use one source, even if
        // applyServers replaces the field meanwhile.
        RemoteReference current = source;
        if (current == null || current.getProject().isEmpty()) {
            return;
        }
        showStatus(Status.REFRESHING, MessageFormat.format(Messages.getMessage("TeamViewStatusRefreshing"),
                SourceSelectionDialogModel.sourceDisplayName(current)), "", () -> { });
        view.setRefreshRunningState(true);
        Futures.addCallback(issuesLoader.loadNextPageAsync(current), new FutureCallback<ImmutableList<RemoteIssue>>() {
            @Override
            public void onSuccess(ImmutableList<RemoteIssue> page) {
                if (viewClosed()) {
                    return;
                }
                view.setRefreshRunningState(false);
                // The model is rebuilt from all issues loaded so far, not just this page, and
                // sorted by newModel.
                view.setModel(newModel(issuesLoader.getIssues()));
                view.showIssueTable();
                view.announceNewPageAvailable();
                view.updateIssuesCount();
                // The time comes from the local clock in the short localized format.
                view.setLastRefreshedText(MessageFormat.format(Messages.getMessage("TeamViewLastRefreshed"),
                        LocalTime.now().format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT))));
                showStatus(Status.SUCCESS, MessageFormat.format(Messages.getMessage("TeamViewStatusLoaded"),
                        issuesLoader.getIssueCount()), "", () -> { });
            }

            @Override
            public void onFailure(@NotNull Throwable t) {
                if (viewClosed()) {
                    return;
                }
                view.setRefreshRunningState(false);
                // A cancelled load ends as CANCELLED rather than ERROR, matching what
                // cancelRefresh shows.
                if (t instanceof CancellationException) {
                    showStatus(Status.CANCELLED, Messages.getMessage("TeamViewStatusCancelled"), "", () -> { });
                    return;
                }
                logger.warn("Cannot load the team view's issues", t);
                showError(messageOf(t));
            }
        }, mainThread());
    }

    private void cancelRefresh() {
        // The status is set here directly, so it reads CANCELLED even if the load's own
        // cancellation callback is dropped or arrives later.
        issuesLoader.cancel();
        view.setCancelRefreshComplete();
        showStatus(Status.CANCELLED, Messages.getMessage("TeamViewStatusCancelled"), "", () -> { });
    }

    private void showError(@NotNull String message) {
        String text = MessageFormat.format(Messages.getMessage("TeamViewStatusError"), message);
        // The retry link runs a full refresh, including the server lookup, not just the failed
        // page.
        showStatus(Status.ERROR, text, Messages.getMessage("TeamViewStatusRetryLink"), this::refresh);
        view.setModel(newModel(List.of()));
        view.hideIssueTableScan(text, "", true);
    }

    private void showStatus(@NotNull Status newStatus, @NotNull String text, @NotNull String linkText, @NotNull Runnable linkAction) {
        // Every status change passes through here, so getStatus always matches the icon and text
        // shown.
        status = newStatus;
        view.setStatusIcon(newStatus);
        view.setStatusLinkAction(linkAction);
        view.setStatusText(text, linkText, false);
        view.setStatusToolTip(text);
    }

    /** A readable message for a failed call: a refused sign-in reads as such. */
    @NotNull
    public static String messageOf(@NotNull Throwable t) {
        Throwable cause = t;
        // Walks the cause chain until a gRPC status exception or the innermost cause. For example,
        // a wrapper around a wrapper around a StatusRuntimeException stops at the latter.
        while (cause.getCause() != null && !(cause instanceof StatusRuntimeException)) {
            cause = cause.getCause();
        }
        if (cause instanceof StatusRuntimeException sre) {
            // A refused sign-in gives the sign-in message, whatever description the status
            // carries.
            if (sre.getStatus().getCode() == Code.UNAUTHENTICATED) {
                return Messages.getMessage("TeamViewNotSignedIn");
            }
            if (sre.getStatus().getDescription() != null) {
                return sre.getStatus().getDescription();
            }
        }
        // Without a message the class name is used: a bare NullPointerException reads
        // "NullPointerException".
        return cause.getMessage() == null ? cause.getClass().getSimpleName() : cause.getMessage();
    }
}
