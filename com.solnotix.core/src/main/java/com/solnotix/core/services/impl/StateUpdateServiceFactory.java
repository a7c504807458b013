/*
 * Lets the service provider create the state update service; requests for other interfaces get
 * null. The implementation looks up no services, so the provider passed in is not given to it.
 */
package com.solnotix.core.services.impl;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.StateUpdateService;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the {@link StateUpdateService}.
 */
public class StateUpdateServiceFactory extends AbstractProviderFactory<StateUpdateService, StateUpdateServiceImpl> {
    @NotNull
    @Override
    protected StateUpdateServiceImpl createProvider(@NotNull ServiceProvider serviceProvider) {
        return new StateUpdateServiceImpl();
    }

    @NotNull
    @Override
    protected Class<StateUpdateService> getInterfaceType() {
        return StateUpdateService.class;
    }
}
