/*
 * Registers ControllerClientServiceImpl as the provider behind the ControllerClientService
 * interface; the base factory calls createProvider with the service provider and keys the result
 * by getInterfaceType.
 */
package com.solnotix.core.controller;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the {@link ControllerClientService}.
 */
public class ControllerClientServiceFactory extends AbstractProviderFactory<ControllerClientService, ControllerClientServiceImpl> {
    @NotNull
    @Override
    protected ControllerClientServiceImpl createProvider(@NotNull ServiceProvider serviceProvider) {
        // The provider is built without starting anything; the controller runs only once start is
        // called.
        return new ControllerClientServiceImpl(serviceProvider);
    }

    @NotNull
    @Override
    protected Class<ControllerClientService> getInterfaceType() {
        return ControllerClientService.class;
    }
}
