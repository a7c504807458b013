package com.solnotix.eclipse.services;

import com.solnotix.core.models.tabs.SolnoTixTab;
import com.solnotix.core.services.impl.AbstractPluginStateService;
import com.solnotix.core.utils.EnvironmentUtils;
import com.solnotix.core.utils.PluginUtils;
import com.solnotix.eclipse.EclipsePreferences;
import com.google.common.util.concurrent.ListenableFuture;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Keeps plugin install and upgrade state in Eclipse preferences, so every flag outlives an IDE
 * restart. Each key is prefixed so it does not collide with other preference entries.
 */
public class EclipsePluginStateService extends AbstractPluginStateService {
    /**
     * Key used to save and retrieve the previous version number the plugin ran with in persisted storage
     */
    private static final String SAVED_PLUGIN_VERSION = "SOLNOTIX_DESKTOP_ECLIPSE_SAVED_PLUGIN_VERSION";
    /**
     * Defaults to true when unset, so a workspace that has never stored this key reads as a new
     * install.
     */
    private static final String IS_NEW_PLUGIN_INSTALL = "SOLNOTIX_DESKTOP_ECLIPSE_IS_NEW_PLUGIN_INSTALL";

    /**
     * Key used to associate whether we should show the Install Complete or update message
     * when we open the tool window.
     */
    private static final String SHOULD_FORCE_SHOW_WELCOME_MESSAGE = "SOLNOTIX_DESKTOP_ECLIPSE_SHOULD_FORCE_SHOW_WELCOME_MESSAGE";
    private static final String SHOULD_FORCE_SHOW_INSTALLED_VERSIONS_MESSAGE = "SOLNOTIX_DESKTOP_ECLIPSE_SHOULD_FORCE_SHOW_INSTALLED_VERSIONS_MESSAGE";
    /**
     * Unlike the keys above, this one has no product prefix, so its stored name must stay exactly
     * as written or existing user choices are lost.
     */
    private static final String WARN_BEFORE_AUTO_MODE_CANCELS_MANUAL_SCAN_PREFERENCE = "WARN_BEFORE_AUTO_MODE_CANCELS_MANUAL_SCAN_PREFERENCE";

    /**
     * Constructs the service and updates the persisted plugin version number.
     */
    public EclipsePluginStateService() {
        // Set shouldForceShowInstalledVersions to false so that even if the IDE is restarted after
        // showing this message once, we don't just keep showing it every time forever
        setShouldForceShowInstalledVersionsMessage(false);

        // Whenever we start and this service is constructed, check whether the plugin version number has changed
        updatePluginVersionNumber();
    }

    @Override
    public void setShouldForceShowWelcomeMessage(boolean shouldOpen) {
        EclipsePreferences.setPreferenceBoolean(SHOULD_FORCE_SHOW_WELCOME_MESSAGE, shouldOpen);
    }

    @Override
    public void setShouldForceShowInstalledVersionsMessage(boolean shouldOpen) {
        EclipsePreferences.setPreferenceBoolean(SHOULD_FORCE_SHOW_INSTALLED_VERSIONS_MESSAGE, shouldOpen);
    }

    @Override
    public void setIsNewPluginInstall(boolean isNewInstall) {
        EclipsePreferences.setPreferenceBoolean(IS_NEW_PLUGIN_INSTALL, isNewInstall);
    }

    @Override
    public void setAnalyzeOnChange(boolean analyzeOnChange) {
        // Intentionally a no-op
    }

    @Override
    public String getCurrentPluginVersionNumber() {
        final Bundle bundle = Platform.getBundle("com.solnotix.eclipse");

        return bundle != null ? PluginUtils.extractVersionNumber(getBundleVersionString(bundle)) : "";
    }

    @Override
    public boolean shouldForceShowWelcomeMessage() {
        // The test switch wins over the stored value. Otherwise an unset key defaults to true, so
        // a fresh profile shows the welcome message.
        if (!EnvironmentUtils.SOLNOTIX_DESKTOP_TEST_SKIP_WELCOME_MESSAGE.isEnabled()) {
            return EclipsePreferences.getPreferenceBoolean(SHOULD_FORCE_SHOW_WELCOME_MESSAGE, true);
        } else {
            return false;
        }
    }

    @Override
    public boolean shouldForceShowInstalledVersionsMessage() {
        if (!EnvironmentUtils.SOLNOTIX_DESKTOP_TEST_SKIP_INSTALLED_VERSIONS_MESSAGE.isEnabled()) {
            // Defaults to false, unlike the welcome flag. Only a real version change sets it to
            // true.
            return EclipsePreferences.getPreferenceBoolean(SHOULD_FORCE_SHOW_INSTALLED_VERSIONS_MESSAGE, false);
        } else {
            return false;
        }
    }

    @Override
    public boolean isNewPluginInstall() {
        return EclipsePreferences.getPreferenceBoolean(IS_NEW_PLUGIN_INSTALL, true);
    }

    @Override
    public boolean isAnalyzeOnChange() {
        // Always disabled
        return false;
    }

    /**
     * Get the version string from bundle
     */
    private String getBundleVersionString(@NotNull final Bundle bundle) {
        Version version = bundle.getVersion();

        // Drops the qualifier segment, so for example 2.4.1.v2023 becomes "2.4.1" and builds that
        // differ only in qualifier compare as equal.
        return String.format("%d.%d.%d", version.getMajor(), version.getMinor(), version.getMicro());
    }

    /**
     * Sets and persists the version the plugin is currently running for future comparison
     */
    private void setSavedPluginVersionNumber(final String pluginVersion) {
        final String pluginVersionNumber = PluginUtils.extractVersionNumber(pluginVersion);

        EclipsePreferences.setPreference(SAVED_PLUGIN_VERSION, pluginVersionNumber);
    }

    /**
     * Updates the persisted plugin version number and record whether it has changed
     */
    private void updatePluginVersionNumber() {
        // Figure out what version we were running with before
        final String savedPluginVersionNumber = EclipsePreferences.getPreference(SAVED_PLUGIN_VERSION);
        // Returns an empty string when the bundle cannot be found, which then differs from any
        // saved version and gets persisted as the saved value.
        final String currentPluginVersionNumber = getCurrentPluginVersionNumber();

        // If the plugin version has changed, set the saved version to match, and set the new version to force show the version message if we have a previously saved version.
        // If we don't have a previously saved version, we don't need to show the message, because we're installing for the first time.
        if (!currentPluginVersionNumber.equals(savedPluginVersionNumber)) {
            setSavedPluginVersionNumber(currentPluginVersionNumber);
            // Example: saved "1.2.0", current "1.3.0" shows the message. Saved null or empty,
            // current "1.3.0" does not.
            setShouldForceShowInstalledVersionsMessage(StringUtils.isNotEmpty(savedPluginVersionNumber));
        }
    }

    @Override
    @NotNull
    public ListenableFuture<Void> resetAsync() {
        // Nothing Eclipse-specific to reset here
        return super.resetAsync();
    }

    /**
     * Each call returns a new accessor bound to this instance. All of them read and write the same
     * shared preferences.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    @SuppressWarnings("CheckReturnValue")
    public class TestAccessor {
        /**
         * Fetches the version as persisted by the service
         *
         * @return The version
         */
        public String getSavedPluginVersion() {
            return EclipsePreferences.getPreference(SAVED_PLUGIN_VERSION);
        }

        /**
         * Sets the version number to persist
         *
         * @param pluginVersion - the plugin version number to persist
         */
        public void setSavedPluginVersion(String pluginVersion) {
            setSavedPluginVersionNumber(pluginVersion);
        }

        /**
         * Calls updatePluginVersionNumber directly during testing
         */
        public void callUpdatePluginVersionNumber() {
            updatePluginVersionNumber();
        }
    }

    /**
     * Support disabling the warning notification that appears when trying to start a Manual Scan
     * while auto mode is activated
     */
    @Override
    public boolean getWarnBeforeAutoModeCancelsManualScanPreference() {
        return EclipsePreferences.getPreferenceBoolean(WARN_BEFORE_AUTO_MODE_CANCELS_MANUAL_SCAN_PREFERENCE, true);
    }

    @Override
    public void setWarnBeforeAutoModeCancelsManualScanPreference(final boolean preference) {
        EclipsePreferences.setPreferenceBoolean(WARN_BEFORE_AUTO_MODE_CANCELS_MANUAL_SCAN_PREFERENCE, preference);
    }

    @Override
    @Nullable
    public SolnoTixTab getSelectedSolnoTixToolWindowTab() {
        return EclipsePreferences.getSelectedSolnoTixToolWindowTab();
    }

    @Override
    public void setSelectedSolnoTixToolWindowTab(@Nullable final SolnoTixTab solnoTixTab) {
        EclipsePreferences.setSelectedSolnoTixToolWindowTab(solnoTixTab);
    }
}
