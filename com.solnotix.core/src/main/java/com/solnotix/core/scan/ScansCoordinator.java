package com.solnotix.core.scan;

import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.scan.service.ScanStateChangedEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Knows which scans are running and how the last scan of each domain went.
 */
public interface ScansCoordinator {
    /** Whether a scan of the domain is queued, running or being cancelled. */
    boolean getIsScanRunning(@NotNull Domain domain);

    /** The latest state change of a scan of the domain, or null when none ran in this session. */
    @Nullable
    ScanStateChangedEvent getLastScanEvent(@NotNull Domain domain);
}
