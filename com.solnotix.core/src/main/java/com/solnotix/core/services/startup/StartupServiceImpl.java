/*
 * Holds start-up listeners until notifyStartupComplete runs them, and afterwards runs new
 * subscribers at once. A single lock guards the flag and the pending list, so each listener either
 * lands in the list before the flag flips or sees the flag set.
 */
package com.solnotix.core.services.startup;

import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Start-up notification: listeners wait until start-up completes; late listeners run at once.
 */
public class StartupServiceImpl implements StartupService {
    private static final CSLogger logger = Logger.getLogger(StartupServiceImpl.class.getName());

    /**
     * Guards startupComplete and pendingListeners together; listeners themselves always run
     * outside it.
     */
    private final Object lock = new Object();
    private final List<Runnable> pendingListeners = new ArrayList<>();
    private boolean startupComplete;

    @Override
    public void subscribeStartupListener(@NotNull Runnable listener) {
        synchronized (lock) {
            if (!startupComplete) {
                pendingListeners.add(listener);
                return;
            }
        }
        // Runs on the subscribing thread after the lock is released, so a slow listener blocks no
        // other subscriber.
        run(listener);
    }

    @Override
    public void notifyStartupComplete() {
        final List<Runnable> listeners;
        synchronized (lock) {
            // Only the first call proceeds; the flag is set before the copy, so later subscribers
            // run directly instead of joining a list nobody drains.
            if (startupComplete) {
                return;
            }
            startupComplete = true;
            // The list is copied and cleared under the lock, then run outside it, so each pending
            // listener runs exactly once.
            listeners = new ArrayList<>(pendingListeners);
            pendingListeners.clear();
        }
        logger.info("Start-up complete; notifying " + listeners.size() + " listener(s)");
        listeners.forEach(StartupServiceImpl::run);
    }

    @Override
    public boolean isStartupComplete() {
        synchronized (lock) {
            return startupComplete;
        }
    }

    /** Runs a listener; a failing listener does not keep the others from running. */
    private static void run(@NotNull Runnable listener) {
        try {
            listener.run();
        } catch (RuntimeException e) {
            logger.error("Start-up listener failed", e);
        }
    }
}
