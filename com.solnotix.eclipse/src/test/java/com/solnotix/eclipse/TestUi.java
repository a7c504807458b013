package com.solnotix.eclipse;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;

/**
 * Waiting in workbench tests: runs the UI thread's queue until a condition holds or time is up.
 */
public final class TestUi {
    private TestUi() {
    }

    /** Dispatches UI events until the condition holds or the seconds have passed. */
    public static void waitUntil(BooleanSupplier condition, long seconds) {
        // Must be called on the UI thread: Display.getCurrent() is null on any other thread.
        Display display = Display.getCurrent();
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        // On timeout this returns without failing, so callers assert the condition afterwards.
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            // When no event is waiting, sleep 10 ms instead of spinning.
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Keep the interrupt flag set and stop waiting.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
