/*
 * Plugs the plugin's ServiceProvider into the workbench service mechanism, building an
 * EclipseServiceProvider on request and returning null for any other interface.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.ServiceProvider;

import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Factory class enabling the service provider service.
 */
public class EclipseServiceProviderServiceFactory extends AbstractServiceFactory {
    @Override
    public Object create(final Class serviceInterface, final IServiceLocator parentLocator, final IServiceLocator locator) {
        Object ret = null;

        if (serviceInterface == ServiceProvider.class) {
            // Each matching request builds a new instance; this factory caches nothing.
            ret = new EclipseServiceProvider();
        }

        return ret;
    }
}
