/*
 * Preferences page that shows the parent view of links to the child pages, without Restore
 * Defaults or Apply buttons.
 */
package com.solnotix.eclipse.pages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EclipseParentPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    public static final String ID = "com.solnotix.eclipse.pages.EclipseParentPreference";

    @Override
    public void init(IWorkbench iWorkbench) {
    }

    @Override
    protected Control createContents(Composite parent) {
        // Runs before JFace adds the page buttons, so none of them are shown.
        noDefaultAndApplyButton();

        return new EclipseParentPreferenceView(parent, SWT.NONE);
    }

}
