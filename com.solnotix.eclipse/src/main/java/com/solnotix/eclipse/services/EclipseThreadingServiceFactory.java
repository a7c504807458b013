/*
 * Builds a new EclipseThreadingService only when asked for exactly ThreadingService, compared by
 * class identity. Any other interface yields null, and the service provider argument is unused.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.ThreadingService;

public class EclipseThreadingServiceFactory implements ProviderFactory {

    @Override
    public <T> T create(Class<T> providerInterface, ServiceProvider serviceProvider) {
        if (providerInterface == ThreadingService.class) {
            return providerInterface.cast(new EclipseThreadingService());
        }

        return null;
    }
}
