package com.solnotix.core.services;

import com.solnotix.core.models.tabs.SolnoTixTab;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Persistent plug-in state (install and upgrade flags, preferences, selected tab) and
 * notification of plug-in state changes.
 */
public interface PluginStateService {
    /**
     * Plug-in state changes listeners are told about.
     */
    enum PluginStateTypeEnum {
        /** No editor is open any more. */
        ALL_FILES_CLOSED
    }

    /**
     * Each flag has a getter and a setter; the getter reports the persisted value.
     */
    boolean isNewPluginInstall();

    void setIsNewPluginInstall(boolean isNewInstall);

    /**
     * The force flags show the welcome and installed-versions messages when they are set.
     */
    boolean shouldForceShowWelcomeMessage();

    void setShouldForceShowWelcomeMessage(boolean shouldOpen);

    boolean shouldForceShowInstalledVersionsMessage();

    void setShouldForceShowInstalledVersionsMessage(boolean shouldOpen);

    boolean isAnalyzeOnChange();

    void setAnalyzeOnChange(boolean analyzeOnChange);

    /**
     * Returns the version of the running plug-in, or an empty string.
     */
    @NotNull
    String getCurrentPluginVersionNumber();

    /**
     * Whether to warn before automatic mode cancels a manual scan.
     */
    boolean getWarnBeforeAutoModeCancelsManualScanPreference();

    void setWarnBeforeAutoModeCancelsManualScanPreference(boolean preference);

    /**
     * Null when no tab is stored; the setter accepts null to clear it.
     */
    @Nullable
    SolnoTixTab getSelectedSolnoTixToolWindowTab();

    void setSelectedSolnoTixToolWindowTab(@Nullable SolnoTixTab tab);

    /**
     * Registers a listener told about every plug-in state change.
     */
    void subscribeStateChangeListener(@NotNull Consumer<PluginStateTypeEnum> listener);

    /**
     * Tells the registered listeners about a state change.
     */
    void notifyListenersOfStateChange(@NotNull PluginStateTypeEnum stateType);
}
