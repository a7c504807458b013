package com.solnotix.core.services.impl;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.core.models.tools.InstalledToolInfo;
import com.google.common.util.concurrent.ListenableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * State of the analysis tools installed by the controller, or chosen as local copies.
 */
public interface ToolStateService {
    /**
     * Returns what is known about the installation of a tool (not installed when nothing is known).
     */
    @NotNull
    InstalledToolInfo getToolInfo(@NotNull LicensedToolsConfig.Type toolType);

    /**
     * Asks the controller to download and install a tool, or update it to its newest version; the
     * tool state then follows the download. The future fails when the controller refuses.
     */
    @NotNull
    ListenableFuture<?> installTool(@NotNull LicensedToolsConfig.Type toolType);
}
