package com.solnotix.eclipse.ui.components;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Base class for the plugin's titled dialogs.
 *
 */
public abstract class EclipseDialog extends Dialog {

	protected String dialogTitle;
	protected Composite dialogComposite;
	
	/**
	 * Creates native Eclipse dialog of the specified title
	 */
	protected EclipseDialog(final String title) {
		// Requires an active workbench window; if there is none, the chained getShell call throws.
		this(title, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	}
	
	/**
	 * Creates native Eclipse dialog of the specified title and with specified parent window
	 */
	protected EclipseDialog(final String title, final Shell shell) {
		super(shell);
		this.dialogTitle = title;
	}
	
	/**
	 * Positions the given shell relative to its parent dialog
	 */
	protected void positionRelativeToParent(final Shell shell) {
		final Shell parentShell = this.getParentShell();
		if (parentShell == null) {
			return;
		}
		final Rectangle parentBounds  = parentShell.getBounds();
		final Rectangle shellBounds = shell.getBounds();
		// Centre the shell within the parent's bounds.
		final int x = parentBounds.x + (parentBounds.width - shellBounds.width) / 2;
		final int y = parentBounds.y + (parentBounds.height - shellBounds.height) / 2;
		shell.setLocation(x, y);
	}
	
}
