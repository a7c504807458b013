/*
 * Returns a new EclipseMessageService each time MessageService is requested, and null for every
 * other interface.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.MessageService;
import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseMessageServiceFactory implements ProviderFactory {
    @Override
    public <T> @Nullable T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        // The class is compared by identity, so subtypes of MessageService do not match.
        if (providerInterface == MessageService.class) {
            return providerInterface.cast(new EclipseMessageService());
        }
        return null;
    }
}
