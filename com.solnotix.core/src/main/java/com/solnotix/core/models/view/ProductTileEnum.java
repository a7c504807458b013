package com.solnotix.core.models.view;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.core.utils.Messages;

import java.text.MessageFormat;

import org.jetbrains.annotations.NotNull;

/**
 * The products shown as tiles, with the message keys of their name, description and tooltips and
 * the tool each one scans with.
 */
public enum ProductTileEnum {
    /**
     * The standard edition scans with the Sigma tool type.
     */
    STANDARD_EDITION("ProductTileStandardEditionTitle", "ProductTileEnum_SolnoTixDescriptionCSSE", LicensedToolsConfig.Type.Sigma),
    COVERITY("ProductTileEnum_CoverityName", "ProductTileEnum_CoverityDescription", LicensedToolsConfig.Type.Coverity),
    BLACKDUCK("ProductTileEnum_BlackDuckName", "ProductTileEnum_BlackDuckDescription", LicensedToolsConfig.Type.Blackduck);

    /**
     * These hold message keys, not text.
     */
    private final String nameKey;
    private final String descriptionKey;
    private final LicensedToolsConfig.Type toolType;

    ProductTileEnum(@NotNull String nameKey, @NotNull String descriptionKey, @NotNull LicensedToolsConfig.Type toolType) {
        this.nameKey = nameKey;
        this.descriptionKey = descriptionKey;
        this.toolType = toolType;
    }

    @NotNull
    public String getName() {
        // The name is looked up on every call and is not cached.
        return Messages.getMessage(nameKey);
    }

    @NotNull
    public String getDescription() {
        // The description is looked up on every call, like the name.
        return Messages.getMessage(descriptionKey);
    }

    /** The tool the product scans with; it fills the tile's main tool row. */
    @NotNull
    public LicensedToolsConfig.Type getToolType() {
        return toolType;
    }

    /** Tooltip of the tile's info icon, which differs while the product is not enabled. */
    @NotNull
    public String getToolTipText(boolean notEnabled) {
        // The pattern gets the product name as its only argument, {0}. Single quotes in the
        // pattern are MessageFormat escapes.
        return MessageFormat.format(
            Messages.getMessage(notEnabled ? "ProductTileEnum_ToolTipNotEnabled" : "ProductTileEnum_ToolTipEnabled"), getName());
    }
}
