package com.solnotix.core.services.startup;

import org.jetbrains.annotations.NotNull;

/**
 * Tells interested parties when plug-in start-up (controller running, services resolved) is complete.
 */
public interface StartupService {
    /**
     * Registers a listener run once start-up is complete. A listener subscribed after start-up
     * completed runs at once, on the subscribing thread; otherwise it runs on the thread that
     * completes start-up. Every listener runs exactly once.
     */
    void subscribeStartupListener(@NotNull Runnable listener);

    /**
     * Marks start-up as complete and runs the waiting listeners. Later calls do nothing.
     */
    void notifyStartupComplete();

    /**
     * Tells whether start-up is complete.
     */
    boolean isStartupComplete();
}
