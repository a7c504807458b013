package com.solnotix.core.models.scan;

import org.jetbrains.annotations.NotNull;

/**
 * Lifecycle state of a scan job.
 */
public enum ScanState {
    QUEUED,
    RUNNING,
    /**
     * fromController never returns this state.
     */
    CANCELLING,
    COMPLETE;

    /**
     * Maps the controller's job state; finished, failed and cancelled jobs are all COMPLETE.
     */
    @NotNull
    public static ScanState fromController(@NotNull com.solnotix.controller.services.analysis.ScanState.State state) {
        // Every controller state except Queued and Running, including any added later, maps to
        // COMPLETE.
        switch (state) {
            case Queued:
                return QUEUED;
            case Running:
                return RUNNING;
            default:
                return COMPLETE;
        }
    }
}
