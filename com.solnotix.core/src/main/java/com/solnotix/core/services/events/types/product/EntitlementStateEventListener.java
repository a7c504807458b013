package com.solnotix.core.services.events.types.product;

import com.solnotix.core.services.events.PluginEventListener;

/**
 * Receives {@link EntitlementStateEvent}s.
 */
@FunctionalInterface
public interface EntitlementStateEventListener extends PluginEventListener<EntitlementStateEvent> {
}
