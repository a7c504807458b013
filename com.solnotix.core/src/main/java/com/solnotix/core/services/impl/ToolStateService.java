package com.solnotix.core.services.impl;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.core.models.tools.InstalledToolInfo;

import org.jetbrains.annotations.NotNull;

/**
 * State of the analysis tools installed by the controller.
 */
public interface ToolStateService {
    /**
     * Returns what is known about the installation of a tool (not installed when nothing is known).
     */
    @NotNull
    InstalledToolInfo getToolInfo(@NotNull LicensedToolsConfig.Type toolType);
}
