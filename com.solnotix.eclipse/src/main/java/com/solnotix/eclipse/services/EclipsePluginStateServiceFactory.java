package com.solnotix.eclipse.services;

import com.solnotix.core.services.PluginStateService;
import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Eclipse factory to provide a EclipsePluginStateService instance.
 */
public class EclipsePluginStateServiceFactory implements ProviderFactory {
    /**
     * Creates a EclipsePluginStateService instance.
     *
     * @param <T>                   - the type of object to be returned
     * @param requestedInterface    - The concrete type of object to return
     * @param requestedServiceProvider - Service provider to pass to provider (not used in Eclipse)
     * @return object of type T if supported, otherwise null.
     */
    @Override
    public <T> @Nullable T create(@NotNull final Class<T> requestedInterface, @NotNull final ServiceProvider requestedServiceProvider) {
        // Only an exact class match is served, so a subtype or supertype of PluginStateService
        // gets null. Each call builds a new instance, which re-runs the version check in the
        // constructor.
        if (requestedInterface == PluginStateService.class) {
            return requestedInterface.cast(new EclipsePluginStateService());
        }
        return null;
    }
}
