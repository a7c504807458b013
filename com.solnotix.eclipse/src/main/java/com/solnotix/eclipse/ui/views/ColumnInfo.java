/*
 * Base for issue-table column definitions: adds per-element text, tooltip, optional image and
 * color, and a fixed truncation side to the header key and width percentage kept by
 * IssuesColumnState.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.models.view.IssuesColumnState;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public abstract class ColumnInfo extends IssuesColumnState {
    private final ColumnTruncationStyle truncationStyle;

    public ColumnInfo(String columnHeaderKey, int columnWidthPercentage) {
        super(columnHeaderKey, columnWidthPercentage);
        // Columns built without a style truncate on the right.
        this.truncationStyle = ColumnTruncationStyle.RIGHT;
    }

    public ColumnInfo(String columnHeaderKey, int columnWidthPercentage, ColumnTruncationStyle truncationStyle) {
        super(columnHeaderKey, columnWidthPercentage);
        this.truncationStyle = truncationStyle;
    }

    public abstract String getColumnText(Object element);

    /**
     * Null by default, meaning the cell shows no image; subclasses override as needed.
     */
    public Image getImage(Object element) {
        return null;
    }

    public abstract String getToolTipText(Object element);

    public Color getForeground(Object element) {
        return null;
    }

    public ColumnTruncationStyle geTableTruncationStyle() {
        return truncationStyle;
    }
}
