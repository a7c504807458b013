/*
 * Checks how EclipseProxyService.convertToProxyInfo turns the IDE's raw proxy settings into a
 * ProxyInfo: proxies switched off give no proxy, system proxies take precedence over manual
 * entries, and otherwise a manual proxy carries URLs, credentials and the bypass list. Each test
 * starts from settings(), which always supplies the same two bypass hosts and a SOCKS entry
 * without credentials, then adds HTTP or HTTPS entries built by proxy(). The service is created
 * before each test from the workbench's ServiceProvider, so the tests need a running workbench.
 */
package com.solnotix.eclipse.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.controller.ManualProxy;
import com.solnotix.controller.ProxyInfo;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.eclipse.utils.EclipseRawProxySettings;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The conversion of the IDE's proxy settings into the controller's form.
 */
class EclipseProxyServiceTest {
    /**
     * Recreated before every test, so no conversion state carries over from one test to the next.
     */
    private EclipseProxyService proxyService;

    @BeforeEach
    void setUp() {
        // Built on the real workbench ServiceProvider rather than a mock;
        // PlatformUI.getWorkbench() only succeeds when the test runs inside a started workbench.
        proxyService = new EclipseProxyService(PlatformUI.getWorkbench().getService(ServiceProvider.class));
    }

    /** Proxy data as the IDE holds it. */
    private static IProxyData proxy(String type, String host, int port, String user, String password) {
        // A read-only stub: every setter and disable() do nothing, so the conversion can only read
        // the values passed in here. Authentication is reported as required exactly when a user id
        // is given, so a null user yields an entry without credentials.
        return new IProxyData() {
            @Override public String getType() { return type; }
            @Override public String getHost() { return host; }
            @Override public void setHost(String h) { }
            @Override public int getPort() { return port; }
            @Override public void setPort(int p) { }
            @Override public String getUserId() { return user; }
            @Override public void setUserid(String u) { }
            @Override public String getPassword() { return password; }
            @Override public void setPassword(String p) { }
            @Override public boolean isRequiresAuthentication() { return user != null; }
            @Override public void disable() { }
        };
    }

    /**
     * HTTP and HTTPS entries stay unset so each test adds only the ones it checks, while the SOCKS
     * entry is always present as the fallback.
     */
    private static EclipseRawProxySettings settings(boolean enabled, boolean system) {
        EclipseRawProxySettings raw = new EclipseRawProxySettings();
        raw.proxiesEnabled = enabled;
        raw.useSystemProxies = system;
        raw.nonProxiedHosts = List.of("localhost", "*.internal");
        raw.socksProxyData = proxy(IProxyData.SOCKS_PROXY_TYPE, "socks.example.com", 1080, null, null);
        return raw;
    }

    @Test
    void proxiesOffMeansNoProxy() {
        // Proxies are off while system proxies are on, so the disabled switch must be consulted
        // before the system switch.
        assertEquals(ProxyInfo.ProxyCase.NO_PROXY, proxyService.convertToProxyInfo(settings(false, true)).getProxyCase());
    }

    @Test
    void systemProxiesWinOverManualSettings() {
        EclipseRawProxySettings raw = settings(true, true);
        // A complete manual HTTP entry is present, yet the expected SYSTEM_PROXY case shows it is
        // ignored once system proxies are chosen.
        raw.httpProxyData = proxy(IProxyData.HTTP_PROXY_TYPE, "proxy.example.com", 8080, null, null);
        assertEquals(ProxyInfo.ProxyCase.SYSTEM_PROXY, proxyService.convertToProxyInfo(raw).getProxyCase());
    }

    @Test
    void manualHttpAndHttpsWithCredentials() {
        EclipseRawProxySettings raw = settings(true, false);
        raw.httpProxyData = proxy(IProxyData.HTTP_PROXY_TYPE, "proxy.example.com", 8080, "alice", "secret");
        raw.httpsProxyData = proxy(IProxyData.HTTPS_PROXY_TYPE, "secure.example.com", 8443, "bob", "hidden");

        ManualProxy manual = proxyService.convertToProxyInfo(raw).getManualProxy();

        assertEquals(List.of("localhost", "*.internal"), manual.getNoProxyForList());
        assertEquals("http://proxy.example.com:8080", manual.getHttpUrl());
        assertEquals("https://secure.example.com:8443", manual.getHttpsUrl());
        assertEquals("alice", manual.getHttpAuthInfo().getUserName());
        // The password is not held as a String; it is decoded here with UTF-8 to compare with the
        // text given.
        assertEquals("secret", manual.getHttpAuthInfo().getPassword().toString(StandardCharsets.UTF_8));
        assertEquals("bob", manual.getHttpsAuthInfo().getUserName());
    }

    @Test
    void socksOnlyWhenNeitherHttpNorHttpsIsSet() {
        // With neither HTTP nor HTTPS set, the SOCKS entry fills both URLs with a socks scheme.
        ManualProxy socksOnly = proxyService.convertToProxyInfo(settings(true, false)).getManualProxy();
        assertEquals("socks://socks.example.com:1080", socksOnly.getHttpUrl());
        assertEquals("socks://socks.example.com:1080", socksOnly.getHttpsUrl());

        EclipseRawProxySettings raw = settings(true, false);
        // An HTTPS entry with port -1 is expected to give an empty HTTPS URL, not a fallback to
        // SOCKS, while the HTTP entry beside it still converts.
        raw.httpsProxyData = proxy(IProxyData.HTTPS_PROXY_TYPE, "secure.example.com", -1, null, null);
        raw.httpProxyData = proxy(IProxyData.HTTP_PROXY_TYPE, "proxy.example.com", 3128, null, null);
        ManualProxy httpOnly = proxyService.convertToProxyInfo(raw).getManualProxy();
        assertEquals("http://proxy.example.com:3128", httpOnly.getHttpUrl());
        assertEquals("", httpOnly.getHttpsUrl());
        // No user id was given, so no HTTP credentials are attached.
        assertFalse(httpOnly.hasHttpAuthInfo());
        // A one-sided manual setup (empty HTTPS URL) still counts as a manual proxy.
        assertTrue(proxyService.convertToProxyInfo(raw).hasManualProxy());
    }
}
