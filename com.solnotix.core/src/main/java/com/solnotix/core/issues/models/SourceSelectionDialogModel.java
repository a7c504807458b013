package com.solnotix.core.issues.models;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.solnotix.controller.RemoteReference;

/**
 * State of the source-selection dialog: the servers offered, and the rows the user picked in the
 * columns (server, project, branch). Picking a row drops the picks of the columns right of it.
 */
public class SourceSelectionDialogModel {
    /** Columns of the dialog: server, project, branch. */
    public static final int SERVER_COLUMN = 0;
    public static final int PROJECT_COLUMN = 1;
    public static final int BRANCH_COLUMN = 2;
    public static final int COLUMN_COUNT = 3;

    private final RemoteReference initialSource;
    private final List<RemoteReference> servers = new ArrayList<>();
    private final List<List<String>> columnRows = new ArrayList<>();
    /**
     * Holds one picked row per column. -1 means nothing is picked in that column.
     */
    private final int[] selectedRows = new int[COLUMN_COUNT];

    public SourceSelectionDialogModel(@Nullable RemoteReference initialSource) {
        this.initialSource = initialSource;
        // Every column starts with an empty row list and no pick, so getRows and getSelectedRow
        // work before any data arrives.
        for (int i = 0; i < COLUMN_COUNT; i++) {
            columnRows.add(new ArrayList<>());
            selectedRows[i] = -1;
        }
    }

    /** The source that was configured when the dialog opened, or null. */
    @Nullable
    public RemoteReference getInitialSource() {
        return initialSource;
    }

    /** Sets the servers offered in the first column. */
    public void setServers(@NotNull List<RemoteReference> serverList) {
        servers.clear();
        // Servers and server-column rows share indexes: row i names servers.get(i), and
        // getSelection relies on that.
        servers.addAll(serverList);
        List<String> names = new ArrayList<>();
        for (RemoteReference server : serverList) {
            names.add(serverDisplayName(server));
        }
        setRows(SERVER_COLUMN, names, true);
    }

    /** Adds (or with {@code replace}, sets) the rows of a column. */
    public void setRows(int column, @NotNull List<String> rows, boolean replace) {
        // Without replace the rows are appended, as for a further page of names.
        if (replace) {
            columnRows.get(column).clear();
        }
        columnRows.get(column).addAll(rows);
    }

    @NotNull
    public List<String> getRows(int column) {
        return List.copyOf(columnRows.get(column));
    }

    /**
     * Records a pick and drops the picks and rows of every column right of it.
     */
    public void select(int column, int row) {
        // Clearing the columns to the right forces them to be reloaded for the new parent. For
        // example, picking a server empties the project and branch columns.
        selectedRows[column] = row;
        for (int i = column + 1; i < COLUMN_COUNT; i++) {
            selectedRows[i] = -1;
            columnRows.get(i).clear();
        }
    }

    public int getSelectedRow(int column) {
        return selectedRows[column];
    }

    /** Whether a branch is picked, which makes the selection a complete source. */
    public boolean isComplete() {
        // Only the branch pick is checked here.
        return selectedRows[BRANCH_COLUMN] >= 0;
    }

    /**
     * The reference made of the picks so far (server only, server and project, or all three), or
     * null while no server is picked.
     */
    @Nullable
    public RemoteReference getSelection() {
        int serverRow = selectedRows[SERVER_COLUMN];
        if (serverRow < 0 || serverRow >= servers.size()) {
            return null;
        }
        // Starts from the server alone, so any project or branch carried by the server reference
        // is dropped.
        RemoteReference.Builder builder = servers.get(serverRow).toBuilder().clearProject().clearBranch();
        int projectRow = selectedRows[PROJECT_COLUMN];
        if (projectRow >= 0) {
            // A branch is read only under a picked project. A branch pick without a project pick
            // is left out.
            builder.setProject(columnRows.get(PROJECT_COLUMN).get(projectRow));
            int branchRow = selectedRows[BRANCH_COLUMN];
            if (branchRow >= 0) {
                builder.setBranch(columnRows.get(BRANCH_COLUMN).get(branchRow));
            }
        }
        return builder.build();
    }

    /** "Server type (url)" as shown in the first column. */
    @NotNull
    public static String serverDisplayName(@NotNull RemoteReference server) {
        // The server kind's text, then the url in parentheses. For example, kind K at url u gives
        // "K (u)".
        return server.getServerType() + " (" + server.getServerUrl() + ")";
    }

    /** "project / branch" as shown for a picked source. */
    @NotNull
    public static String sourceDisplayName(@NotNull RemoteReference source) {
        // Without a branch only the project is shown, so "p" appears rather than "p / ".
        if (source.getBranch().isEmpty()) {
            return source.getProject();
        }
        return source.getProject() + " / " + source.getBranch();
    }
}
