/*
 * Checks the start-up service in two ways. Through the running workbench, the service provider
 * hands out a single StartupServiceImpl. On a fresh instance, subscribed listeners wait for
 * notifyStartupComplete and then run once, a listener subscribed after completion runs at once,
 * and a second completion call runs none of them again.
 */
package com.solnotix.eclipse.services.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.startup.StartupService;
import com.solnotix.core.services.startup.StartupServiceImpl;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * Start-up listeners run once start-up completes, including those subscribed later.
 */
class StartupServiceTest {

    @Test
    void workbenchProvidesOneStartupService() {
        ServiceProvider serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        StartupService startupService = serviceProvider.getService(StartupService.class);

        assertTrue(startupService instanceof StartupServiceImpl);
        // assertSame shows that each lookup returns the same instance rather than a new one.
        assertSame(startupService, serviceProvider.getService(StartupService.class));
    }

    @Test
    void listenersRunOnceStartupCompletesAndLateOnesRunAtOnce() {
        StartupService startupService = new StartupServiceImpl();
        AtomicInteger early = new AtomicInteger();
        AtomicInteger late = new AtomicInteger();

        startupService.subscribeStartupListener(() -> {
            throw new IllegalStateException("a failing listener does not stop the others");
        });
        startupService.subscribeStartupListener(early::incrementAndGet);
        // Nothing runs before completion is announced, even though two listeners are already
        // subscribed.
        assertEquals(0, early.get());

        startupService.notifyStartupComplete();
        assertEquals(1, early.get());

        startupService.subscribeStartupListener(late::incrementAndGet);
        // After completion, subscribing runs the listener inside the subscribe call, so the count
        // is 1 with no further notification.
        assertEquals(1, late.get());

        // A repeated completion call must leave both counts at 1.
        startupService.notifyStartupComplete();
        assertEquals(1, early.get());
        assertEquals(1, late.get());
    }
}
