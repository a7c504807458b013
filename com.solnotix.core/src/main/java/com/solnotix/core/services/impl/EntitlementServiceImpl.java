/*
 * Caches the product entitlement reported by the controller and tells plug-in event listeners
 * about it. refreshAsync asks the controller over gRPC. Every outcome (an answer, a failure or no
 * controller) goes through take, which stores the value, marks startup complete and publishes an
 * event to every filter when the value changed or on the first take.
 * broadcastEntitlementStateEvents sends the cached value again for a single filter, and the
 * getters read the volatile fields without locking.
 */
package com.solnotix.core.services.impl;

import com.solnotix.controller.services.EntitlementRequest;
import com.solnotix.controller.services.EntitlementResponse;
import com.solnotix.controller.services.EntitlementServiceGrpc;
import com.solnotix.core.controller.ControllerCalls;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.models.entitlement.Entitlement;
import com.solnotix.core.services.EntitlementService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.events.PluginEventService;
import com.solnotix.core.services.events.types.product.EntitlementStateEvent;
import com.solnotix.core.services.events.types.product.EntitlementStateEventFilter;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import io.grpc.Channel;

import java.util.EnumSet;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the entitlement the controller grants (none until the controller says otherwise) and
 * publishes its changes as {@link EntitlementStateEvent}s.
 */
public class EntitlementServiceImpl extends ProviderBase implements EntitlementService {
    private static final CSLogger logger = Logger.getLogger(EntitlementServiceImpl.class.getName());

    /**
     * Both fields are volatile so the getters see take's writes without the lock; take updates
     * them together under the lock.
     */
    private volatile Entitlement entitlement = Entitlement.NONE;
    private volatile boolean startupComplete;

    public EntitlementServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @NotNull
    @Override
    public Entitlement getCachedProductEntitlement() {
        return entitlement;
    }

    @Override
    public void broadcastEntitlementStateEvents(@NotNull EntitlementStateEventFilter filter) {
        getServiceProvider().getService(PluginEventService.class)
                .notifyPluginEventListenersAsync(new EntitlementStateEvent(entitlement), EnumSet.of(filter));
    }

    @NotNull
    @Override
    public Boolean isStartupComplete() {
        return startupComplete;
    }

    /**
     * Asks the controller for the entitlement and publishes it when it changed. Without a
     * controller, or when the call fails, the entitlement is none. The future completes when the
     * answer is taken; it does not fail.
     */
    @NotNull
    public ListenableFuture<Entitlement> refreshAsync() {
        final Optional<Channel> channel = getServiceProvider().getService(ControllerClientService.class).getChannel();
        if (channel.isEmpty()) {
            logger.warn("The controller does not run; no entitlement");
            // NONE is still taken when there is no controller, so startup completes and listeners
            // learn the state.
            return Futures.immediateFuture(take(Entitlement.NONE));
        }
        final ListenableFuture<EntitlementResponse> response = ControllerCalls.unary(
                EntitlementServiceGrpc.newStub(channel.get())::getEntitlement, EntitlementRequest.getDefaultInstance());
        // The answer's three ready-to-scan flags become the Entitlement's fields in this order.
        final ListenableFuture<Entitlement> taken = Futures.transform(response, answer -> take(new Entitlement(
                answer.getCoverityReadyToScan(), answer.getSigmaReadyToScan(), answer.getBlackDuckReadyToScan())),
                MoreExecutors.directExecutor());
        // Catches failures of the call and of the transform above, so they end as NONE rather than
        // as a failed future.
        return Futures.catching(taken, Exception.class, e -> {
            logger.warn("Asking the controller for the entitlement failed", e);
            return take(Entitlement.NONE);
        }, MoreExecutors.directExecutor());
    }

    @NotNull
    private Entitlement take(@NotNull Entitlement received) {
        final boolean changed;
        synchronized (this) {
            // The first take always counts as a change, even when it equals the initial value. For
            // example, with no controller the first take receives NONE, which equals the initial
            // NONE, but startupComplete is false, so changed is true. A second NONE then gives
            // false.
            changed = !received.equals(entitlement) || !startupComplete;
            entitlement = received;
            startupComplete = true;
        }
        logger.info("Entitlement: " + received);
        if (changed) {
            // Publishing runs after the lock is released, and only when the value changed.
            getServiceProvider().getService(PluginEventService.class).notifyPluginEventListenersAsync(
                    new EntitlementStateEvent(received), EnumSet.allOf(EntitlementStateEventFilter.class));
        }
        return received;
    }
}
