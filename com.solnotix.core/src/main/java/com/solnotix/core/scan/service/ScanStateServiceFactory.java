/*
 * Supplies the scan-state service to the provider framework: a new ScanStateServiceImpl registered
 * under the ScanStateService interface.
 */
package com.solnotix.core.scan.service;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Registers {@link ScanStateServiceImpl} on the extension point {@code com.solnotix.providers}.
 */
public class ScanStateServiceFactory extends AbstractProviderFactory<ScanStateService, ScanStateServiceImpl> {
    @NotNull
    @Override
    protected ScanStateServiceImpl createProvider(@NotNull ServiceProvider serviceProvider) {
        // The implementation takes no services from the provider.
        return new ScanStateServiceImpl();
    }

    @NotNull
    @Override
    protected Class<ScanStateService> getInterfaceType() {
        return ScanStateService.class;
    }
}
