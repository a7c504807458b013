/*
 * Creates a new EclipseMarkerService each time MarkerService is requested, and returns null for
 * any other interface.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseMarkerServiceFactory implements ProviderFactory {
    @Override
    public <T> @Nullable T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        // The class is compared by identity, so subtypes of MarkerService do not match.
        if (providerInterface == MarkerService.class) {
            return providerInterface.cast(new EclipseMarkerService());
        }
        return null;
    }
}
