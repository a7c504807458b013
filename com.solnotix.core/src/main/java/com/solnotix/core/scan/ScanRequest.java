package com.solnotix.core.scan;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.analysis.FileScanInfo;
import com.solnotix.controller.services.analysis.RefreshResultsRequest;
import com.solnotix.core.models.resources.Resource;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * What a manual scan covers and with which tool.
 *
 * @param paths    absolute paths of the scanned files or project folders, in selection order
 * @param scanTier single files or whole projects
 * @param trigger  why the scan runs
 * @param toolType the tool that scans
 */
public record ScanRequest(@NotNull ImmutableList<String> paths, @NotNull FileScanInfo.Type scanTier,
                          @NotNull RefreshResultsRequest.Trigger trigger, @NotNull LicensedToolsConfig.Type toolType) {

    /**
     * The request for a set of resources; each resource contributes its absolute path once.
     */
    @NotNull
    public static ScanRequest of(@NotNull Collection<? extends Resource> resources, @NotNull FileScanInfo.Type scanTier,
                                 @NotNull RefreshResultsRequest.Trigger trigger, @NotNull LicensedToolsConfig.Type toolType) {
        // distinct() keeps the first occurrence, so paths follow the iteration order of the
        // resources. For example, resources at a, b and a give [a, b]. Two resources with the same
        // absolute path also become one entry.
        ImmutableList<String> paths = resources.stream().map(Resource::getAbsolutePath).distinct()
                .collect(ImmutableList.toImmutableList());
        return new ScanRequest(paths, scanTier, trigger, toolType);
    }
}
