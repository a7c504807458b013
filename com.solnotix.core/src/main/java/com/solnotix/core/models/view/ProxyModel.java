package com.solnotix.core.models.view;

import com.solnotix.controller.ProxyInfo;

import org.jetbrains.annotations.NotNull;

/**
 * Model of the proxy preference page: the proxy settings the controller holds.
 */
public class ProxyModel implements Model {
    /** How the controller connects. */
    public enum Mode {
        /** Direct connection. */
        NONE,
        /** The operating system's proxy settings. */
        SYSTEM,
        /** Proxies given on the page. */
        MANUAL
    }

    /**
     * Starts from the default instance, so this is never null and reads as NONE until it is set.
     */
    private ProxyInfo proxyInfo = ProxyInfo.getDefaultInstance();

    /** The settings as last read from or applied to the controller. */
    @NotNull
    public ProxyInfo getProxyInfo() {
        return proxyInfo;
    }

    public void setProxyInfo(@NotNull ProxyInfo proxyInfo) {
        this.proxyInfo = proxyInfo;
    }

    /** The mode of the settings; unset settings count as a direct connection. */
    @NotNull
    public Mode getMode() {
        // Every case other than the two below maps to NONE. That includes the unset case and any
        // case added to ProxyInfo later.
        switch (proxyInfo.getProxyCase()) {
            case SYSTEM_PROXY:
                return Mode.SYSTEM;
            case MANUAL_PROXY:
                return Mode.MANUAL;
            default:
                return Mode.NONE;
        }
    }
}
