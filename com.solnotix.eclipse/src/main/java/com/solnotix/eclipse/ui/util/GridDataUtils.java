package com.solnotix.eclipse.ui.util;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class GridDataUtils {
	
	/**
	 * Widths in pixels. MAX_PROXY_WIDTH_WITH_LABELS is 400 - 170 = 230.
	 */
	public static final int TEXT_INPUT_BOX_LENGTH = 400;
	public static final int INDENT_BASE = 4;
	public static final int MAX_PROXY_WIDTH_WITH_LABELS = TEXT_INPUT_BOX_LENGTH - 170;
	
	/**
	 * Sets visibility and excludes GridData
	 * @param item control to manipulate visibility
	 * @param visible true to make visible, false to hide
	 */
	public static void setVisibility(Control item, boolean visible) {
		// The control must have a parent, because requestLayout is called on it.
		setVisibility(item, visible, item.getParent());
	}
	
	/**
	 * Sets visibility and excludes GridData
	 * @param item control to manipulate visibility
	 * @param visible true to make visible, false to hide
	 */
	public static void setVisibility(Control item, boolean visible, Composite parent) {
		item.setVisible(visible);
		excludeFromGridData(item, !visible, parent);		
	}
	
	/**
	 * Excludes item from layout manipulation
	 * @param item control to toggle whether gridData is manipulated
	 * @param exclude true to exclude item from being manipulated
	 */
	public static void excludeFromGridData(Control item, boolean exclude, Composite parent) {
		// The layout data must already be GridData. It is cast here, not created.
		GridData gd = (GridData) item.getLayoutData();
		gd.exclude = exclude;
		item.setLayoutData(gd);		
		// Without this, the change to exclude takes effect only at the next layout.
		parent.requestLayout();
	}
}
