package com.solnotix.eclipse.pages;

import com.solnotix.core.models.view.ProxyModel;
import com.solnotix.core.scan.view.ProxyPreferencesViewPresenter;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.eclipse.EclipseIDE;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Defines the Eclipse PREFERENCES\PROXY page
 */
public class EclipseProxySettingsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    public static final String ID = "com.solnotix.eclipse.pages.EclipseProxySettingsPreferencePage";

    private EclipseProxySettingsPreferenceView view;
    private ProxyPreferencesViewPresenter proxyPresenter;

    /**
     * Constructs the Eclipse PREFERENCES\PROXY page UI.
     */
    @Override
    protected Control createContents(Composite parent) {
        view = new EclipseProxySettingsPreferenceView(parent, SWT.NONE);
        ServiceProvider provider = EclipseIDE.getServiceProvider();
        proxyPresenter = new ProxyPreferencesViewPresenter(provider, view, new ProxyModel());
        return view;
    }

    @Override
    public void init(IWorkbench workbench) {
        // Only Restore Defaults is removed; Apply stays because this page stores proxy settings.
        noDefaultButton();
    }

    /**
     * Called when the "Apply and Close" button is pressed.
     *
     * @return the result of applying the proxy settings via the presenter. Will return true if the config
     * was never updated.
     */
    @Override
    public boolean performOk() {
        //If something is changed, apply the change to the backend
        if(proxyPresenter.isConfigUpdated()) {
            // A false result from apply keeps the preference dialog open.
            return proxyPresenter.apply();
        }
        return true;
    }

    /**
     * Called when the "Apply" button is pressed. Same behavior as performOk()
     */
    @Override
    public void performApply() {
        // The result of apply is ignored here; Apply never blocks, unlike performOk.
        if (proxyPresenter.isConfigUpdated()) {
            proxyPresenter.apply();
        }
    }

    // TestAccessor to send and retrieve objects between test class and EclipseProxySettingsPreferencePage
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        public EclipseProxySettingsPreferenceView getView() {
            return view;
        }

        public ProxyPreferencesViewPresenter getPresenter() {
            return proxyPresenter;
        }
    }
}
