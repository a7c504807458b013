package com.solnotix.eclipse.ui.components;

import com.solnotix.eclipse.ui.util.TextUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/** 
 * A render-only widget, capable of displaying a string and styling the
 * borders around it.
 *
 * The styles supported by this widget are:
 * <dl>
 * <dt><b>Style</b></dt>
 * <dd>SWT.NONE, SWT.LEFT (default), SWT.CENTER, SWT.RIGHT</dd>
 * <dt><b>Events</b></dt>
 * <dd>(none)</dd>
 * </dl>
 *
 */
public class BorderLabel extends Canvas {
	/**
	 * All spacing fields default to 1 px. Margins sit outside the border and padding sits inside
	 * it.
	 */
	private int borderThickness = 1;
	private int marginLeft = 1;
	private int marginTop = 1;
	private int marginRight = 1;
	private int marginBottom = 1;
	private int paddingLeft = 1;
	private int paddingTop = 1;
	private int paddingRight = 1;
	private int paddingBottom = 1;
	
	private String text;
	private int style;
	
	public BorderLabel(final Composite parent, final int style) {
		super(parent, style);
		this.style = style;
		this.text = "";
		this.addPaintListener(e -> BorderLabel.this.paintControl(e));
	}
	
	public BorderLabel(final Composite parent, final int style, final String text) {
		super(parent, style);
		this.style = style;
		this.text = text;
		this.addPaintListener(e -> BorderLabel.this.paintControl(e));
	}
	
	private void paintControl(final PaintEvent e) {
		final GC gc = e.gc;
		
		// Draw background
		final Point size = this.getSize();
		// Fills with the GC's current background so old text and border pixels are cleared on each
		// paint.
		gc.fillRectangle(0, 0, size.x, size.y);
		
		// Draw border. Lines (pens) are drawn on the boundary, so they are half-in
		// half-out of the drawing region they affect. In order to accommodate for an
		// odd value border that should only be 1 px bigger on one side, an additional
		// calculation needs to be done.
		gc.setLineWidth(this.borderThickness);
		int borderWidth = size.x - this.marginLeft - this.marginRight;
		int borderHeight = size.y - this.marginTop - this.marginBottom;
		// An odd width puts the extra pixel outside the rectangle, so it is shrunk by 1. For
		// example, on a 20 px wide control with margins of 1 and thickness 1, the width is 18 - 1
		// = 17.
		if (borderThickness >= 0 && borderThickness % 2 == 1) {
			borderWidth -= 1;
			borderHeight -= 1;
		}
		gc.drawRectangle(this.marginLeft, this.marginTop, borderWidth, borderHeight);
				
		// Draw text
		// If margins+paddings are too large for the space available, text will not be visible.
		final int availableWidth = size.x - this.marginLeft - this.paddingLeft - this.paddingRight - this.marginRight;
		final int availableHeight = size.y - this.marginTop - this.paddingTop - this.paddingBottom - this.marginBottom;
		// The text is truncated to fit the space between the paddings; this can be negative when
		// the control is too small.
		final String trimmedString = TextUtils.rightTruncateString(text, gc, availableWidth);
		final Point textExtent = gc.textExtent(trimmedString);
		
		// Center vertically by default by setting Y position to top of available area,
		// then bumping it down by half of the difference between available and actual text height
		int textStartX = this.marginLeft + this.paddingLeft;
		// When the text is taller than the space available, the offset goes negative and the text
		// is shifted up.
		int textStartY = this.marginTop + this.paddingTop + (availableHeight - textExtent.y) / 2;
		if ((this.style & SWT.CENTER) != 0) {
			// CENTER is checked first, so CENTER wins if both CENTER and RIGHT are set.
			textStartX = textStartX + (availableWidth - textExtent.x) / 2;
		} else if ((this.style & SWT.RIGHT) != 0) {
			textStartX = textStartX + availableWidth - textExtent.x;
		} // Otherwise, default to LEFT (no adjustment)
		gc.drawText(trimmedString, textStartX, textStartY, true);
	}
	
	@Override
	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		// Measures the full, untruncated text, so the preferred width never includes an ellipsis.
		final GC gc = new GC(this);
		final Point textExtent = gc.textExtent(this.text);
		gc.dispose();
		
		final int preferredWidth = textExtent.x + this.marginLeft + this.paddingLeft + this.paddingRight + this.marginRight;
		final int preferredHeight = textExtent.y + this.marginTop + this.paddingTop + this.paddingBottom + this.marginBottom;
		
		int width = preferredWidth;
		int height = preferredHeight;
		// Hints can only shrink the preferred size, never grow it.
		if (wHint != SWT.DEFAULT && wHint < preferredWidth) {
			width = wHint;
		}
		if (hHint != SWT.DEFAULT && hHint < preferredHeight) {
			height = hHint;
		}
		
		final Point size = new Point(width, height);
		gc.dispose();
		return size;
	}

	/**
	 * Redraws at once; the layout is not redone, so a parent keeps its earlier computed size.
	 */
	public void setBorderThickness(final int thickness) {
		// Negative values are clamped to zero; other values are used as given.
		if (thickness < 0) {
			this.borderThickness = 0;
		} else {
			this.borderThickness = thickness;
		}
		this.redraw();
	}
	
	public int getBorderThickness() {
		return this.borderThickness;
	}
	
	public void setMargin(final int left, final int top, final int right, final int bottom) {
		this.marginLeft = left;
		this.marginTop = top;
		this.marginRight = right;
		this.marginBottom = bottom;
		this.redraw();
	}
	
	public void setPadding(final int left, final int top, final int right, final int bottom) {
		this.paddingLeft = left;
		this.paddingTop = top;
		this.paddingRight = right;
		this.paddingBottom = bottom;
		this.redraw();
	}
	
	/**
	 * Only repaints; the preferred size from computeSize is not recomputed until a layout asks for
	 * it.
	 */
	public void setText(final String newText) {
		this.text = newText;
		this.redraw(); // Repaint with the new text
	}
	
	public String getText(){
		return this.text;
	}
	
}
