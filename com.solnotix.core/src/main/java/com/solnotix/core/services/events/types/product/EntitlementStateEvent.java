package com.solnotix.core.services.events.types.product;

import org.jetbrains.annotations.NotNull;

import com.solnotix.core.models.entitlement.Entitlement;

/**
 * Published when the entitlement (what the user may scan with) is known or has changed.
 */
public class EntitlementStateEvent {
    /** The current entitlement. */
    @NotNull
    public final Entitlement entitlement;

    /**
     * Holds the given entitlement object itself; no copy is made.
     */
    public EntitlementStateEvent(@NotNull Entitlement entitlement) {
        this.entitlement = entitlement;
    }
}
