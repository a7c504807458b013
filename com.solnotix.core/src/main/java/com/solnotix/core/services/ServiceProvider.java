package com.solnotix.core.services;

import com.google.common.collect.ImmutableList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Central service locator: hands out the one shared instance of each service interface.
 */
public interface ServiceProvider {
    /**
     * Returns the shared instance of the requested service.
     *
     * @param serviceInterface the service interface
     * @return the service, or null when no provider is registered for it
     * @throws IllegalArgumentException when more than one provider answers the interface
     */
    @Nullable
    <T> T getService(@NotNull Class<T> serviceInterface);

    /**
     * Returns every provider registered for an interface that may have several implementations
     * (for instance {@link com.solnotix.core.services.providers.BuildToolProvider}).
     *
     * @param providerInterface the provider interface
     * @return the shared providers, possibly empty
     */
    @NotNull
    <T> ImmutableList<T> getProviders(@NotNull Class<T> providerInterface);
}
