/*
 * Supplies the tool-state service: createProvider builds a ToolStateServiceImpl around the given
 * service provider, and getInterfaceType names ToolStateService as the type this factory provides.
 */
package com.solnotix.core.services.impl;

import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the {@link ToolStateService}.
 */
public class ToolStateServiceFactory extends AbstractProviderFactory<ToolStateService, ToolStateServiceImpl> {
    @NotNull
    @Override
    protected ToolStateServiceImpl createProvider(@NotNull ServiceProvider serviceProvider) {
        return new ToolStateServiceImpl(serviceProvider);
    }

    @NotNull
    @Override
    protected Class<ToolStateService> getInterfaceType() {
        return ToolStateService.class;
    }
}
