/*
 * Lets the generic provider factory build a MavenBuildToolProvider from the given ServiceProvider
 * and report BuildToolProvider as the interface type that the product serves.
 */
package com.solnotix.eclipse.buildtool;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;
import com.solnotix.core.services.providers.BuildToolProvider;

public class MavenBuildToolProviderFactory extends AbstractProviderFactory<BuildToolProvider, MavenBuildToolProvider> {

    @Override
    protected MavenBuildToolProvider createProvider(ServiceProvider serviceProvider) {
        return new MavenBuildToolProvider(serviceProvider);
    }

    @Override
    protected Class<BuildToolProvider> getInterfaceType() {
        return BuildToolProvider.class;
    }

}
