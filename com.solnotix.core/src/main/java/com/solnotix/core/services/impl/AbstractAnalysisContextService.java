package com.solnotix.core.services.impl;

import com.solnotix.controller.services.analysis.AnalysisContext;
import com.solnotix.core.models.resources.Resource;
import com.solnotix.core.services.AnalysisContextService;
import com.solnotix.core.services.ServiceProvider;
import com.google.common.collect.ImmutableSortedSet;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the analysis-context service: keeps the context id and a capture of the context's
 * files, taken when first needed and again after {@link #markCaptureAsStale()}.
 */
public abstract class AbstractAnalysisContextService extends ProviderBase implements AnalysisContextService {
    /**
     * Computed on first use and never reset in this class.
     */
    private volatile AnalysisContext.Id contextId;
    /**
     * Null means stale or not yet captured; volatile so a reset on one thread is seen by readers
     * on others.
     */
    private volatile ImmutableSortedSet<Resource> capture;

    protected AbstractAnalysisContextService(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * Collects the files of the context.
     */
    @NotNull
    protected abstract ImmutableSortedSet<Resource> getResourceSetForProject();

    /**
     * Computes the id of the context.
     */
    @NotNull
    protected abstract AnalysisContext.Id getAnalysisContextId();

    @NotNull
    @Override
    public AnalysisContext.Id getContextId() {
        AnalysisContext.Id id = contextId;
        // Unsynchronized: two first callers may both compute the id, and the last write is the one
        // kept.
        if (id == null) {
            id = getAnalysisContextId();
            contextId = id;
        }
        return id;
    }

    @Override
    public void markCaptureAsStale() {
        // Only drops the capture; the next getCapturedResources call takes a new one.
        capture = null;
    }

    /**
     * Returns the captured files of the context, capturing them again when the capture is stale.
     */
    @NotNull
    public ImmutableSortedSet<Resource> getCapturedResources() {
        // Read once, so a concurrent markCaptureAsStale cannot make this return null.
        ImmutableSortedSet<Resource> resources = capture;
        if (resources == null) {
            resources = getResourceSetForProject();
            capture = resources;
        }
        return resources;
    }
}
