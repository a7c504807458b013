/*
 * Hands out a new EclipseViewService, which needs no ServiceProvider, when asked for exactly
 * ViewService. Every other requested interface gets null.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.ViewService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseViewServiceFactory implements ProviderFactory {

    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        if (providerInterface == ViewService.class) {
            return providerInterface.cast(new EclipseViewService());
        }

        return null;
    }
}
