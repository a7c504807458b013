/*
 * Supplies the Eclipse notification popup service: when asked for NotificationPopupService it
 * returns a new instance on each call, and null for any other interface.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.NotificationPopupService;
import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseNotificationPopupServiceFactory implements ProviderFactory {
    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        // Compared by identity, so only that exact class token matches.
        if (providerInterface == NotificationPopupService.class) {
            return providerInterface.cast(new EclipseNotificationPopupService());
        } else {
            return null;
        }
    }
}
