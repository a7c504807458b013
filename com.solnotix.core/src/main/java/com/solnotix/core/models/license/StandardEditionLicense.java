package com.solnotix.core.models.license;

import com.solnotix.controller.services.CheckLicenseResponse;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The standard-edition licence as the controller reports it: its state, its expiry (UTC) and
 * whether it is a trial, plus the controller's own words about it.
 */
public final class StandardEditionLicense {
    /**
     * All fields are final; a new licence check gives a new instance.
     */
    private final CheckLicenseResponse.LicenseState licenseState;
    private final LocalDateTime expiry;
    private final boolean trial;
    private final String message;

    public StandardEditionLicense(@NotNull CheckLicenseResponse.LicenseState licenseState, @Nullable LocalDateTime expiry,
                                  boolean trial, @NotNull String message) {
        this.licenseState = licenseState;
        this.expiry = expiry;
        this.trial = trial;
        this.message = message;
    }

    /** Reads a licence check answer; an expiry of 0 means none. */
    @NotNull
    public static StandardEditionLicense from(@NotNull CheckLicenseResponse response) {
        // Zero means no expiry. Other values are seconds since the epoch read as UTC, so 3600 is
        // one hour after the epoch.
        final LocalDateTime expiry = response.getExpiryEpochSeconds() == 0
            ? null
            : LocalDateTime.ofEpochSecond(response.getExpiryEpochSeconds(), 0, ZoneOffset.UTC);
        return new StandardEditionLicense(response.getLicenseState(), expiry, response.getTrial(), response.getMessage());
    }

    @NotNull
    public CheckLicenseResponse.LicenseState getLicenseState() {
        return licenseState;
    }

    /** Expiry in UTC, or null when the licence has none. */
    @Nullable
    public LocalDateTime getExpiry() {
        return expiry;
    }

    public boolean isTrial() {
        return trial;
    }

    /**
     * Only the Valid state counts; a trial licence is valid exactly when its state is.
     */
    public boolean isValid() {
        return licenseState == CheckLicenseResponse.LicenseState.Valid;
    }

    /** What the controller said about this licence (for a refusal, the reason). */
    @NotNull
    public String getMessage() {
        return message;
    }
}
