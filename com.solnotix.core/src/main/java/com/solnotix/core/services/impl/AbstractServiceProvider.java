package com.solnotix.core.services.impl;

import com.solnotix.core.services.ServiceProvider;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base service provider: resolves each interface once through the subclass and then hands out
 * the same instance, because services keep state between lookups.
 * <p>
 * Resolution of one interface is serialised on that interface only, so services that look up
 * other services while they are created do not block unrelated lookups. A service that (directly
 * or indirectly) needs itself while it is being created is reported as an error. An interface no
 * provider answers is not remembered, so a later lookup tries again.
 */
public abstract class AbstractServiceProvider implements ServiceProvider {
    /**
     * One entry per interface ever asked for, kept even when nothing was found. computeIfAbsent
     * only creates the entry; resolution runs later under the entry's monitor, not inside the
     * map's compute.
     */
    private final ConcurrentMap<Class<?>, Entry> entries = new ConcurrentHashMap<>();

    /** What is known about one interface; guarded by its own monitor. */
    private static final class Entry {
        private Object service;
        private ImmutableList<?> providers;
        private Thread resolvingThread;
    }

    @Nullable
    @Override
    public <T> T getService(@NotNull Class<T> serviceInterface) {
        final Entry entry = entries.computeIfAbsent(serviceInterface, key -> new Entry());
        // The monitor is reentrant: the same thread coming back for the same interface gets
        // through here and is stopped by beginResolving instead of waiting on itself.
        synchronized (entry) {
            if (entry.service == null) {
                // A single registered provider doubles as the service, so both lookups hand out
                // one instance. With none or several, getServiceImpl decides.
                if (entry.providers != null && entry.providers.size() == 1) {
                    entry.service = entry.providers.get(0);
                } else {
                    beginResolving(entry, serviceInterface);
                    try {
                        entry.service = getServiceImpl(serviceInterface);
                    } finally {
                        // Cleared in finally, so after a failed creation the service stays null
                        // and a later lookup tries again.
                        entry.resolvingThread = null;
                    }
                }
            }
            return serviceInterface.cast(entry.service);
        }
    }

    @NotNull
    @Override
    public <T> ImmutableList<T> getProviders(@NotNull Class<T> providerInterface) {
        final Entry entry = entries.computeIfAbsent(providerInterface, key -> new Entry());
        synchronized (entry) {
            if (entry.providers == null) {
                if (entry.service != null) {
                    // An already created service becomes the only provider, so no second instance
                    // is made.
                    entry.providers = ImmutableList.of(entry.service);
                } else {
                    beginResolving(entry, providerInterface);
                    try {
                        final ImmutableList<T> found = getProvidersImpl(providerInterface);
                        // Nothing found is not remembered, like in getService.
                        entry.providers = found.isEmpty() ? null : found;
                    } finally {
                        entry.resolvingThread = null;
                    }
                }
            }
            if (entry.providers == null) {
                return ImmutableList.of();
            }
            // Entries hold Object, so every element is cast into a new typed list.
            final ImmutableList.Builder<T> builder = ImmutableList.builder();
            for (Object provider : entry.providers) {
                builder.add(providerInterface.cast(provider));
            }
            return builder.build();
        }
    }

    private static void beginResolving(@NotNull Entry entry, @NotNull Class<?> serviceInterface) {
        if (entry.resolvingThread == Thread.currentThread()) {
            throw new IllegalStateException("Circular service dependency while creating " + serviceInterface.getName());
        }
        entry.resolvingThread = Thread.currentThread();
    }

    /**
     * Creates the implementation of a service.
     *
     * @return the new service, or null when no provider is registered for it
     * @throws IllegalArgumentException when more than one provider answers the interface
     */
    @Nullable
    protected abstract <T> T getServiceImpl(@NotNull Class<T> requestedService);

    /**
     * Creates every provider registered for an interface.
     *
     * @return the new providers, possibly empty
     */
    @NotNull
    protected abstract <T> ImmutableList<T> getProvidersImpl(@NotNull Class<T> providerInterface);
}
