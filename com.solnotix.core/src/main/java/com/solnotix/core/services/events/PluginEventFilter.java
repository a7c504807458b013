package com.solnotix.core.services.events;

/**
 * A topic of plug-in events of type {@code E}. A listener is registered for one filter and receives the events
 * published with a filter set that contains it. The filters are enums, one per event type.
 *
 * @param <E> the event type
 */
public interface PluginEventFilter<E> {
}
