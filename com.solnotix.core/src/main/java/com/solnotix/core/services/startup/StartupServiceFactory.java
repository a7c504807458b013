/*
 * Supplies the start-up service: createProvider builds a StartupServiceImpl, which needs nothing
 * from the service provider, and getInterfaceType names StartupService as the provided type.
 */
package com.solnotix.core.services.startup;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the {@link StartupService}.
 */
public class StartupServiceFactory extends AbstractProviderFactory<StartupService, StartupServiceImpl> {
    @NotNull
    @Override
    protected StartupServiceImpl createProvider(@NotNull ServiceProvider serviceProvider) {
        return new StartupServiceImpl();
    }

    @NotNull
    @Override
    protected Class<StartupService> getInterfaceType() {
        return StartupService.class;
    }
}
