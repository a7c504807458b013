/*
 * Supplies a new IssueSelectionServiceImpl built from the ServiceProvider it is handed, and
 * reports IssueSelectionService as the interface type that this factory provides.
 */
package com.solnotix.core.scan;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Registers {@link IssueSelectionServiceImpl} on the extension point {@code com.solnotix.providers}.
 */
public class IssueSelectionServiceFactory extends AbstractProviderFactory<IssueSelectionService, IssueSelectionServiceImpl> {
    @NotNull
    @Override
    protected IssueSelectionServiceImpl createProvider(@NotNull ServiceProvider serviceProvider) {
        // Each call builds a fresh instance, with nothing selected and no listeners.
        return new IssueSelectionServiceImpl(serviceProvider);
    }

    @NotNull
    @Override
    protected Class<IssueSelectionService> getInterfaceType() {
        return IssueSelectionService.class;
    }
}
