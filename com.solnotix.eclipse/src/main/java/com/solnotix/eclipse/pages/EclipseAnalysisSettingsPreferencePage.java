/*
 * Works as a container preference page with no settings of its own; its only content is the
 * analysis settings view of links to the child pages.
 */
package com.solnotix.eclipse.pages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/*
 * Preference Page Container for all the Static/Rapid Analysis related pages.
 */
public class EclipseAnalysisSettingsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    public static final String ID = "com.solnotix.eclipse.pages.EclipseAnalysisSettingsPreferencePage";

    @Override
    public void init(
            final IWorkbench workbench)
    {
    }

    @Override
    protected Control createContents(
            final Composite parent)
    {
        // The page stores nothing, so the Restore Defaults and Apply buttons are removed.
        noDefaultAndApplyButton();

        return new EclipseAnalysisSettingsPreferenceView(parent, SWT.NONE);
    }
}
