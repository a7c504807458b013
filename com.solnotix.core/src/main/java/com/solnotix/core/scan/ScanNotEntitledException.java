package com.solnotix.core.scan;

import com.solnotix.controller.LicensedToolsConfig;

import org.jetbrains.annotations.NotNull;

/**
 * A scan was refused because no licence or sign-in grants its tool.
 */
public class ScanNotEntitledException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The refused tool, kept so a handler can say which tool the user lacks access to.
     */
    private final LicensedToolsConfig.Type toolType;

    public ScanNotEntitledException(@NotNull LicensedToolsConfig.Type toolType, @NotNull String message) {
        super(message);
        this.toolType = toolType;
    }

    @NotNull
    public LicensedToolsConfig.Type getToolType() {
        return toolType;
    }
}
