/*
 * Preferences page that hosts the general settings view and connects its telemetry section to a
 * presenter, with no Restore Defaults or Apply buttons.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.core.models.view.Model;
import com.solnotix.core.scan.view.TelemetryPreferencesViewPresenter;
import com.solnotix.eclipse.EclipseIDE;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EclipseGeneralPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    public static final String ID = "com.solnotix.eclipse.pages.EclipseGeneralPreferencePage";

    @Override
    public void init(IWorkbench iWorkbench) {
    }

    @Override
    protected Control createContents(Composite parent) {
        // Runs inside createContents, before JFace adds the page buttons, so Restore Defaults and
        // Apply are left out.
        noDefaultAndApplyButton();

        EclipseGeneralPreferenceView preferenceView = new EclipseGeneralPreferenceView(parent, SWT.NONE);

        // The presenter gets an empty Model and is not stored; the page keeps no reference to it
        // after wiring.
        new TelemetryPreferencesViewPresenter(EclipseIDE.getServiceProvider(),
                                              preferenceView.getTelemetrySettingsSection(),
                                              new Model() {});

        return preferenceView;
    }

}
