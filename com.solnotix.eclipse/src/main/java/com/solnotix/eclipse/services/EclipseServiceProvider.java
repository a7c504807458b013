package com.solnotix.eclipse.services;

import com.solnotix.core.services.ProviderFactory;
import com.solnotix.core.services.impl.AbstractServiceProvider;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Provides required state service.
 */
public class EclipseServiceProvider extends AbstractServiceProvider {

    /**
     * Obtains an instance of the requested service type.
     *
     * @param <T>              - the type of the requested service
     * @param requestedService - the class object of the requested service
     * @return The service object of the requested type, or null if not supported
     */
    @Override
    protected <T> T getServiceImpl(final Class<T> requestedService) {
        final ImmutableList<T> implementations = getProvidersImpl(requestedService);

        // No registered provider gives null. Two or more is treated as a configuration error
        // instead of silently picking one.
        if (implementations.isEmpty()) {
            return null;
        } else if (implementations.size() != 1) {
            throw new IllegalArgumentException(String.format("Only one implementation of the %s service should be provided; found %d",
                    requestedService.getName(), implementations.size()));
        }

        return implementations.get(0);
    }

    /**
     * Obtains an immutable list of instances of service providers for the given
     * capability, who support the provider interface.
     *
     * @param <T>               - the type of the requested provider implementation
     * @param providerInterface - the class object of the requested provider interface
     * @return A (possibly empty) list of service providers implementing the given provider interface.
     */
    @Override
    protected <T> ImmutableList<T> getProvidersImpl(final Class<T> providerInterface) {
        @SuppressWarnings("ConstantConditions") //This is unlikely to be null
        final String providerClass = providerInterface.getName();

        // Find any provider extensions that match this interface.
        final IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.solnotix.providers");
        final IExtension[] extensions = extensionPoint.getExtensions();
        final List<IConfigurationElement> relevantExtensions = new ArrayList<>();
        for (final IExtension extension : extensions) {
            final IConfigurationElement[] configurationElements = extension.getConfigurationElements();
            for (final IConfigurationElement configurationElement : configurationElements) {
                // Only the first "provider" element of each extension is looked at, because of the
                // break below, whether or not its class name matched.
                if ("provider".equals(configurationElement.getName())) {
                    final String providerClassName = configurationElement.getAttribute("providerClass");

                    if (providerClass.equals(providerClassName)) {
                        relevantExtensions.add(configurationElement);
                    }

                    break;
                }
            }
        }

        // Construct provider factories for every extension that was discovered; and allow
        // them to provide the desired interface.
        final ImmutableList.Builder<T> builder = ImmutableList.builder();
        for (final IConfigurationElement extension : relevantExtensions) {
            final ProviderFactory factory;
            try {
                // Each call creates a new factory through the extension registry, so nothing is
                // cached between lookups.
                factory = (ProviderFactory)extension.createExecutableExtension("class");
            } catch (CoreException | ClassCastException e) {
                // We found an extension, but it's not a provider factory. Skip it.
                continue;
            }

            final T provider = factory.create(providerInterface, this);

            // A factory that returns null does not support this interface, so it adds nothing to
            // the list.
            if (provider != null) {
                builder.add(provider);
            }
        }

        return builder.build();
    }
}
