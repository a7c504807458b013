package com.solnotix.core.scan;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.analysis.FileScanInfo;
import com.solnotix.controller.services.analysis.RefreshResultsRequest;
import com.solnotix.core.models.resources.Resource;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Starts manual scans.
 */
public interface ScanService {
    /**
     * Asks the controller to scan the resources with the tool. A tool that no licence or sign-in
     * grants is refused before anything is sent: the future then fails with
     * {@link ScanNotEntitledException}.
     *
     * @return the id of the queued scan job
     */
    @NotNull
    ListenableFuture<String> requestScanAsync(@NotNull ImmutableSet<Resource> resources, @NotNull FileScanInfo.Type scanTier,
                                              @NotNull RefreshResultsRequest.Trigger trigger,
                                              @NotNull LicensedToolsConfig.Type toolType);

    /**
     * Asks the controller to cancel a scan job.
     *
     * @return whether the controller knew the job and cancelled it
     */
    @NotNull
    ListenableFuture<Boolean> cancelScanAsync(@NotNull String jobId);
}
