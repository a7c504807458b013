/*
 * Reads the IDE's network proxy configuration and turns it into the controller's ProxyInfo
 * message. getRawProxyFromIde takes a snapshot of Eclipse's proxy service and the non-proxied host
 * preference as an EclipseRawProxySettings, which is the input convertToProxyInfo expects. The
 * conversion picks exactly one of three modes: no proxy, system proxy, or a manual proxy built
 * from the HTTP, HTTPS and SOCKS entries.
 */
package com.solnotix.eclipse.services;

import com.solnotix.controller.ManualProxy;
import com.solnotix.controller.NoProxy;
import com.solnotix.controller.ProxyInfo;
import com.solnotix.controller.SystemProxy;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProxyService;
import com.solnotix.eclipse.utils.EclipseRawProxySettings;
import com.solnotix.eclipse.utils.ProxyUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.jetbrains.annotations.NotNull;

import vendor.com.google.protobuf.ByteString;

/**
 * Eclipse implementation of ProxyService.
 */
public class EclipseProxyService extends AbstractProxyService<EclipseRawProxySettings> {
    /**
     * Constructor.
     *
     * @param serviceProvider the service provider
     */
    public EclipseProxyService(@NotNull final ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public EclipseRawProxySettings getRawProxyFromIde() {
        IProxyService proxyService = ProxyUtil.getIProxyService();
        EclipseRawProxySettings rawProxySettings = new EclipseRawProxySettings();

        rawProxySettings.proxiesEnabled = proxyService.isProxiesEnabled();

        // System proxies count only when the platform reports some and the user has enabled them;
        // if either is false, the manual entries apply.
        rawProxySettings.useSystemProxies = proxyService.hasSystemProxies() && proxyService.isSystemProxiesEnabled();

        rawProxySettings.nonProxiedHosts = Arrays.asList(ConfigurationScope.INSTANCE.getNode("org.eclipse.core.net").get("nonProxiedHosts", "").split("\\|"));
        // Splitting an empty string gives a list with one empty element, so an unset preference is
        // replaced by an empty list rather than one blank host.
        if (rawProxySettings.nonProxiedHosts.size() == 1 && rawProxySettings.nonProxiedHosts.get(0).isEmpty()) {
            rawProxySettings.nonProxiedHosts = new ArrayList<>();
        }

        // An entry may be null when none of that type exists; convertToProxyInfo checks for null
        // before reading any entry.
        rawProxySettings.httpProxyData = proxyService.getProxyData(IProxyData.HTTP_PROXY_TYPE);
        rawProxySettings.httpsProxyData = proxyService.getProxyData(IProxyData.HTTPS_PROXY_TYPE);
        rawProxySettings.socksProxyData = proxyService.getProxyData(IProxyData.SOCKS_PROXY_TYPE);

        return rawProxySettings;
    }

    /**
     * Converts the raw proxy settings values to the data structure used by the SolnoTix Controller.
     *
     * @return the proxy information
     */
    @Override
    public ProxyInfo convertToProxyInfo(final EclipseRawProxySettings rawProxyInfo) {
        ProxyInfo.Builder builder = ProxyInfo.newBuilder();
        // With proxies disabled, the result is NoProxy and every other field is ignored.
        if (rawProxyInfo.proxiesEnabled) {
            // System mode takes precedence, so the manual entries and exclusions are not copied in
            // this case.
            if (rawProxyInfo.useSystemProxies) {
                builder.setSystemProxy(SystemProxy.newBuilder());
            } else {
                ManualProxy.Builder manualBuilder = ManualProxy.newBuilder();
                // Exclusions are copied before any URL is set, and they stay even if no entry
                // below qualifies.
                manualBuilder.addAllNoProxyFor(rawProxyInfo.nonProxiedHosts);

                // Records whether an HTTP or HTTPS entry was usable; this flag alone decides
                // whether SOCKS is tried.
                boolean atLeastOneSupportedProxyConfigured = false;
                IProxyData httpProxy = rawProxyInfo.httpProxyData;
                if (httpProxy != null && httpProxy.getHost() != null && httpProxy.getPort() != -1) {
                    // Eclipse only returns the proxy URL and authentication information. Set the protocol to http and use that.
                    manualBuilder.setHttpUrl(String.format("http://%s:%d", httpProxy.getHost(), httpProxy.getPort()));
                    atLeastOneSupportedProxyConfigured = true;

                    // Credentials are attached only when the entry requires them, and the password
                    // is stored as its UTF-8 bytes.
                    if (httpProxy.isRequiresAuthentication()) {
                        manualBuilder.setHttpAuthInfo(ManualProxy.AuthInfo.newBuilder()
                                .setUserName(httpProxy.getUserId())
                                .setPassword(ByteString.copyFrom(httpProxy.getPassword().getBytes(StandardCharsets.UTF_8))));
                    }
                }

                IProxyData httpsProxy = rawProxyInfo.httpsProxyData;
                // Follows the same rules as HTTP, but uses the https scheme and the HTTPS auth
                // field.
                if (httpsProxy != null && httpsProxy.getHost() != null && httpsProxy.getPort() != -1) {
                    // Eclipse only returns the proxy URL and authentication information. Set the protocol to https and use that
                    manualBuilder.setHttpsUrl(String.format("https://%s:%d", httpsProxy.getHost(), httpsProxy.getPort()));
                    atLeastOneSupportedProxyConfigured = true;
                    if (httpsProxy.isRequiresAuthentication()) {
                        manualBuilder.setHttpsAuthInfo(ManualProxy.AuthInfo.newBuilder()
                                .setUserName(httpsProxy.getUserId())
                                .setPassword(ByteString.copyFrom(httpsProxy.getPassword().getBytes(StandardCharsets.UTF_8))));
                    }
                }

                IProxyData socksProxy = rawProxyInfo.socksProxyData;
                if (!atLeastOneSupportedProxyConfigured && socksProxy != null && socksProxy.getHost() != null && socksProxy.getPort() != -1) {
                    // If HTTP/HTTPS are not enabled in the IDE, but SOCKS is, then set the protocol on the URLs to "socks" and apply to http and https
                    manualBuilder.setHttpUrl(String.format("socks://%s:%d", socksProxy.getHost(), socksProxy.getPort()));
                    manualBuilder.setHttpsUrl(String.format("socks://%s:%d", socksProxy.getHost(), socksProxy.getPort()));
                }

                // The manual proxy is set even when no entry qualified, in which case it carries
                // only the exclusion list.
                builder.setManualProxy(manualBuilder);
            }
        } else {
            builder.setNoProxy(NoProxy.newBuilder());
        }

        return builder.build();
    }
}
