package com.solnotix.core.models.tools;

import com.solnotix.controller.LicensedToolsConfig;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Installation state of one analysis tool, as the controller reports it (or as a local copy chosen
 * in the preferences gives it).
 */
public final class InstalledToolInfo {
    /**
     * All fields are final; a change of state needs a new instance.
     */
    private final LicensedToolsConfig.Type type;
    private final boolean installed;
    private final String installPath;
    private final String version;
    private final String availableVersion;
    private final boolean downloading;

    public InstalledToolInfo(@NotNull LicensedToolsConfig.Type type, boolean installed,
                             @Nullable String installPath, @Nullable String version) {
        // No newer version is known and nothing is downloading.
        this(type, installed, installPath, version, null, false);
    }

    /**
     * @param availableVersion a newer version the controller can install, or null
     * @param downloading      whether the controller is downloading the tool now
     */
    public InstalledToolInfo(@NotNull LicensedToolsConfig.Type type, boolean installed, @Nullable String installPath,
                             @Nullable String version, @Nullable String availableVersion, boolean downloading) {
        this.type = type;
        this.installed = installed;
        this.installPath = installPath;
        this.version = version;
        this.availableVersion = availableVersion;
        this.downloading = downloading;
    }

    /** A tool nothing is known about: not installed. */
    @NotNull
    public static InstalledToolInfo notInstalled(@NotNull LicensedToolsConfig.Type type) {
        // Without a path or a version.
        return new InstalledToolInfo(type, false, null, null);
    }

    @NotNull
    public LicensedToolsConfig.Type getType() {
        return type;
    }

    public boolean isInstalled() {
        return installed;
    }

    /** The installed tool's program, or null when it is not installed. */
    @Nullable
    public String getInstallPath() {
        return installPath;
    }

    @Nullable
    public String getVersion() {
        return version;
    }

    /** A newer version the controller can install, or null. */
    @Nullable
    public String getAvailableVersion() {
        return availableVersion;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /** Whether the tool is installed and the controller offers another version of it. */
    public boolean isUpdateAvailable() {
        // Compared for equality only, not order: any available version other than the installed
        // one counts, and so does any available version when the installed version is null.
        return installed && availableVersion != null && !StringUtils.equals(availableVersion, version);
    }
}
