package com.solnotix.core.issues.views;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.solnotix.core.issues.models.SourceSelectionDialogModel;
import com.solnotix.core.models.view.DialogExitStatus;

/**
 * Dialog picking a source through columns (server, project, branch).
 */
public interface SourceSelectionDialog {
    void setModel(SourceSelectionDialogModel model);

    /** Called with (column, row) when the user picks a row. */
    void setOnTableSelectionChanged(BiConsumer<Integer, Integer> onTableSelectionChanged);

    /** Called with the column whose next page is needed. */
    void setOnNextPageNeeded(Consumer<Integer> onNextPageNeeded);

    /** Opens the dialog; returns when it closes. */
    void showDialog();

    /**
     * Sets the column titles. Column indexes in the other methods refer to these columns in order.
     */
    void updateColumns(String[] columnHeaders);

    void setLoadingColumn(int columnIndex);

    /**
     * With replace the rows take the place of the column's current rows; otherwise they are added.
     * hasNextPage tells whether onNextPageNeeded may ask for more.
     */
    void updateColumnData(int columnIndex, String[] rows, boolean replace, boolean hasNextPage);

    /** Clears the rows of the column. */
    void clearRows(Integer columnIndex);

    void setSelectedSourceLabel(String selectedSource);

    void setOkayButtonEnabled(boolean enabled);

    /**
     * How the dialog was closed; read it after showDialog returns.
     */
    DialogExitStatus getExitStatus();

    /**
     * Shows the message in place of the column's rows.
     */
    void setColumnError(int columnIndex, String message);
}
