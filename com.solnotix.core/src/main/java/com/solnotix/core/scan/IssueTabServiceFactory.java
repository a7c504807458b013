/*
 * Pairs the IssueTabService interface with its implementation: createProvider builds a new
 * IssueTabServiceImpl on the service provider it is given, and getInterfaceType names the
 * interface that implementation stands for.
 */
package com.solnotix.core.scan;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Registers {@link IssueTabServiceImpl} on the extension point {@code com.solnotix.providers}.
 */
public class IssueTabServiceFactory extends AbstractProviderFactory<IssueTabService, IssueTabServiceImpl> {
    @NotNull
    @Override
    protected IssueTabServiceImpl createProvider(@NotNull ServiceProvider serviceProvider) {
        return new IssueTabServiceImpl(serviceProvider);
    }

    @NotNull
    @Override
    protected Class<IssueTabService> getInterfaceType() {
        return IssueTabService.class;
    }
}
