/*
 * Supplies IssuesViewStateService by building a StateServiceImpl around the given ServiceProvider.
 * Requests for any other interface, compared by class identity, get null.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.view.IssuesViewStateService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StateServiceFactory implements ProviderFactory {
    @Nullable
    @Override
    public <T> T create(@NotNull Class<T> providerInterface, @NotNull ServiceProvider serviceProvider) {
        if (providerInterface == IssuesViewStateService.class) {
            return providerInterface.cast(new StateServiceImpl(serviceProvider));
        }

        return null;
    }
}
