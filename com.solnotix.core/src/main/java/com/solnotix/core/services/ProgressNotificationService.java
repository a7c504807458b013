package com.solnotix.core.services;

import org.jetbrains.annotations.NotNull;

/**
 * Progress indicators of the IDE for controller jobs, keyed by job id.
 */
public interface ProgressNotificationService {
    /**
     * Stop, update and the registration check take the same job id that start used.
     */
    void startProgressIndicator(@NotNull String jobId, @NotNull String message, boolean canCancel);

    void stopProgressIndicator(@NotNull String jobId);

    void stopAllProgressIndicators();

    boolean isProgressIndicatorRegistered(@NotNull String jobId);

    void updateProgressIndicatorMessage(@NotNull String jobId, @NotNull String newMessage);
}
