package com.solnotix.eclipse.services;

import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ProxyService;
import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Eclipse factory class to provide the proxy service.
 */
public class EclipseProxyServiceFactory implements ProviderFactory {

    /**
     * Creates the requested service type
     *
     * @param <T>                      - the type of the requested service
     * @param requestedInterface       - the class object of the requested service
     * @param requestedServiceProvider - the service provider
     * @return The requested type if supported, otherwise null
     */
    @Nullable
    @Override
    public <T> T create(@NotNull final Class<T> requestedInterface, @NotNull final ServiceProvider requestedServiceProvider) {
        if (requestedInterface == ProxyService.class) {
            // Only an exact match on ProxyService is served. Each call builds a new instance.
            return requestedInterface.cast(new EclipseProxyService(requestedServiceProvider));
        }

        return null;
    }
}
