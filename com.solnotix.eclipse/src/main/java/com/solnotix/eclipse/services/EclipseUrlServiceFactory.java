/*
 * Answers UrlService requests with a new EclipseUrlService bound to the given ServiceProvider. For
 * any other class it returns null, as its @Nullable contract allows.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UrlService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseUrlServiceFactory implements ProviderFactory {

    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        if (providerInterface == UrlService.class) {
            return providerInterface.cast(new EclipseUrlService(serviceProvider));
        }

        return null;
    }
}
