/*
 * Supplies the two hooks AbstractProviderFactory asks for: the interface type the provider is
 * published under and a method building the implementation from the service provider it is given.
 */
package com.solnotix.core.models.issues.tabs.strategies;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Registers {@link IssuesTabStrategyProviderImpl} on the extension point {@code com.solnotix.providers}.
 */
public class IssuesTabStrategyProviderFactory extends AbstractProviderFactory<IssuesTabStrategyProvider, IssuesTabStrategyProviderImpl> {
    @NotNull
    @Override
    protected IssuesTabStrategyProviderImpl createProvider(@NotNull ServiceProvider serviceProvider) {
        // Each call builds a new implementation bound to the given service provider.
        return new IssuesTabStrategyProviderImpl(serviceProvider);
    }

    @NotNull
    @Override
    protected Class<IssuesTabStrategyProvider> getInterfaceType() {
        return IssuesTabStrategyProvider.class;
    }
}
