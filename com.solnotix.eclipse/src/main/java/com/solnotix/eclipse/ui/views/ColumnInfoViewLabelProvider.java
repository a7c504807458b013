/*
 * Fills each table cell from one ColumnInfo, taking text, image, foreground and tooltip from it.
 * For columns that truncate on the left, it measures the text with a GC and shortens it from the
 * left when it is wider than the column less its margins.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.utils.PluginUtils;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ColumnInfoViewLabelProvider extends StyledCellLabelProvider {
    ColumnInfo column;

    public static final String SPINNER_KEY = "Spinner Key";
    public static final String EDITOR_KEY = "Editor Key";
    public static final String RETRY_CANCEL_IMAGE_KEY = "Retry Cancel Key";
    /**
     * Subtracted on both sides: a 200-pixel column leaves 190 pixels for text.
     */
    public static final int CELL_TEXT_MARGIN = 5;

    public ColumnInfoViewLabelProvider(ColumnInfo column) {
        super();
        this.column = column;
    }

    @Override
    public void update(ViewerCell cell) {
        Object element = cell.getElement();
        // The casts assume a table viewer; a cell from another item type would throw
        // ClassCastException.
        TableItem item = (TableItem) cell.getItem();
        Table table = item.getParent();

        // Shorten text from the left when the column's truncation style asks for it.
        String text = column.getColumnText(element);
        if (text != null && getColumnTruncationStyle() == ColumnTruncationStyle.LEFT) {
            // A new GC is made per update; it is disposed only after shortening because the width
            // lambda still measures with it.
            GC gc = new GC(cell.getControl());
            TableColumn tCol = (table.getColumn(cell.getColumnIndex()));
            int columnWidth = tCol.getWidth() - CELL_TEXT_MARGIN * 2; // Cell margin pixel on each side
            // Text of three characters or fewer is never shortened, even when it overflows.
            if (text.length() > 3 && gc.textExtent(text).x > columnWidth) {
                text = PluginUtils.leftDotShortenString(text, columnWidth,
                        string -> gc.textExtent(string).x);
            }
            gc.dispose();
        }
        cell.setText(text);

        cell.setImage(column.getImage(element));

        cell.setForeground(column.getForeground(element));
    }

    @Override
    public String getToolTipText(Object element) {
        return column.getToolTipText(element);
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
        // Returning false means no property change alone causes a cell to be relabeled.
        return false;
    }

    public ColumnTruncationStyle getColumnTruncationStyle() {
        return column.geTableTruncationStyle();
    }
}
