package com.solnotix.core.models.tools;

import com.solnotix.controller.LicensedToolsConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Installation state of one analysis tool, as the controller reports it.
 */
public final class InstalledToolInfo {
    private final LicensedToolsConfig.Type type;
    private final boolean installed;
    private final String installPath;
    private final String version;

    public InstalledToolInfo(@NotNull LicensedToolsConfig.Type type, boolean installed,
                             @Nullable String installPath, @Nullable String version) {
        this.type = type;
        this.installed = installed;
        this.installPath = installPath;
        this.version = version;
    }

    /** A tool nothing is known about: not installed. */
    @NotNull
    public static InstalledToolInfo notInstalled(@NotNull LicensedToolsConfig.Type type) {
        return new InstalledToolInfo(type, false, null, null);
    }

    @NotNull
    public LicensedToolsConfig.Type getType() {
        return type;
    }

    public boolean isInstalled() {
        return installed;
    }

    /** The folder of the installed tool's program, or null when it is not installed. */
    @Nullable
    public String getInstallPath() {
        return installPath;
    }

    @Nullable
    public String getVersion() {
        return version;
    }
}
