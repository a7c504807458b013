/*
 * Plugs the Eclipse analysis context service into the shared provider factory: the base class
 * serves the AnalysisContextService interface by creating an EclipseAnalysisContextService bound
 * to the given service provider.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.AnalysisContextService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;

public class EclipseAnalysisContextServiceFactory
		extends AbstractProviderFactory<AnalysisContextService, EclipseAnalysisContextService> {

	@Override
	protected EclipseAnalysisContextService createProvider(ServiceProvider serviceProvider) {
		return new EclipseAnalysisContextService(serviceProvider);
	}

	@Override
	protected Class<AnalysisContextService> getInterfaceType() {
		return AnalysisContextService.class;
	}
}
