package com.solnotix.core.services;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Usage telemetry.
 */
public interface TelemetryService {
    /**
     * Records the user's telemetry choice and passes it to the controller.
     */
    void updateTelemetryEnablement(boolean enabled);

    /**
     * Returns the user's stored telemetry choice, or null when the user has not chosen yet.
     */
    @Nullable
    Boolean getTelemetryEnablement();

    /**
     * Returns the name of the IDE.
     */
    @NotNull
    String getIDEName();
}
