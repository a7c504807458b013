/*
 * Lets a ServiceProvider obtain a ProxySettingsChangeListener. A new instance is built for each
 * matching request, and building it also runs that listener's initial proxy sync.
 */
package com.solnotix.eclipse.listener;

import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Factory that provides an instance of ProxySettingsChangeListener to an SDK ServiceProvider.
 *
 */
public class ProxySettingsChangeListenerFactory implements ProviderFactory
{
    @Override
    @Nullable
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider)
    {
        // This is an identity test, so only this exact class matches; any other requested type
        // gets null.
        if (providerInterface == ProxySettingsChangeListener.class)
        {
            return providerInterface.cast(new ProxySettingsChangeListener());
        }

        return null;
    }
}
