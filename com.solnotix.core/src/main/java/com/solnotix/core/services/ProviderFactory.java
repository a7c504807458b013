package com.solnotix.core.services;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory registered on the extension point {@code com.solnotix.providers}; creates the
 * implementation of a service interface.
 */
public interface ProviderFactory {
    /**
     * Creates an implementation of the requested interface.
     *
     * @param providerInterface the requested interface
     * @param serviceProvider   the service provider the new service may use
     * @return a new implementation, or null when this factory does not serve the interface
     */
    @Nullable
    <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider);
}
