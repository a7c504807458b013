/*
 * Exercises the authentication and proxy presenters against the running controller, using views
 * built on the test shell or the real proxy page. Calls that reach the controller return futures,
 * and await pumps UI events until they finish, so widget updates from the reply land before the
 * next check. Settings are read back through SettingsCalls to show what the controller kept.
 * tearDown saves default-URL settings for both server types so the next test starts from defaults.
 * The URLs point at example domains, so sign-in and the connection test are expected to be
 * refused.
 */
package com.solnotix.eclipse.pages;

import static com.solnotix.eclipse.TestUi.waitUntil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.ManualProxy;
import com.solnotix.controller.ProxyInfo;
import com.solnotix.controller.ServerType;
import com.solnotix.controller.services.settings.ServerSettings;
import com.solnotix.core.issues.presenters.ServerAuthenticationPresenterImpl;
import com.solnotix.core.issues.services.ServerAuthenticationModelProvider;
import com.solnotix.core.models.exceptions.ApplyException;
import com.solnotix.core.models.view.AuthenticationModel;
import com.solnotix.core.models.view.ProxyModel;
import com.solnotix.core.scan.view.PreferencesViewPresenter;
import com.solnotix.core.scan.view.ProxyPreferencesViewPresenter;
import com.solnotix.core.scan.view.SettingsCalls;

import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Server and proxy settings: bad input is refused on the page, good input is kept by the
 * controller and read back, and a sign-in or connection test shows the controller's refusal.
 */
class ServerSettingsTest extends PreferenceTestSupport {
    /**
     * Runs after each test, even a failed one.
     */
    @AfterEach
    void tearDown() throws Exception {
        // The two server types the tests change: Coverity Connect by sign-in, Polaris by the token
        // tab.
        for (ServerType type : new ServerType[]{ServerType.CoverityConnect, ServerType.Polaris}) {
            PreferenceTestSupport.await(SettingsCalls.saveServerSettings(serviceProvider,
                    ServerSettings.newBuilder().setServerType(type).setUseDefaultUrl(true).build()));
        }
    }

    @Test
    void signInTabRefusesAMalformedUrlAndShowsTheRefusedSignIn() throws Exception {
        EclipseAuthenticationPreferenceView view = new EclipseAuthenticationPreferenceView(shell, SWT.NONE);
        PreferencesViewPresenter presenter = new PreferencesViewPresenter(serviceProvider, view,
                new AuthenticationModel(LicensedToolsConfig.Type.Coverity));
        // The load finishes before any field is edited, so loaded values cannot replace the test's
        // input.
        PreferenceTestSupport.await(presenter.load());
        EclipseAuthenticationPreferenceView.TestAccessor fields = view.getTestAccessor();

        // Spaces make the text no address at all; sign-in returns false with the validation
        // message.
        fields.getServerUrlField().setText("coverity example com");
        fields.getUserNameField().setText("analyst");
        fields.getSecretField().setText("secret");
        assertFalse(PreferenceTestSupport.await(presenter.signIn()));
        String status = fields.getStatusComposite().getTestAcccessor().getStatusText().getText();
        assertTrue(status.contains("not a valid address"), status);

        fields.getServerUrlField().setText("https://coverity.example.com:8443");
        fields.getSecretField().setText("secret");
        assertFalse(PreferenceTestSupport.await(presenter.signIn()));
        // The status text can change after the future completes, so the test waits for it before
        // asserting.
        waitUntil(() -> fields.getStatusComposite().getTestAcccessor().getStatusText().getText().startsWith("Sign-in failed"), 5);
        assertTrue(fields.getStatusComposite().getTestAcccessor().getStatusText().getText().startsWith("Sign-in failed"));

        // Although sign-in failed, the URL and user name were saved and no credentials were
        // stored.
        ServerSettings saved = PreferenceTestSupport.await(SettingsCalls.getServerSettings(serviceProvider, ServerType.CoverityConnect));
        assertEquals("https://coverity.example.com:8443", saved.getServerUrl());
        assertEquals("analyst", saved.getUserName());
        assertFalse(saved.getCredentialsStored());
    }

    @Test
    void tokenTabAppliesTheUrlAndReportsTheRefusedToken() throws Exception {
        EclipseServerAuthenticationView view = new EclipseServerAuthenticationView(shell, SWT.NONE);
        ServerAuthenticationPresenterImpl presenter = new ServerAuthenticationPresenterImpl(serviceProvider, view,
                ServerAuthenticationModelProvider.getPolarisModel());
        PreferenceTestSupport.await(presenter.load());
        EclipseServerAuthenticationView.TestAccessor fields = view.getTestAccessor();

        // Clearing the default-URL box makes the typed URL the one applied.
        fields.getDefaultUrlCheckBox().setSelection(false);
        // A missing colon after the scheme makes apply throw ApplyException straight away.
        fields.getUrlField().setText("https//platform");
        assertThrows(ApplyException.class, presenter::apply);

        fields.getUrlField().setText("https://platform.example.org");
        presenter.apply();
        ServerSettings saved = PreferenceTestSupport.await(SettingsCalls.getServerSettings(serviceProvider, ServerType.Polaris));
        assertEquals("https://platform.example.org", saved.getServerUrl());
        // Turning off the default URL is stored too.
        assertFalse(saved.getUseDefaultUrl());

        fields.getTokenField().setText("token");
        // The example host refuses the token, so the connection test's future completes with
        // false.
        assertFalse(PreferenceTestSupport.await(presenter.testConnection()));
        waitUntil(() -> fields.getConnectionStatusTextLabel().getText().startsWith("Connection failed"), 5);
        assertTrue(fields.getConnectionStatusTextLabel().getText().startsWith("Connection failed"));
        fields.getTokenField().setText("token");
        // With the token typed again after the failed test, apply throws ApplyException.
        assertThrows(ApplyException.class, presenter::apply);
    }

    @Test
    void proxyPageRefusesAMalformedUrlAndAppliesManualProxies() throws Exception {
        // The real page is opened so that performOk, the dialog's OK path, is tested.
        PreferenceDialog dialog = PreferenceTestSupport.openPage(EclipseProxySettingsPreferencePage.ID);
        try {
            EclipseProxySettingsPreferencePage page = (EclipseProxySettingsPreferencePage) dialog.getSelectedPage();
            ProxyPreferencesViewPresenter presenter = page.getTestAccessor().getPresenter();
            PreferenceTestSupport.await(presenter.load());
            EclipseProxySettingsPreferenceView.TestAccessor fields = page.getTestAccessor().getView().getTestAccessor();

            // Choosing manual mode alone marks the settings updated, before any field is filled
            // in.
            fields.selectMode(ProxyModel.Mode.MANUAL);
            assertTrue(presenter.isConfigUpdated());
            // An address with no scheme makes performOk return false and show the error text.
            fields.getHttpUrlField().setText("proxy.example.com:3128");
            assertFalse(page.performOk());
            assertTrue(fields.getErrorText().contains("not a valid address"), fields.getErrorText());

            fields.getHttpUrlField().setText("http://proxy.example.com:3128");
            fields.getUserNameField().setText("proxy-user");
            fields.getPasswordField().setText("proxy-password");
            // Comma-separated text; the stored list holds the trimmed items, as checked below.
            fields.getNoProxyForField().setText("localhost, *.internal");
            assertTrue(page.performOk());
            // A successful performOk clears the updated flag.
            assertFalse(presenter.isConfigUpdated());
        } finally {
            dialog.close();
        }

        ProxyInfo stored = PreferenceTestSupport.await(SettingsCalls.getProxy(serviceProvider));
        ManualProxy manual = stored.getManualProxy();
        assertEquals("http://proxy.example.com:3128", manual.getHttpUrl());
        assertEquals("proxy-user", manual.getHttpAuthInfo().getUserName());
        // The password comes back as bytes and is compared as UTF-8 text.
        assertEquals("proxy-password", manual.getHttpAuthInfo().getPassword().toStringUtf8());
        assertEquals(List.of("localhost", "*.internal"), manual.getNoProxyForList());

        // A fresh presenter must show the stored mode, URL and list; the list is shown joined with
        // ", ".
        EclipseProxySettingsPreferenceView view = new EclipseProxySettingsPreferenceView(shell, SWT.NONE);
        ProxyPreferencesViewPresenter reopened = new ProxyPreferencesViewPresenter(serviceProvider, view, new ProxyModel());
        PreferenceTestSupport.await(reopened.load());
        assertEquals(ProxyModel.Mode.MANUAL, view.getMode());
        assertEquals("http://proxy.example.com:3128", view.getHttpUrl());
        assertEquals("localhost, *.internal", view.getNoProxyFor());

        // Choosing no proxy and applying leaves the controller with NO_PROXY, which also resets
        // the state for other tests.
        view.getTestAccessor().selectMode(ProxyModel.Mode.NONE);
        assertTrue(reopened.apply());
        assertEquals(ProxyInfo.ProxyCase.NO_PROXY, PreferenceTestSupport.await(SettingsCalls.getProxy(serviceProvider)).getProxyCase());
    }
}
