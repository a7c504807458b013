/*
 * Pairs the ScansCoordinator interface with ScansCoordinatorImpl: createProvider builds a new
 * coordinator on the given service provider, which subscribes it to scan state changes, and
 * getInterfaceType returns the interface class it is offered under.
 */
package com.solnotix.core.scan;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Registers {@link ScansCoordinatorImpl} on the extension point {@code com.solnotix.providers}.
 */
public class ScansCoordinatorFactory extends AbstractProviderFactory<ScansCoordinator, ScansCoordinatorImpl> {
    @NotNull
    @Override
    protected ScansCoordinatorImpl createProvider(@NotNull ServiceProvider serviceProvider) {
        return new ScansCoordinatorImpl(serviceProvider);
    }

    @NotNull
    @Override
    protected Class<ScansCoordinator> getInterfaceType() {
        return ScansCoordinator.class;
    }
}
