package com.solnotix.core.services.events;

/**
 * Receives plug-in events of type {@code E}.
 *
 * @param <E> the event type
 */
@FunctionalInterface
public interface PluginEventListener<E> {
    /** Called with each event published for the filter the listener was registered with. */
    void onEvent(E event);
}
