/*
 * Plugs EclipseTelemetryService into the shared provider mechanism. The factory reports
 * TelemetryService as its interface type and builds a new service around the given ServiceProvider
 * on each createProvider call.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.TelemetryService;
import com.solnotix.core.services.impl.AbstractProviderFactory;

public class EclipseTelemetryServiceFactory extends AbstractProviderFactory<TelemetryService, EclipseTelemetryService> {

    @Override
    protected EclipseTelemetryService createProvider(ServiceProvider serviceProvider) {
        return new EclipseTelemetryService(serviceProvider);
    }

    @Override
    protected Class<TelemetryService> getInterfaceType() {
        return TelemetryService.class;
    }
}
