package com.solnotix.core.services;

import com.solnotix.core.models.entitlement.Entitlement;
import com.solnotix.core.services.events.types.product.EntitlementStateEventFilter;

import org.jetbrains.annotations.NotNull;

/**
 * The product entitlement granted by a licence or a server sign-in.
 */
public interface EntitlementService {
    /**
     * Returns the entitlement last reported by the controller (no entitlement before that).
     */
    @NotNull
    Entitlement getCachedProductEntitlement();

    /**
     * Publishes the current entitlement state again as entitlement-state events matching the filter.
     */
    void broadcastEntitlementStateEvents(@NotNull EntitlementStateEventFilter filter);

    /**
     * Tells whether the start-up entitlement check has completed.
     */
    @NotNull
    Boolean isStartupComplete();
}
