package com.solnotix.core.services.concurrent;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

/**
 * The executors of the current {@link com.solnotix.core.services.ThreadingService}.
 */
public final class UIExecutors {
    private UIExecutors() {
    }

    /** Runs tasks on the main (UI) thread. */
    @NotNull
    public static ListeningExecutorService mainThread() {
        // Looked up on every call, so it follows the current threading service; throws
        // IllegalStateException when there is none.
        return Threading.getThreadingService().getMainThreadExecutorService();
    }

    /** Runs tasks on background threads. */
    @NotNull
    public static ListeningExecutorService backgroundThread() {
        return Threading.getThreadingService().getBackgroundThreadExecutorService();
    }

    /** Runs tasks at once on the thread that hands them over. */
    @NotNull
    public static Executor directExecutor() {
        // Tasks run inline on the calling thread; nothing is queued.
        return MoreExecutors.directExecutor();
    }
}
