package com.solnotix.core.services;

import com.solnotix.controller.ServerType;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the plug-in's preference pages.
 */
public interface OpenPreferencePageService {
    /**
     * The preference pages that can be opened.
     */
    enum PreferencePageEnum {
        /**
         * Callers pick a page by constant. The authentication page for a specific server type
         * opens through openAuthenticationPreferencePage instead.
         */
        AUTHENTICATION_PAGE,
        PROXY_CONFIGURATION_PAGE,
        RAPID_SCAN_SCA_PAGE,
        RAPID_SCAN_STATIC_PAGE,
        ANALYSIS_SETTINGS_PAGE,
        SOURCES_PAGE
    }

    /**
     * Opens a preference page.
     */
    void openPreferencePage(@NotNull PreferencePageEnum preferencePage);

    /**
     * Opens the authentication page for a server type.
     */
    void openAuthenticationPreferencePage(@NotNull ServerType serverType);
}
