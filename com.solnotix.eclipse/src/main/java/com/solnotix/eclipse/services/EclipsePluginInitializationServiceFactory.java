/*
 * Supplies the plugin initialization service: for exactly PluginInitializationService it builds a
 * new EclipsePluginInitializationService and hands it the requesting service provider. For any
 * other interface it returns null.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.PluginInitializationService;
import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipsePluginInitializationServiceFactory implements ProviderFactory {

	@Nullable
	@Override
	public <T> T create(
	        @NotNull  Class<T> providerInterface,
	        @NotNull  ServiceProvider serviceProvider)
	{
        if (providerInterface == PluginInitializationService.class) {
            return providerInterface.cast(new EclipsePluginInitializationService(serviceProvider));
        } else {
            return null;
        }
	}
}
