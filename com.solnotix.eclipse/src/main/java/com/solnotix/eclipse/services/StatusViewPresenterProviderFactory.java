/*
 * Supplies the status view presenter provider to the provider framework. createProvider builds a
 * StatusViewPresenterProviderImpl with the given ServiceProvider, and getInterfaceType names
 * StatusViewPresenterProvider as the interface it serves.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;
import com.solnotix.core.services.view.StatusViewPresenterProvider;

public class StatusViewPresenterProviderFactory extends AbstractProviderFactory<StatusViewPresenterProvider, StatusViewPresenterProviderImpl> {
    @Override
    protected StatusViewPresenterProviderImpl createProvider(ServiceProvider serviceProvider) {
        return new StatusViewPresenterProviderImpl(serviceProvider);
    }

    @Override
    protected Class<StatusViewPresenterProvider> getInterfaceType() {
        return StatusViewPresenterProvider.class;
    }
}
