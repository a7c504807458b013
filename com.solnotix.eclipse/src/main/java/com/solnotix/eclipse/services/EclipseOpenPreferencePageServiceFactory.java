/*
 * Supplies the preference page service: for exactly OpenPreferencePageService it returns a new
 * EclipseOpenPreferencePageService on each call, otherwise null.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.OpenPreferencePageService;
import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseOpenPreferencePageServiceFactory implements ProviderFactory
{
    @Nullable
    @Override
    public <T> T create(
            @NotNull Class<T> providerInterface,
            @NotNull ServiceProvider serviceProvider)
    {
        // Identity check, so only that exact class token matches.
        if (providerInterface == OpenPreferencePageService.class)
            return providerInterface.cast(new EclipseOpenPreferencePageService());
        else
            return null;
    }
}
