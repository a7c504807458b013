package com.solnotix.eclipse.ui.views;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/**
 * Cell label provider of the dependency tree: draws each row's styled text (from the
 * {@link DependencyTreeCellRenderer}) with its dependency icon.
 */
public class DependencyTreeCellLabelProvider extends DelegatingStyledCellLabelProvider {

    public DependencyTreeCellLabelProvider(DependencyTreeCellRenderer renderer) {
        super(renderer);
    }

    @Override
    public DependencyTreeCellRenderer getStyledStringProvider() {
        // The cast holds because the constructor only passes a DependencyTreeCellRenderer to the
        // superclass as the delegate.
        return (DependencyTreeCellRenderer) super.getStyledStringProvider();
    }

    /**
     * Shows the given styled text in the cell, with the icon of the cell's dependency.
     */
    public void update(ViewerCell cell, StyledString styledText) {
        cell.setText(styledText.getString());
        cell.setStyleRanges(styledText.getStyleRanges());
        cell.setImage(getStyledStringProvider().getImage(cell.getElement()));
    }

    /**
     * Called while a row is erased: drops the native hover highlight, so the row keeps the
     * colours of its styled text (selected or not) while the pointer is over it.
     */
    public void repaintItem(Event event, EclipseDependencyTreeElement element) {
        if (element != null) {
            // Clears only the SWT.HOT bit of event.detail and keeps every other flag. A null
            // element keeps the native hover highlight.
            event.detail &= ~SWT.HOT;
        }
    }
}
