/*
 * Preference page whose whole content is an EclipseServerSettingsPreferenceView of links; init
 * does no workbench setup.
 */
package com.solnotix.eclipse.pages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EclipseServerSettingsPreferencePage extends PreferencePage
    implements IWorkbenchPreferencePage {

    public static final String ID = "com.solnotix.eclipse.pages.EclipseServerSettingsPreferencePage";

    @Override
    protected Control createContents(final Composite parent) {
        // Called while the contents are built, so the page appears without the Restore Defaults
        // and Apply buttons.
        noDefaultAndApplyButton();
        return new EclipseServerSettingsPreferenceView(parent, SWT.NONE);
    }

    @Override
    public void init(IWorkbench workbench) {
    }
}
