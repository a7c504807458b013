/*
 * Runs a three-column picker whose columns fill one after another. The server list loads
 * asynchronously into the first column, and each picked row starts a paged load of the column to
 * its right through the loader. Results are applied on the main-thread executor. The model holds
 * the rows and the selection, while the presenter keeps, per column, the last page shown and the
 * parent reference those pages were asked for. A generation counter, raised on every pick, lets
 * callbacks of superseded loads drop their results. showDialog blocks until the view closes and
 * returns a selection only for an OK exit with a complete model.
 */
package com.solnotix.core.issues.presenters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.solnotix.controller.RemoteReference;
import com.solnotix.core.issues.models.SourcePage;
import com.solnotix.core.issues.models.SourceSelectionContextInfo;
import com.solnotix.core.issues.models.SourceSelectionDialogModel;
import com.solnotix.core.issues.services.SourceConfigurationLoader;
import com.solnotix.core.issues.views.SourceSelectionDialog;
import com.solnotix.core.models.view.DialogExitStatus;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.Messages;

/**
 * Presenter of the source-selection dialog: the first column lists the signed-in servers, and
 * picking a row loads the next column (projects of the server, then branches of the project),
 * dropping the columns right of the pick. A picked branch completes the source.
 */
public class SourceSelectionDialogPresenter {
    private final SourceSelectionDialog view;
    private final SourceSelectionDialogModel model;
    private final SourceSelectionContextInfo context;
    private final SourceConfigurationLoader loader;
    /**
     * Index of the last page shown in each column; onNextPageNeeded asks for this plus one. Only
     * showPage writes it, so the server column's slot is never set.
     */
    private final int[] loadedPages = new int[SourceSelectionDialogModel.COLUMN_COUNT];
    /**
     * The reference a column's pages are requested for. It is kept because the model's selection
     * moves on: once a project is picked in the project column, getSelection is the project, yet
     * further pages of that column must still be asked of the server.
     */
    private final RemoteReference[] columnParents = new RemoteReference[SourceSelectionDialogModel.COLUMN_COUNT];
    /**
     * Raised on every accepted row pick. Each load captures it and applies its answer only if no
     * pick happened since, so a slow answer for an earlier pick cannot fill a column after the
     * user moved on.
     */
    private int generation;

    public SourceSelectionDialogPresenter(@NotNull ServiceProvider serviceProvider, @NotNull SourceSelectionDialog view,
                                          @NotNull SourceSelectionDialogModel model, @NotNull SourceSelectionContextInfo context) {
        // A null service lookup is passed on as the unreachable-controller case of the other
        // constructor.
        this(view, model, context, serviceProvider.getService(SourceConfigurationLoader.class));
    }

    /** A presenter reading the sources through the given loader (null: the controller is not reachable). */
    public SourceSelectionDialogPresenter(@NotNull SourceSelectionDialog view, @NotNull SourceSelectionDialogModel model,
                                   @NotNull SourceSelectionContextInfo context, @Nullable SourceConfigurationLoader loader) {
        this.view = view;
        this.model = model;
        this.context = context;
        this.loader = loader;
        // The model and both callbacks are wired before any load starts, so no selection or paging
        // event can arrive unhandled.
        view.setModel(model);
        view.setOnTableSelectionChanged(this::onRowSelected);
        view.setOnNextPageNeeded(this::onNextPageNeeded);
        // Only an initial source naming a project is shown; a server-only reference leaves the
        // label untouched.
        if (model.getInitialSource() != null && !model.getInitialSource().getProject().isEmpty()) {
            view.setSelectedSourceLabel(SourceSelectionDialogModel.sourceDisplayName(model.getInitialSource()));
        }
    }

    /**
     * Opens the dialog and waits until it closes.
     *
     * @return the picked source, or null when the dialog was cancelled or no branch was picked
     */
    @Nullable
    public RemoteReference showDialog() {
        view.updateColumns(new String[] {Messages.getMessage("SourceSelectionColumnServer"),
                Messages.getMessage("SourceSelectionColumnProject"), Messages.getMessage("SourceSelectionColumnBranch")});
        // This only starts the asynchronous server lookup; its result reaches the view through the
        // main-thread executor while the dialog is open.
        loadServers();
        view.showDialog();
        // An OK exit with only a server or a project picked still yields null, because the model
        // is not complete.
        if (view.getExitStatus() == DialogExitStatus.OK && model.isComplete()) {
            return model.getSelection();
        }
        return null;
    }

    private static Executor mainThread() {
        return Threading.getThreadingService().getMainThreadExecutorService();
    }

    private void loadServers() {
        view.setLoadingColumn(SourceSelectionDialogModel.SERVER_COLUMN);
        // Without a loader the server column shows the error and nothing loads. loadColumn also
        // returns early in that case, so no row can ever be picked.
        if (loader == null) {
            view.setColumnError(SourceSelectionDialogModel.SERVER_COLUMN, Messages.getMessage("TeamViewControllerNotRunning"));
            return;
        }
        // There is no generation check here: servers are loaded once per showDialog, and no pick
        // can precede them.
        Futures.addCallback(loader.loadServerConnectionsAsync(), new FutureCallback<ImmutableList<RemoteReference>>() {
            @Override
            public void onSuccess(ImmutableList<RemoteReference> servers) {
                showServers(servers);
            }

            @Override
            public void onFailure(@NotNull Throwable t) {
                view.setColumnError(SourceSelectionDialogModel.SERVER_COLUMN, TeamViewPresenter.messageOf(t));
            }
        }, mainThread());
    }

    /** Lists the servers the context accepts in the first column. */
    void showServers(@NotNull List<RemoteReference> servers) {
        // Only servers whose type the context accepts are offered. For example, of three signed-in
        // servers where just one type is accepted, only those of that type appear.
        List<RemoteReference> offered = new ArrayList<>();
        for (RemoteReference server : servers) {
            if (context.accepts(server.getServerType())) {
                offered.add(server);
            }
        }
        // The model gets the filtered list even when it is empty, so model rows and view rows stay
        // aligned.
        model.setServers(offered);
        if (offered.isEmpty()) {
            view.setColumnError(SourceSelectionDialogModel.SERVER_COLUMN, Messages.getMessage("SourceSelectionNoServers"));
            return;
        }
        // Rows are replaced, and false reports no next page: the server column is never paged.
        view.updateColumnData(SourceSelectionDialogModel.SERVER_COLUMN,
                model.getRows(SourceSelectionDialogModel.SERVER_COLUMN).toArray(new String[0]), true, false);
    }

    /** A row was picked: the columns right of it are emptied and the next one is loaded. */
    void onRowSelected(int column, int row) {
        // Out-of-range rows, such as -1 for a cleared selection, change nothing, including the
        // generation.
        if (row < 0 || row >= model.getRows(column).size()) {
            return;
        }
        // Raised before any new load, so pending answers for any column are discarded.
        generation++;
        model.select(column, row);
        // Picking a server clears the project and branch columns; picking a project clears only
        // the branch column.
        for (int i = column + 1; i < SourceSelectionDialogModel.COLUMN_COUNT; i++) {
            view.clearRows(i);
        }
        RemoteReference selection = model.getSelection();
        // The label is emptied while only a server is picked, because that selection names no
        // project.
        view.setSelectedSourceLabel(selection == null || selection.getProject().isEmpty() ? ""
                : SourceSelectionDialogModel.sourceDisplayName(selection));
        view.setOkayButtonEnabled(model.isComplete());
        // A pick in the last column loads nothing and only enables OK if the model is complete.
        if (column + 1 < SourceSelectionDialogModel.COLUMN_COUNT) {
            loadColumn(column + 1, 0);
        }
    }

    /** The end of a column was reached: its next page is loaded. */
    void onNextPageNeeded(int column) {
        // The server column is never paged, and a column whose left neighbour has no picked row
        // has no parent to page.
        if (column > SourceSelectionDialogModel.SERVER_COLUMN && model.getSelectedRow(column - 1) >= 0) {
            loadColumn(column, loadedPages[column] + 1);
        }
    }

    private void loadColumn(int column, int page) {
        // Page 0 follows a fresh pick, so the current selection is its parent; later pages reuse
        // the stored parent.
        RemoteReference parent = page == 0 ? model.getSelection() : columnParents[column];
        if (parent == null || loader == null) {
            return;
        }
        columnParents[column] = parent;
        // Captured now and compared in both callbacks, since the field may have been raised by the
        // time the answer arrives.
        final int loadGeneration = generation;
        view.setLoadingColumn(column);
        ListenableFuture<SourcePage> items = loader.loadSourceItemsAsync(parent, page);
        Futures.addCallback(items, new FutureCallback<SourcePage>() {
            @Override
            public void onSuccess(SourcePage result) {
                if (loadGeneration == generation) {
                    showPage(column, page, result);
                }
            }

            @Override
            public void onFailure(@NotNull Throwable t) {
                if (loadGeneration == generation) {
                    view.setColumnError(column, TeamViewPresenter.messageOf(t));
                }
            }
        }, mainThread());
    }

    /** Puts a loaded page into the column (the first page replaces the rows). */
    void showPage(int column, int page, @NotNull SourcePage result) {
        // Recorded first so the next paging request asks for page + 1 of what is actually shown.
        loadedPages[column] = page;
        model.setRows(column, result.getNames(), page == 0);
        // hasNextPage tells the view whether reaching the end of this column should trigger
        // onNextPageNeeded again.
        view.updateColumnData(column, result.getNames().toArray(new String[0]), page == 0, result.hasNextPage());
    }
}
