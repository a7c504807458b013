/*
 * Creates an EclipseWebBrowserService for the WebBrowserService interface only, matching the class
 * object by identity. The service provider is ignored, and other interfaces receive null.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.WebBrowserService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseWebBrowserServiceFactory implements ProviderFactory {

    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        if (providerInterface == WebBrowserService.class) {
            return providerInterface.cast(new EclipseWebBrowserService());
        }

        return null;
    }
}
