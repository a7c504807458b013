/*
 * Supplies the contributing-details presenter: createProvider builds a
 * ContributingDetailPresenterProviderImpl around the service provider, and getInterfaceType names
 * ContributingDetailPresenterProvider as the type this factory provides.
 */
package com.solnotix.core.services.view;

import org.jetbrains.annotations.NotNull;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AbstractProviderFactory;

/**
 * Creates the {@link ContributingDetailPresenterProvider}.
 */
public class ContributingDetailPresenterProviderFactory
        extends AbstractProviderFactory<ContributingDetailPresenterProvider, ContributingDetailPresenterProviderImpl> {
    @NotNull
    @Override
    protected ContributingDetailPresenterProviderImpl createProvider(@NotNull ServiceProvider serviceProvider) {
        return new ContributingDetailPresenterProviderImpl(serviceProvider);
    }

    @NotNull
    @Override
    protected Class<ContributingDetailPresenterProvider> getInterfaceType() {
        return ContributingDetailPresenterProvider.class;
    }
}
