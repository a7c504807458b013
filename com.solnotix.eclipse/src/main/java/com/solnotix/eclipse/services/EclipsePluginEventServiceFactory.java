/*
 * Supplies the plugin event service: it returns EclipsePluginEventService only for exactly
 * PluginEventService, and null for any other requested interface.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.events.PluginEventService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipsePluginEventServiceFactory implements ProviderFactory
{
    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        // Each call builds a separate instance rather than reusing one.
        if (providerInterface == PluginEventService.class) {
            return providerInterface.cast(new EclipsePluginEventService());
        } else {
            return null;
        }
    }
}
