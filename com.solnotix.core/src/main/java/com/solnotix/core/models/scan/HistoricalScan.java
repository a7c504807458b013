package com.solnotix.core.models.scan;

import java.time.Instant;

import org.jetbrains.annotations.NotNull;

/**
 * A past scan the local view can show the results of.
 *
 * @param scanConfigId id of the scan configuration it ran with
 * @param scanType     kind of scan
 * @param finishedAt   when it finished
 */
public record HistoricalScan(@NotNull String scanConfigId, @NotNull ScanType scanType, @NotNull Instant finishedAt) {
}
