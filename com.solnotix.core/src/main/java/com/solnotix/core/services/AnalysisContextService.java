package com.solnotix.core.services;

import com.solnotix.controller.services.analysis.AnalysisContext;
import com.solnotix.core.models.resources.Resource;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * The analysis context: the workspace the controller analyses.
 */
public interface AnalysisContextService {
    /**
     * Returns the id the controller knows the context by.
     */
    @NotNull
    AnalysisContext.Id getContextId();

    /**
     * Returns the root folder of the context.
     */
    @NotNull
    String getContextRoot();

    /**
     * Marks the captured resources of the context as out of date, after resources changed.
     */
    void markCaptureAsStale();

    /**
     * Returns the resources of the open projects of the context.
     */
    @NotNull
    ListenableFuture<ImmutableSet<Resource>> getOpenProjectResourcesAsync();
}
