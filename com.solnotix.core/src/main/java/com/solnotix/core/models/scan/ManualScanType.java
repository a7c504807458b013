package com.solnotix.core.models.scan;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.analysis.FileScanInfo;
import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.utils.Messages;

import org.jetbrains.annotations.NotNull;

/**
 * Kinds of manual scan offered in the menus and views. The constant names are the values of the
 * manual scan type command parameter.
 */
public enum ManualScanType {
    /**
     * Constant names are command parameter values and PersistentState stores a constant, so
     * renaming one breaks passed parameters and stored state.
     */
    SIGMA_SINGLE_FILE(LicensedToolsConfig.Type.Sigma, FileScanInfo.Type.File, "ManualScanTypeSigma", "ManualScanTypeSigmaSingleFile"),
    SIGMA_FULL_SCAN(LicensedToolsConfig.Type.Sigma, FileScanInfo.Type.Full, "ManualScanTypeSigma", "ManualScanTypeSigmaFullScan"),
    COVERITY_SINGLE_FILE(LicensedToolsConfig.Type.Coverity, FileScanInfo.Type.File, "ManualScanTypeCoverity", "ManualScanTypeCoveritySingleFile"),
    COVERITY_FULL_SCAN(LicensedToolsConfig.Type.Coverity, FileScanInfo.Type.Full, "ManualScanTypeCoverity", "ManualScanTypeCoverityFullScan"),
    /**
     * Black Duck has only a full scan, and its single key serves as both name and drop-down text.
     */
    BLACK_DUCK_FULL_SCAN(LicensedToolsConfig.Type.Blackduck, FileScanInfo.Type.Full, "ManualScanTypeBlackDuck", "ManualScanTypeBlackDuck");

    private final LicensedToolsConfig.Type toolType;
    private final FileScanInfo.Type scanTier;
    private final String displayNameKey;
    private final String displayTextKey;

    ManualScanType(LicensedToolsConfig.Type toolType, FileScanInfo.Type scanTier, String displayNameKey, String displayTextKey) {
        this.toolType = toolType;
        this.scanTier = scanTier;
        this.displayNameKey = displayNameKey;
        this.displayTextKey = displayTextKey;
    }

    /**
     * The analysis tool that runs this scan.
     */
    @NotNull
    public LicensedToolsConfig.Type getToolType() {
        return toolType;
    }

    /**
     * Whether the scan covers the given files only ({@code File}) or whole projects ({@code Full}).
     */
    @NotNull
    public FileScanInfo.Type getScanTier() {
        return scanTier;
    }

    /**
     * The tool's name, e.g. for tooltips.
     */
    @NotNull
    public String getDisplayName() {
        return Messages.getMessage(displayNameKey);
    }

    /**
     * The entry's text in the scan-type drop-down.
     */
    @NotNull
    public String getDisplayText() {
        return Messages.getMessage(displayTextKey);
    }

    /**
     * The domain whose issues this scan produces.
     */
    @NotNull
    public Domain getDomain() {
        // Only Black Duck yields open-source (SCA) issues; the scans of every other tool yield
        // SAST issues.
        return toolType == LicensedToolsConfig.Type.Blackduck ? Domain.SCA : Domain.SAST;
    }
}
