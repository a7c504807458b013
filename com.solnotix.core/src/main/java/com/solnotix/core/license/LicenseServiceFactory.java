/*
 * Supplies the LicenseService for the provider framework: getInterfaceType names the interface and
 * createProvider builds a LicenseServiceImpl around the given service provider.
 */
package com.solnotix.core.license;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;

/**
 * Registers {@link LicenseServiceImpl} as the {@link LicenseService}.
 */
public class LicenseServiceFactory extends AbstractProviderFactory<LicenseService, LicenseServiceImpl> {
    @Override
    protected LicenseServiceImpl createProvider(ServiceProvider serviceProvider) {
        return new LicenseServiceImpl(serviceProvider);
    }

    @Override
    protected Class<LicenseService> getInterfaceType() {
        return LicenseService.class;
    }
}
