/*
 * Supplies a new EclipseFeatureService when asked for the FeatureService interface and returns
 * null for any other type; the ServiceProvider argument is not used.
 */
package com.solnotix.eclipse.services.feature;

import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.feature.FeatureService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseFeatureServiceFactory implements ProviderFactory {
    @Override public <T> @Nullable T create(@NotNull final Class<T> interfaceType, @NotNull final ServiceProvider serviceProvider) {
        if (interfaceType == FeatureService.class) {
            return interfaceType.cast(new EclipseFeatureService());
        }
        return null;
    }
}
