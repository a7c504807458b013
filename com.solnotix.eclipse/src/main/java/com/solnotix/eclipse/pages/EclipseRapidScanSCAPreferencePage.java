/*
 * Preferences page for Rapid Scan SCA settings. Each time the page contents are built, it creates
 * its view and a presenter for it, backed by a new RapidScanSCAModel. Both are kept in
 * package-private fields so the test accessor can read or replace them.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.core.models.view.RapidScanSCAModel;
import com.solnotix.core.scan.view.RapidScanSCAPreferencesViewPresenter;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.eclipse.EclipseIDE;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Defines the Preference page for Rapid Scan SCA
 */
public class EclipseRapidScanSCAPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    public static final String ID = "com.solnotix.eclipse.pages.EclipseRapidScanSCAPreferencePage";

    EclipseRapidScanSCAPreferenceView view;
    RapidScanSCAPreferencesViewPresenter presenter;

    public EclipseRapidScanSCAPreferencePage() {
        // Called in the constructor, before createContents ever runs, so the page never shows
        // Restore Defaults or Apply buttons.
        noDefaultAndApplyButton();
    }

    @Override
    public void init(IWorkbench iWorkbench) {
    }

    @Override
    protected Control createContents(Composite parent) {
        view = new EclipseRapidScanSCAPreferenceView(parent, SWT.NONE);
        ServiceProvider provider = EclipseIDE.getServiceProvider();
        // Overwrites any view and presenter set earlier, including ones injected through
        // setViewAndPresenter.
        presenter = new RapidScanSCAPreferencesViewPresenter(provider, view, new RapidScanSCAModel());
        return view;
    }

    // TestAccessor to send and retrieve objects between test class and EclipseRapidScanSCAPreferencePage
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        public EclipseRapidScanSCAPreferenceView getView() {
            return view;
        }

        public RapidScanSCAPreferencesViewPresenter getPresenter() {
            return presenter;
        }

        /**
         * Replaces both fields together; a later createContents call replaces them again with
         * fresh instances.
         */
        public void setViewAndPresenter(EclipseRapidScanSCAPreferenceView rapidScanSCAPreferenceView,
                                        RapidScanSCAPreferencesViewPresenter scaPreferencesViewPresenter) {
            view = rapidScanSCAPreferenceView;
            presenter = scaPreferencesViewPresenter;
        }
    }
}
