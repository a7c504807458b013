package com.solnotix.core.services.impl;

import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for services that look up other services.
 */
public abstract class ProviderBase {
    /**
     * Set once at construction; every lookup of a subclass goes through this provider.
     */
    private final ServiceProvider serviceProvider;

    protected ProviderBase(@NotNull ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * Returns the service provider this service was created by.
     */
    @NotNull
    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }
}
