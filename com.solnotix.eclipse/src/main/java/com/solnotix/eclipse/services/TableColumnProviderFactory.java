/*
 * Gives the service provider a new TableColumnsProviderImpl when asked for TableColumnsProvider
 * and null for any other interface type; the ServiceProvider argument is not used.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.models.issues.tabs.strategies.TableColumnsProvider;
import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TableColumnProviderFactory implements ProviderFactory {
    @Override
    @Nullable
    public <T> T create(@NotNull final Class<T> interfaceType, @NotNull final ServiceProvider serviceProvider) {
        if (interfaceType == TableColumnsProvider.class) {
            return interfaceType.cast(new TableColumnsProviderImpl());
        }
        return null;
    }
}
