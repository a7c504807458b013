/*
 * Keeps a list of listener and filter registrations. On publish, it picks the registrations whose
 * filter is in the event's filter set and calls their listeners one after another on a background
 * thread through Threading. A listener registered for two filters in the set is called once per
 * registration. Removal goes by listener identity and takes effect even for an event that is
 * already queued, because delivery checks the live list again.
 */
package com.solnotix.core.services.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

import com.google.common.util.concurrent.ListenableFuture;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.services.concurrent.utils.MoreFutures;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

/**
 * The event bus: keeps (listener, filter) registrations and delivers each event on a background thread to the
 * listeners registered for one of the event's filters. Safe to use from any thread.
 */
public abstract class AbstractPluginEventService implements PluginEventService {
    private static final CSLogger logger = Logger.getLogger(AbstractPluginEventService.class.getName());

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    @Override
    public <E> void addPluginEventListener(@NotNull PluginEventListener<E> listener, @NotNull PluginEventFilter<E> filter) {
        registrations.add(new Registration(listener, filter));
    }

    @Override
    public void removePluginEventListener(@NotNull PluginEventListener<?> listener) {
        // The comparison uses ==, so an equal but distinct listener object is not removed. Every
        // registration of that object is removed, whatever its filter.
        registrations.removeIf(registration -> registration.listener == listener);
    }

    @NotNull
    @Override
    public <E> ListenableFuture<Void> notifyPluginEventListenersAsync(@NotNull E event, @NotNull Set<? extends PluginEventFilter<E>> filters) {
        // The targets are fixed now from a snapshot of the copy-on-write list, so a listener added
        // after this call does not receive this event.
        List<Registration> targets = new ArrayList<>();
        for (Registration registration : registrations) {
            if (filters.contains(registration.filter)) {
                targets.add(registration);
            }
        }
        // With no matching registration, the returned future is already complete and no background
        // task is queued.
        if (targets.isEmpty()) {
            return MoreFutures.immediateNull();
        }
        return Threading.runOnBackgroundThreadAsync(ignored -> {
            for (Registration registration : targets) {
                deliver(registration, event);
            }
            return null;
        });
    }

    /**
     * contains relies on Registration's identity equality, so re-adding a removed listener creates
     * a new registration and does not restore delivery to the old one.
     */
    @SuppressWarnings("unchecked")
    private <E> void deliver(Registration registration, E event) {
        // A listener removed after the event was published no longer receives it.
        if (!registrations.contains(registration)) {
            return;
        }
        // A failing listener is logged and skipped, so the remaining listeners still get the event
        // and the future completes normally. An Error is not caught and ends the loop.
        try {
            ((PluginEventListener<E>) registration.listener).onEvent(event);
        } catch (RuntimeException e) {
            logger.error("Plug-in event listener failed on " + event.getClass().getSimpleName(), e);
        }
    }

    /** One listener registered for one filter; compared by identity. */
    private static final class Registration {
        private final PluginEventListener<?> listener;
        private final PluginEventFilter<?> filter;

        Registration(PluginEventListener<?> listener, PluginEventFilter<?> filter) {
            this.listener = listener;
            this.filter = filter;
        }
    }
}
