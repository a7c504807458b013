package com.solnotix.eclipse.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Lays out the first child of a composite at the composite's own width, so wrapping content
 * wraps at the width it is given instead of asking for more (for example inside a
 * ScrolledComposite that expands horizontally). The child's height is what it needs at that width.
 */
public class RestrictedWidthLayout extends Layout {

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        final Control child = getChild(composite);
        if (child == null) {
            // With no child, explicit hints are echoed back and an unspecified dimension reports
            // 0, so an empty composite asks for no space.
            return new Point(wHint == SWT.DEFAULT ? 0 : wHint, hHint == SWT.DEFAULT ? 0 : hHint);
        }
        int width = wHint;
        if (width == SWT.DEFAULT) {
            // Before the composite has a size, the child's preferred width is the only measure.
            final int currentWidth = composite.getClientArea().width;
            width = currentWidth > 0 ? currentWidth : child.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache).x;
        }
        final int height = hHint == SWT.DEFAULT ? child.computeSize(width, SWT.DEFAULT, flushCache).y : hHint;
        return new Point(width, height);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        final Control child = getChild(composite);
        if (child == null) {
            return;
        }
        final Rectangle area = composite.getClientArea();
        // Height is measured at the client width, so a wrapping child is as tall as its wrapped
        // content needs and may extend below the client area rather than being clipped to it.
        final int height = child.computeSize(area.width, SWT.DEFAULT, flushCache).y;
        child.setBounds(area.x, area.y, area.width, height);
    }

    private static Control getChild(Composite composite) {
        final Control[] children = composite.getChildren();
        // Only the first child is laid out; any further children keep whatever bounds they already
        // had.
        return children.length == 0 ? null : children[0];
    }
}
