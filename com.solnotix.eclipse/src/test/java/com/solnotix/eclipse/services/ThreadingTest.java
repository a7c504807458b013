/*
 * Exercises the static Threading helpers and the Fluent chain builder against the workbench's
 * ThreadingService, whose isMainThread and isBackgroundThread checks report where each step ran.
 * Tests run on the UI thread, which setUp asserts, so blocking main-thread work from the test runs
 * inline while async results come through await, which pumps the UI event loop until the future
 * completes. A failure inside background work reaches the test as the cause of the
 * ExecutionException thrown by await.
 */
package com.solnotix.eclipse.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.ThreadingService;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Threading and Fluent run work on the UI thread and in the background through the workbench's threading service.
 */
class ThreadingTest {
    private ThreadingService threadingService;

    @BeforeEach
    void setUp() {
        ServiceProvider serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        threadingService = serviceProvider.getService(ThreadingService.class);
        assertTrue(threadingService.isMainThread());
    }

    @Test
    void fluentChainSwitchesBetweenBackgroundAndMainThread() throws Exception {
        // Each stage passes a result on: first whether it ran in the background, then whether the
        // blocking main-thread call also saw the main thread, last a string built on the main
        // thread; any false along the way gives "wrong thread".
        ListenableFuture<String> chain = Fluent.beginOnBackgroundThread()
                .thenAsync(ignored -> Futures.immediateFuture(threadingService.isBackgroundThread()))
                // A blocking call from the background waits for the main thread.
                .thenAsync(inBackground -> Futures.immediateFuture(
                        inBackground && Threading.runOnMainThread(input -> threadingService.isMainThread())))
                .thenAsync(bothOnTheirThreads -> Threading.<String>runOnMainThreadAsync(
                        input -> bothOnTheirThreads && threadingService.isMainThread() ? "ok" : "wrong thread"))
                .toFuture();

        // The last stage needs the UI thread, which is this test's own thread, so the chain
        // completes only while await dispatches events.
        assertEquals("ok", await(chain));
    }

    @Test
    void mainThreadWorkRunsInlineOnTheUiThreadAndFutureResultsAreFlattened() throws Exception {
        // Called from the UI thread, the work runs on the calling thread rather than being handed
        // off.
        assertSame(Thread.currentThread(), Threading.runOnMainThread(input -> Thread.currentThread()));

        // The work returns a future; the result is its value, not a nested future.
        ListenableFuture<String> flattened = Threading.runOnMainThreadAsync(input -> Futures.immediateFuture("value"));
        assertEquals("value", await(flattened));

        // ensureMainThread called off the UI thread is expected to throw IllegalStateException.
        ListenableFuture<Void> offMainThread = Threading.runOnBackgroundThreadAsync(input -> {
            Threading.ensureMainThread();
            return null;
        });
        // future.get inside await wraps the work's exception in an ExecutionException.
        ExecutionException failure = assertThrows(ExecutionException.class, () -> await(offMainThread));
        assertTrue(failure.getCause() instanceof IllegalStateException);
    }

    /** Processes UI events until the future is done (at most ten seconds), then returns its value. */
    private <T> T await(ListenableFuture<T> future) throws Exception {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // A no-op timer due as the deadline passes, so the UI loop wakes even if nothing else
        // arrives.
        Display.getCurrent().timerExec(10_000, () -> { });
        threadingService.dispatchEvents(ignored -> future.isDone() || System.nanoTime() > deadline, null, future);
        // Waits at most one more second once dispatching stops.
        return future.get(1, TimeUnit.SECONDS);
    }
}
