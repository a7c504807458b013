/*
 * Pairs the ScanService interface with ScanServiceImpl: createProvider builds a new implementation
 * on the given service provider, and getInterfaceType returns the interface class it is offered
 * under.
 */
package com.solnotix.core.scan;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Registers {@link ScanServiceImpl} on the extension point {@code com.solnotix.providers}.
 */
public class ScanServiceFactory extends AbstractProviderFactory<ScanService, ScanServiceImpl> {
    @NotNull
    @Override
    protected ScanServiceImpl createProvider(@NotNull ServiceProvider serviceProvider) {
        return new ScanServiceImpl(serviceProvider);
    }

    @NotNull
    @Override
    protected Class<ScanService> getInterfaceType() {
        return ScanService.class;
    }
}
