package com.solnotix.eclipse.ui.util;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/**
 * Shows or hides controls that are laid out by GridLayout.
 */
public class ControlUtils {

	/**
	 * Calling this will hide the control entirely AND collapse the space it is consuming 
	 * 
	 * @param control The control to collapse
	 * @param collapsed true to collapse, false to show
	 */
	public static void setControlCollapsed(Control control, boolean collapsed) {
		if (control != null) {
			control.setVisible(!collapsed); // hide/show control
			// Throws ClassCastException unless the layout data is GridData, and
			// NullPointerException if none is set.
			GridData gd = (GridData) control.getLayoutData();
			// The parent is not laid out again here, so the caller must do that for the freed
			// space to close.
			gd.exclude = collapsed; // collapsed/uncollapse space being consumed
		}
	}
}
