/*
 * Lets the generic provider factory build a GradleBuildToolProvider from the given ServiceProvider
 * and report BuildToolProvider as the interface type that the product serves.
 */
package com.solnotix.eclipse.buildtool;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;
import com.solnotix.core.services.providers.BuildToolProvider;

public class GradleBuildToolProviderFactory extends AbstractProviderFactory<BuildToolProvider, GradleBuildToolProvider> {

    @Override
    protected GradleBuildToolProvider createProvider(ServiceProvider serviceProvider) {
        return new GradleBuildToolProvider(serviceProvider);
    }

    @Override
    protected Class<BuildToolProvider> getInterfaceType() {
        return BuildToolProvider.class;
    }

}
