/*
 * Registers the rapid static scan settings as a workbench preference page. createContents builds
 * the view first, then hands it to a presenter together with the IDE service provider and a fresh
 * model. performOk asks the presenter to apply changes only when it reports modifications, and
 * always allows the dialog to close.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.core.models.view.RapidScanStaticLocalBinaryModel;
import com.solnotix.core.scan.view.RapidScanStaticPreferencesViewPresenter;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.eclipse.EclipseIDE;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EclipseRapidScanStaticPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    public static final String ID = "com.solnotix.eclipse.pages.EclipseRapidScanStaticPreferencePage";

    EclipseRapidScanStaticPreferenceView view;
    RapidScanStaticPreferencesViewPresenter presenter;

    public EclipseRapidScanStaticPreferencePage() {
        // JFace requires noDefaultAndApplyButton before the page's controls exist, so it is called
        // in the constructor; the page shows no Restore Defaults or Apply buttons.
        this.noDefaultAndApplyButton();
    }

    public void init(IWorkbench workbench) { }

    @Override
    protected Control createContents(Composite parent) {
        view = new EclipseRapidScanStaticPreferenceView(parent, SWT.NONE);
        ServiceProvider provider = EclipseIDE.getServiceProvider();
        // The presenter is created only after the view is fully built, so it receives a view whose
        // widgets already exist.
        presenter = new RapidScanStaticPreferencesViewPresenter(provider, view, new RapidScanStaticLocalBinaryModel());
        return view;
    }

    @Override
    public boolean performOk() {
        // Skipping apply when nothing changed avoids redundant work on OK; returning true lets the
        // preference dialog close either way.
        if (presenter.isModified()) {
            presenter.apply();
        }
        return true;
    }

    public class TestAccessor {
        public EclipseRapidScanStaticPreferenceView getView() {
            return view;
        }

        public RapidScanStaticPreferencesViewPresenter getPresenter() {
            return presenter;
        }

        /**
         * Replaces both the view and the presenter, so performOk then acts on the substitutes
         * instead of those built by createContents.
         */
        public void setViewAndPresenter(EclipseRapidScanStaticPreferenceView scanEnginesView, RapidScanStaticPreferencesViewPresenter scanEnginesPresenter) {
            EclipseRapidScanStaticPreferencePage.this.view = scanEnginesView;
            EclipseRapidScanStaticPreferencePage.this.presenter = scanEnginesPresenter;
        }
    }

    public TestAccessor getTestAccessor() {
        return new EclipseRapidScanStaticPreferencePage.TestAccessor();
    }
}
