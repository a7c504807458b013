/*
 * Ties UiComponentFactoryImpl into the base provider factory: getInterfaceType names the
 * UiComponentFactory interface it serves, and createProvider builds a new implementation around
 * the given service provider.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UiComponentFactory;
import com.solnotix.core.services.impl.AbstractProviderFactory;

public class UiComponentFactoryFactory extends AbstractProviderFactory<UiComponentFactory, UiComponentFactoryImpl> {
	@Override
	protected UiComponentFactoryImpl createProvider(final ServiceProvider serviceProvider) {
		return new UiComponentFactoryImpl(serviceProvider);
	}

	@Override
	protected Class<UiComponentFactory> getInterfaceType() {
		return UiComponentFactory.class;
	}
}
