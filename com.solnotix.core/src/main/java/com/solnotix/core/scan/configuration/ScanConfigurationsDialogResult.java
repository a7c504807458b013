package com.solnotix.core.scan.configuration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.solnotix.core.models.view.DialogExitStatus;

/**
 * How the scan-configurations dialog closed and which configuration was selected then.
 */
public final class ScanConfigurationsDialogResult {
    private final DialogExitStatus exitStatus;
    /**
     * Null when no configuration is selected.
     */
    private final String selectedConfiguration;

    public ScanConfigurationsDialogResult(@NotNull DialogExitStatus exitStatus, @Nullable String selectedConfiguration) {
        this.exitStatus = exitStatus;
        this.selectedConfiguration = selectedConfiguration;
    }

    @NotNull
    public DialogExitStatus getExitStatus() {
        return exitStatus;
    }

    /**
     * Name of the configuration selected when the dialog closed with OK; after a cancel, the one
     * selected when it opened (null if none).
     */
    @Nullable
    public String getSelectedConfiguration() {
        return selectedConfiguration;
    }
}
