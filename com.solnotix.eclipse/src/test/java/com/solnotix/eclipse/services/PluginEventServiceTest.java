/*
 * Checks that the workbench's plug-in event service delivers an event only to listeners registered
 * under one of the event's filters, and stops delivering to a listener once it is removed. setUp
 * registers a tool-state listener under the SAST filter and a license listener under the
 * standard-edition registration filter; tearDown removes both so the shared service is left as
 * found. Each listener appends its own tag to received, so one list shows which listeners ran and
 * how often. Delivery is asynchronous, so await pumps the UI event loop until the returned future
 * completes.
 */
package com.solnotix.eclipse.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.ThreadingService;
import com.solnotix.core.services.events.PluginEventListener;
import com.solnotix.core.services.events.PluginEventService;
import com.solnotix.core.services.events.types.license.LicenseStateEvent;
import com.solnotix.core.services.events.types.license.LicenseStateEventFilter;
import com.solnotix.core.services.events.types.toolstate.ToolStateEvent;
import com.solnotix.core.services.events.types.toolstate.ToolStateEventFilter;
import com.solnotix.core.services.events.types.toolstate.ToolStateEventListener;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The plug-in event bus delivers an event only to the listeners of its filters, and no longer once removed.
 */
class PluginEventServiceTest {
    /**
     * A concurrent list, as listeners may run on a thread other than the test's while the test
     * reads it.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final ToolStateEventListener toolListener = event -> received.add("tool");
    private final PluginEventListener<LicenseStateEvent> licenseListener = event -> received.add("license");

    private ThreadingService threadingService;
    private PluginEventService eventService;

    @BeforeEach
    void setUp() {
        ServiceProvider serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        threadingService = serviceProvider.getService(ThreadingService.class);
        eventService = serviceProvider.getService(PluginEventService.class);
        // The service is shared through the workbench, so registrations outlive this test unless
        // tearDown removes them.
        eventService.addPluginEventListener(toolListener, ToolStateEventFilter.SAST);
        eventService.addPluginEventListener(licenseListener, LicenseStateEventFilter.SUCCESSFUL_STANDARD_EDITION_REGISTRATION);
    }

    @AfterEach
    void tearDown() {
        // Also runs after the test body, which has already removed toolListener itself.
        eventService.removePluginEventListener(toolListener);
        eventService.removePluginEventListener(licenseListener);
    }

    @Test
    void eventReachesOnlyListenersOfItsFiltersUntilRemoved() throws Exception {
        // Only the license filter is in the set, so only the license listener is expected to run.
        await(eventService.notifyPluginEventListenersAsync(new LicenseStateEvent(),
                EnumSet.of(LicenseStateEventFilter.SUCCESSFUL_STANDARD_EDITION_REGISTRATION)));
        assertEquals(List.of("license"), received);

        // Cleared between steps so each assertion sees the deliveries of one notification only.
        received.clear();
        await(eventService.notifyPluginEventListenersAsync(new ToolStateEvent(Map.of()), EnumSet.of(ToolStateEventFilter.SAST)));
        assertEquals(List.of("tool"), received);

        received.clear();
        // An empty filter set matches no registration, so even the SAST-registered tool listener
        // gets nothing.
        await(eventService.notifyPluginEventListenersAsync(new ToolStateEvent(Map.of()), EnumSet.noneOf(ToolStateEventFilter.class)));
        assertTrue(received.isEmpty());

        // The same SAST event that reached the tool listener before must now reach nobody.
        eventService.removePluginEventListener(toolListener);
        await(eventService.notifyPluginEventListenersAsync(new ToolStateEvent(Map.of()), EnumSet.of(ToolStateEventFilter.SAST)));
        assertTrue(received.isEmpty());
    }

    /** Processes UI events until the future is done (at most ten seconds), then waits for its result. */
    private void await(ListenableFuture<Void> future) throws Exception {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // A no-op timer due as the deadline passes, so the UI loop has an event to wake on even if
        // nothing else arrives.
        Display.getCurrent().timerExec(10_000, () -> { });
        // The condition ends dispatching once the future is done or ten seconds have passed.
        threadingService.dispatchEvents(ignored -> future.isDone() || System.nanoTime() > deadline, null, future);
        // Waits at most one more second; a failed or still pending future throws here.
        future.get(1, TimeUnit.SECONDS);
    }
}
