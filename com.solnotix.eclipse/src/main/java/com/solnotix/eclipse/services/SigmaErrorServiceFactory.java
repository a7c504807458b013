/*
 * Yields a new SigmaErrorServiceImpl, built with the caller's ServiceProvider, for the
 * SigmaErrorService interface; any other requested class returns null.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.view.SigmaErrorService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SigmaErrorServiceFactory implements ProviderFactory {

    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        // This is an identity comparison, so a subtype or supertype of SigmaErrorService does not
        // match.
        if (providerInterface == SigmaErrorService.class) {
            return providerInterface.cast(new SigmaErrorServiceImpl(serviceProvider));
        }

        return null;
    }
}
