/*
 * Lets the service provider create the entitlement service. Each request for EntitlementService
 * gets a new EntitlementServiceImpl bound to the requesting provider; the base class returns null
 * for requests for other interfaces.
 */
package com.solnotix.core.services.impl;

import com.solnotix.core.services.EntitlementService;
import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the {@link EntitlementService}.
 */
public class EntitlementServiceFactory extends AbstractProviderFactory<EntitlementService, EntitlementServiceImpl> {
    @NotNull
    @Override
    protected EntitlementServiceImpl createProvider(@NotNull ServiceProvider serviceProvider) {
        return new EntitlementServiceImpl(serviceProvider);
    }

    @NotNull
    @Override
    protected Class<EntitlementService> getInterfaceType() {
        return EntitlementService.class;
    }
}
