/*
 * Registers the Eclipse dialog implementation with the shared provider factory, which serves the
 * DialogService interface by building a DialogServiceImpl bound to the given service provider.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.DialogService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;

public class DialogProviderFactory
		extends AbstractProviderFactory<DialogService, DialogServiceImpl> {

	@Override
	protected DialogServiceImpl createProvider(ServiceProvider serviceProvider) {
		return new DialogServiceImpl(serviceProvider);
	}

	@Override
	protected Class<DialogService> getInterfaceType() {
		return DialogService.class;
	}
}
