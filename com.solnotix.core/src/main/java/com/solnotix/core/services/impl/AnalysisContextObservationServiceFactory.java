/*
 * Lets the service provider create the analysis context observation service.
 * AbstractProviderFactory answers only requests for that interface and calls createProvider for
 * each request it answers, passing the provider on so the new service can look up other services.
 */
package com.solnotix.core.services.impl;

import com.solnotix.core.services.AnalysisContextObservationService;
import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the {@link AnalysisContextObservationService}.
 */
public class AnalysisContextObservationServiceFactory
        extends AbstractProviderFactory<AnalysisContextObservationService, AnalysisContextObservationServiceImpl> {
    @NotNull
    @Override
    protected AnalysisContextObservationServiceImpl createProvider(@NotNull ServiceProvider serviceProvider) {
        return new AnalysisContextObservationServiceImpl(serviceProvider);
    }

    @NotNull
    @Override
    protected Class<AnalysisContextObservationService> getInterfaceType() {
        return AnalysisContextObservationService.class;
    }
}
