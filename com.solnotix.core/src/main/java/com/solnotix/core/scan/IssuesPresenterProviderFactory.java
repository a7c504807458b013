/*
 * Pairs the IssuesPresenterProvider interface with its implementation: createProvider builds a new
 * IssuesPresenterProviderImpl bound to the given service provider, and getInterfaceType returns
 * the interface class it is offered under.
 */
package com.solnotix.core.scan;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;
import com.solnotix.core.services.view.IssuesPresenterProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Registers {@link IssuesPresenterProviderImpl} on the extension point {@code com.solnotix.providers}.
 */
public class IssuesPresenterProviderFactory extends AbstractProviderFactory<IssuesPresenterProvider, IssuesPresenterProviderImpl> {
    @NotNull
    @Override
    protected IssuesPresenterProviderImpl createProvider(@NotNull ServiceProvider serviceProvider) {
        // A new instance on each call; the presenters registered later live only in the instance
        // returned here.
        return new IssuesPresenterProviderImpl(serviceProvider);
    }

    @NotNull
    @Override
    protected Class<IssuesPresenterProvider> getInterfaceType() {
        return IssuesPresenterProvider.class;
    }
}
