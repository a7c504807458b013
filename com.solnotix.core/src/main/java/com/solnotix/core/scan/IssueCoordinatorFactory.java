/*
 * Supplies a new IssueCoordinatorImpl built from the ServiceProvider it is handed, and reports
 * IssueCoordinator as the interface type that this factory provides.
 */
package com.solnotix.core.scan;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Registers {@link IssueCoordinatorImpl} on the extension point {@code com.solnotix.providers}.
 */
public class IssueCoordinatorFactory extends AbstractProviderFactory<IssueCoordinator, IssueCoordinatorImpl> {
    @NotNull
    @Override
    protected IssueCoordinatorImpl createProvider(@NotNull ServiceProvider serviceProvider) {
        // Each call builds a fresh instance, and its issues per tab start out empty.
        return new IssueCoordinatorImpl(serviceProvider);
    }

    @NotNull
    @Override
    protected Class<IssueCoordinator> getInterfaceType() {
        return IssueCoordinator.class;
    }
}
