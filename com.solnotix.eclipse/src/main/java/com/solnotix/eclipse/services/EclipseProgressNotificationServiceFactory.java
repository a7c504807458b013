/*
 * Supplies the ProgressNotificationService through the shared provider-factory base class, which
 * uses getInterfaceType to match requests and createProvider to build the Eclipse implementation.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.ProgressNotificationService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;

/**
 * Eclipse factory to provide a EclipseProgressNotificationService instance.
 */
public class EclipseProgressNotificationServiceFactory extends AbstractProviderFactory<ProgressNotificationService, EclipseProgressNotificationServiceImpl> {
    @Override
    protected EclipseProgressNotificationServiceImpl createProvider(ServiceProvider requestedServiceProvider) {
        // The requesting service provider is handed over so the new service can subscribe to scan
        // state changes and look up other services.
        return new EclipseProgressNotificationServiceImpl(requestedServiceProvider);
    }

    @Override
    protected Class<ProgressNotificationService> getInterfaceType() {
        return ProgressNotificationService.class;
    }
}
