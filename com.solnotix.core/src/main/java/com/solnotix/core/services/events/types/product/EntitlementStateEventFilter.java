package com.solnotix.core.services.events.types.product;

import com.solnotix.core.services.events.PluginEventFilter;

/**
 * Topics of {@link EntitlementStateEvent}s: the entitlement of all products, and the part that concerns the
 * code-analysis (SAST) feature.
 */
public enum EntitlementStateEventFilter implements PluginEventFilter<EntitlementStateEvent> {
    /**
     * A listener gets an event only when registered for one of the filters it was published with.
     */
    ALL_PRODUCTS,
    SAST_FEATURE
}
