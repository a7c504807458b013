package com.solnotix.core.services.impl;

import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provider factory serving exactly one interface.
 *
 * @param <TInterface> the interface served
 * @param <TImpl>      the implementation created
 */
public abstract class AbstractProviderFactory<TInterface, TImpl extends TInterface> implements ProviderFactory {

    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        // Class objects are compared by identity, so only the exact interface is served. A request
        // for a super- or sub-interface of it gets null.
        if (providerInterface != getInterfaceType()) {
            return null;
        }
        // The cast cannot fail: createProvider returns a TImpl, which is a TInterface, and
        // providerInterface is that interface's class.
        return providerInterface.cast(createProvider(serviceProvider));
    }

    /**
     * Creates a new implementation.
     */
    @NotNull
    protected abstract TImpl createProvider(@NotNull ServiceProvider serviceProvider);

    /**
     * Returns the interface this factory serves.
     */
    @NotNull
    protected abstract Class<TInterface> getInterfaceType();
}
