package com.solnotix.core.scan.configuration;

import org.jetbrains.annotations.Nullable;

/**
 * Model of the scan-configurations dialog: the configuration selected when it opens.
 */
public class ScanConfigurationsDialogModel {
    /**
     * Not changed by the dialog, so a cancel hands back the selection from when it opened.
     */
    private String selectedScanConfig;

    public void setSelectedScanConfig(@Nullable String selectedScanConfig) {
        this.selectedScanConfig = selectedScanConfig;
    }

    /** Name of the configuration to select, or null. */
    @Nullable
    public String getSelectedScanConfig() {
        return selectedScanConfig;
    }
}
