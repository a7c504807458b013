/*
 * Creates the Eclipse controller extraction service on request. It answers only when asked for the
 * ControllerExtractionService interface, casting the new instance to that type, and returns null
 * for any other interface.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.controller.ControllerExtractionService;
import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseControllerExtractionServiceFactory implements ProviderFactory {
	@Override
	@Nullable
	public <T> T create(
			@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
		// This is an identity check, so subtypes and any other requested class fall through to
		// null.
		if (providerInterface == ControllerExtractionService.class) {
			return providerInterface.cast(new EclipseControllerExtractionService(serviceProvider));
		}
		return null;
	}

}
