package com.solnotix.core.services.events;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * In-process event bus of the plug-in.
 */
public interface PluginEventService {
    /** Registers the listener for the events published with the given filter. */
    <E> void addPluginEventListener(@NotNull PluginEventListener<E> listener, @NotNull PluginEventFilter<E> filter);

    /** Unregisters the listener from every filter; it receives no event delivered after this call. */
    void removePluginEventListener(@NotNull PluginEventListener<?> listener);

    /**
     * Delivers the event, in the background, to every listener registered for one of the filters. The future
     * completes when all of them have been called.
     */
    @NotNull
    <E> ListenableFuture<Void> notifyPluginEventListenersAsync(@NotNull E event, @NotNull Set<? extends PluginEventFilter<E>> filters);
}
