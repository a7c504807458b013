package com.solnotix.core.services.events.types.toolstate;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.core.models.tools.InstalledToolInfo;

/**
 * Published when the installation state of the analysis tools is known or has changed.
 */
public class ToolStateEvent {
    /** The state of the code-analysis tool (Sigma), or null when unknown. */
    @Nullable
    public final InstalledToolInfo sigmaInfo;

    /**
     * A private copy, so later changes to the caller's map do not alter the event.
     */
    private final Map<LicensedToolsConfig.Type, InstalledToolInfo> tools;

    /**
     * @param tools the known installation state per tool
     */
    public ToolStateEvent(@NotNull Map<LicensedToolsConfig.Type, InstalledToolInfo> tools) {
        // EnumMap's copy constructor throws on an empty map that is not an EnumMap, since it
        // cannot learn the key type; hence the empty branch.
        this.tools = tools.isEmpty() ? new EnumMap<>(LicensedToolsConfig.Type.class) : new EnumMap<>(tools);
        // Read once from the copy; always equal to getToolInfo(Sigma).
        this.sigmaInfo = this.tools.get(LicensedToolsConfig.Type.Sigma);
    }

    /** The state of the given tool, or null when unknown. */
    @Nullable
    public InstalledToolInfo getToolInfo(@NotNull LicensedToolsConfig.Type toolType) {
        return tools.get(toolType);
    }
}
