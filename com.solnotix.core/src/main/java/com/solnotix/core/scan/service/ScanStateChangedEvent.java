package com.solnotix.core.scan.service;

import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.scan.ScanResult;
import com.solnotix.core.models.scan.ScanState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A scan job changed its state.
 *
 * @param jobId     id of the controller job
 * @param domain    domain of the scan
 * @param scanState the new state
 * @param result    the outcome once the state is COMPLETE, otherwise null
 * @param message   text for progress indicators
 * @param canCancel whether the job can still be cancelled
 */
public record ScanStateChangedEvent(@NotNull String jobId, @NotNull Domain domain, @NotNull ScanState scanState,
                                    @Nullable ScanResult result, @NotNull String message, boolean canCancel) {
}
