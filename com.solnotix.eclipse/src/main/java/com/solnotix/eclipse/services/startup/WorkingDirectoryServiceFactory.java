/*
 * Ties WorkingDirectoryServiceImpl into the base provider factory: getInterfaceType names
 * WorkingDirectoryService, and createProvider builds a new implementation with the given service
 * provider.
 */
package com.solnotix.eclipse.services.startup;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;
import com.solnotix.core.services.startup.WorkingDirectoryService;

public class WorkingDirectoryServiceFactory extends AbstractProviderFactory<WorkingDirectoryService, WorkingDirectoryServiceImpl> {
	@Override
	protected WorkingDirectoryServiceImpl createProvider(final ServiceProvider serviceProvider) {
		return new WorkingDirectoryServiceImpl(serviceProvider);
	}

	@Override
	protected Class<WorkingDirectoryService> getInterfaceType() {
		return WorkingDirectoryService.class;
	}
}
