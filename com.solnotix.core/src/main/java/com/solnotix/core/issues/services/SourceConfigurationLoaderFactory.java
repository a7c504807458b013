/*
 * Binds the SourceConfigurationLoader interface to its implementation for the provider framework:
 * getInterfaceType names the interface and createProvider builds the loader around the given
 * service provider.
 */
package com.solnotix.core.issues.services;

import org.jetbrains.annotations.NotNull;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;

/**
 * Creates the {@link SourceConfigurationLoader}.
 */
public class SourceConfigurationLoaderFactory extends AbstractProviderFactory<SourceConfigurationLoader, SourceConfigurationLoaderImpl> {
    @NotNull
    @Override
    protected SourceConfigurationLoaderImpl createProvider(@NotNull ServiceProvider serviceProvider) {
        // The loader reaches the controller client through this provider each time it makes a
        // remote call.
        return new SourceConfigurationLoaderImpl(serviceProvider);
    }

    @NotNull
    @Override
    protected Class<SourceConfigurationLoader> getInterfaceType() {
        return SourceConfigurationLoader.class;
    }
}
