/*
 * Runs the sources preference page. The constructor sets up the description, table headers and
 * edit action, then asks the source configuration loader for the signed-in servers. The answer is
 * merged with the configured sources into one row per server and shown on the main thread. Editing
 * a row opens the source-selection dialog limited to that row's server kind and puts the pick into
 * the model. On apply, when the model reports a change, only rows with a project are handed to the
 * loader. The model's row list is what edit, the table and apply all read.
 */
package com.solnotix.core.issues.presenters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.solnotix.controller.RemoteReference;
import com.solnotix.controller.ServerType;
import com.solnotix.core.issues.models.SourceConfigurationModel;
import com.solnotix.core.issues.models.SourceSelectionContextInfo;
import com.solnotix.core.issues.services.SourceConfigurationLoader;
import com.solnotix.core.issues.views.SourcePreferencesView;
import com.solnotix.core.models.exceptions.ApplyException;
import com.solnotix.core.services.DialogService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UrlService;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

/**
 * Presenter of the sources preference page: one row per signed-in server (open-source servers
 * excepted) with the source chosen for it; a row is edited through the source-selection dialog
 * and the choices are stored on apply.
 */
public class SourcePreferencesPresenter {
    private static final CSLogger logger = Logger.getLogger(SourcePreferencesPresenter.class.getName());

    private final ServiceProvider serviceProvider;
    private final SourcePreferencesView view;
    private final SourceConfigurationModel model;
    private final SourceConfigurationLoader loader;

    public SourcePreferencesPresenter(@NotNull ServiceProvider serviceProvider, @NotNull SourcePreferencesView view,
                                      @NotNull SourceConfigurationModel model) {
        this.serviceProvider = serviceProvider;
        this.view = view;
        this.model = model;
        // The loader may be missing; load then shows an empty table and apply does nothing.
        this.loader = serviceProvider.getService(SourceConfigurationLoader.class);
        view.setModel(model);
        view.setupDescriptionPanel(Messages.getMessage("SourcesDescriptionBeforeLink"), Messages.getMessage("SourcesDescriptionLink"),
                Messages.getMessage("SourcesDescriptionAfterLink"), () -> {
                    UrlService urls = serviceProvider.getService(UrlService.class);
                    if (urls != null) {
                        urls.getDocumentationAction();
                    }
                });
        view.setupTableHeaders(new String[] {Messages.getMessage("SourcesColumnServer"), Messages.getMessage("SourcesColumnUrl"),
                Messages.getMessage("SourcesColumnProject"), Messages.getMessage("SourcesColumnBranch")});
        view.setupEditAction(this::edit);
        load();
    }

    private void load() {
        if (loader == null) {
            showRows(List.of());
            return;
        }
        // The callbacks run on the main-thread executor because they update the view.
        Executor mainThread = Threading.getThreadingService().getMainThreadExecutorService();
        Futures.addCallback(loader.loadServerConnectionsAsync(), new FutureCallback<ImmutableList<RemoteReference>>() {
            @Override
            public void onSuccess(ImmutableList<RemoteReference> servers) {
                showRows(rowsFor(servers, loader.getConfiguredSources()));
            }

            @Override
            public void onFailure(@NotNull Throwable t) {
                logger.warn("Cannot read the server sign-ins", t);
                // A failed read still goes through showRows, so the page leaves its loading state
                // with an empty table.
                showRows(List.of());
            }
        }, mainThread);
    }

    private void showRows(@NotNull List<RemoteReference> rows) {
        model.setRows(rows);
        view.updateSources(toTable(rows));
        // Every load path, empty or not, reaches this call, ending the loading state.
        view.doneLoadingSources();
    }

    /**
     * One row per signed-in server that is not an open-source server: its chosen source, or the
     * server alone while none is chosen.
     */
    @NotNull
    public static List<RemoteReference> rowsFor(@NotNull List<RemoteReference> servers, @NotNull List<RemoteReference> configured) {
        List<RemoteReference> rows = new ArrayList<>();
        for (RemoteReference server : servers) {
            // Servers of this type are left out of the table entirely.
            if (server.getServerType() == ServerType.BlackDuckHub) {
                continue;
            }
            RemoteReference row = server;
            // The first configured source with the same server type and exact address wins; for
            // servers A and B with a source configured only for B, the rows are A alone and B's
            // source.
            for (RemoteReference source : configured) {
                if (source.getServerType() == server.getServerType() && source.getServerUrl().equals(server.getServerUrl())) {
                    row = source;
                    break;
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /** The table cells of the rows: server kind, address, project and branch. */
    @NotNull
    public static String[][] toTable(@NotNull List<RemoteReference> rows) {
        String[][] table = new String[rows.size()][];
        for (int i = 0; i < rows.size(); i++) {
            RemoteReference row = rows.get(i);
            // A row without a project shows a placeholder text in the project cell.
            String project = row.getProject().isEmpty() ? Messages.getMessage("SourcesNoSourceChosen") : row.getProject();
            table[i] = new String[] {row.getServerType().toString(), row.getServerUrl(), project, row.getBranch()};
        }
        return table;
    }

    private void edit(int index) {
        List<RemoteReference> rows = model.getRows();
        // An index outside the current rows is ignored.
        if (index < 0 || index >= rows.size()) {
            return;
        }
        RemoteReference row = rows.get(index);
        DialogService dialogs = serviceProvider.getService(DialogService.class);
        if (dialogs == null) {
            return;
        }
        // The dialog starts on the current row and offers only servers of its kind; a null answer
        // leaves the row unchanged.
        RemoteReference picked = dialogs.showSourceSelectionDialog(
                Messages.getMessage("SourceSelectionDialogTitle"), row, new SourceSelectionContextInfo(row.getServerType()));
        if (picked != null) {
            model.setRow(index, picked);
            view.updateSources(toTable(model.getRows()));
        }
    }

    /**
     * Stores the chosen sources when they changed.
     *
     * @throws ApplyException when they cannot be stored
     */
    public void apply() throws ApplyException {
        if (!model.isModified() || loader == null) {
            return;
        }
        List<RemoteReference> chosen = new ArrayList<>();
        for (RemoteReference row : model.getRows()) {
            // Rows that are still just a server, with no project, are not stored as sources.
            if (!row.getProject().isEmpty()) {
                chosen.add(row);
            }
        }
        loader.setConfiguredSources(chosen);
        model.setRows(model.getRows());
    }
}
