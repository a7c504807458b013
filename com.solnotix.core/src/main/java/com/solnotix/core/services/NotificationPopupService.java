package com.solnotix.core.services;

import com.solnotix.core.models.license.StandardEditionLicense;

import org.jetbrains.annotations.NotNull;

/**
 * Notification pop-ups of the IDE.
 */
public interface NotificationPopupService {
    /**
     * Returns the service provider the pop-ups use.
     */
    @NotNull
    ServiceProvider getServiceProvider();

    /**
     * Tells the user the language server failed to start.
     */
    void sigmaFailedToStart();

    /**
     * Shows the details of the standard-edition licence state.
     */
    void licenseStatusDetails(@NotNull StandardEditionLicense standardEditionLicense);

    /**
     * Asks the user whether usage telemetry may be sent.
     */
    void showTelemetryEnablementUnsetPopup();

    /**
     * Tells the user the working directory could not be migrated.
     */
    void notifyWorkingDirectoryMigrationFailed();
}
