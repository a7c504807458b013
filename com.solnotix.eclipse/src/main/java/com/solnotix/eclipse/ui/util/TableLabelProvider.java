package com.solnotix.eclipse.ui.util;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider of a table whose rows are {@code String[]}: each column shows the cell of its
 * index (empty when the row is shorter).
 */
public class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        // Anything other than a String[], or a negative or too-large index, shows as empty instead
        // of throwing.
        if (element instanceof String[] row && columnIndex >= 0 && columnIndex < row.length) {
            // Null cells become empty so the viewer never gets a null label.
            return row[columnIndex] == null ? "" : row[columnIndex];
        }
        return "";
    }
}
