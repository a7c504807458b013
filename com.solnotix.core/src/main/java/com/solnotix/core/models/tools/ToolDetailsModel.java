package com.solnotix.core.models.tools;

import org.jetbrains.annotations.NotNull;

/**
 * Model of one tool row on a product tile: the tool's name and its installation state.
 */
public final class ToolDetailsModel {
    /**
     * Both fields are final and there are no setters, so a changed installation state needs a new
     * model.
     */
    private final String name;
    private final InstalledToolInfo toolInfo;

    public ToolDetailsModel(@NotNull String name, @NotNull InstalledToolInfo toolInfo) {
        this.name = name;
        this.toolInfo = toolInfo;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public InstalledToolInfo getToolInfo() {
        return toolInfo;
    }
}
