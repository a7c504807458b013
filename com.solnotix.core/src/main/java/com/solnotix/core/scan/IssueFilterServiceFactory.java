/*
 * Supplies a new IssueFilterServiceImpl built from the ServiceProvider it is handed, and reports
 * IssueFilterService as the interface type that this factory provides.
 */
package com.solnotix.core.scan;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Registers {@link IssueFilterServiceImpl} on the extension point {@code com.solnotix.providers}.
 */
public class IssueFilterServiceFactory extends AbstractProviderFactory<IssueFilterService, IssueFilterServiceImpl> {
    @NotNull
    @Override
    protected IssueFilterServiceImpl createProvider(@NotNull ServiceProvider serviceProvider) {
        // Each call builds a fresh instance, with no cached filter results and no listeners.
        return new IssueFilterServiceImpl(serviceProvider);
    }

    @NotNull
    @Override
    protected Class<IssueFilterService> getInterfaceType() {
        return IssueFilterService.class;
    }
}
