package com.solnotix.core.services.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.solnotix.core.services.ThreadingService;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

/**
 * Static entry point for running work on the main (UI) thread or in the background. The
 * {@link ThreadingService} comes from a supplier that the IDE plug-in sets when it starts.
 */
public final class Threading {
    private static final CSLogger logger = Logger.getLogger(Threading.class.getName());
    /**
     * Volatile, so a supplier set on one thread is seen on others.
     */
    private static volatile Supplier<ThreadingService> threadingServiceSupplier;

    private Threading() {
    }

    /** Sets where the current threading service comes from. */
    public static void setThreadingServiceSupplier(@NotNull Supplier<ThreadingService> supplier) {
        threadingServiceSupplier = supplier;
    }

    /**
     * Returns the current threading service.
     *
     * @throws IllegalStateException when no supplier was set or it supplies none
     */
    @NotNull
    public static ThreadingService getThreadingService() {
        // Read once, so a concurrent replacement cannot slip between the null check and the call.
        Supplier<ThreadingService> supplier = threadingServiceSupplier;
        ThreadingService service = supplier != null ? supplier.get() : null;
        if (service == null) {
            throw new IllegalStateException("No threading service available");
        }
        return service;
    }

    /**
     * Runs the function on the main thread, waiting for it, and returns its result. On the main thread it runs
     * at once.
     *
     * @throws ExecutionException wrapping whatever the function threw, or an interruption of the wait
     */
    public static <T> T runOnMainThread(@NotNull Function<Void, T> function) throws ExecutionException {
        ThreadingService service = getThreadingService();
        // Run inline here: queueing and then waiting on the main thread would block the very
        // thread that has to run the task.
        if (service.isMainThread()) {
            try {
                return function.apply(null);
            } catch (RuntimeException | Error e) {
                // Wrapped so both paths throw ExecutionException; on the queued path future.get
                // already wraps failures.
                throw new ExecutionException(e);
            }
        }
        ListenableFuture<T> future = service.getMainThreadExecutorService().submit(() -> function.apply(null));
        try {
            return future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching cleared.
            Thread.currentThread().interrupt();
            throw new ExecutionException(e);
        }
    }

    /**
     * Queues the function on the main thread. When it returns a {@link ListenableFuture}, the returned future
     * follows that one; otherwise it completes with the returned value.
     */
    @NotNull
    public static <T> ListenableFuture<T> runOnMainThreadAsync(@NotNull Function<Void, ?> function) {
        return runAsync(getThreadingService().getMainThreadExecutorService(), function);
    }

    /**
     * Queues the function on a background thread; the result is handled as in {@link #runOnMainThreadAsync}.
     */
    @NotNull
    public static <T> ListenableFuture<T> runOnBackgroundThreadAsync(@NotNull Function<Void, ?> function) {
        return runAsync(getThreadingService().getBackgroundThreadExecutorService(), function);
    }

    /**
     * Throws an {@link IllegalStateException} unless called on the main thread.
     */
    public static void ensureMainThread() {
        if (!getThreadingService().isMainThread()) {
            throw new IllegalStateException("Expected to run on the main thread but ran on " + Thread.currentThread().getName());
        }
    }

    /**
     * Runs the function on the executor and flattens a returned future.
     */
    @SuppressWarnings("unchecked")
    private static <T> ListenableFuture<T> runAsync(@NotNull Executor executor, @NotNull Function<Void, ?> function) {
        // submitAsync follows a returned future instead of nesting it: a function returning a
        // future of "x" yields a future of "x".
        return Futures.submitAsync(() -> {
            Object result;
            try {
                result = function.apply(null);
            } catch (RuntimeException | Error e) {
                // Logged because a caller that drops the future would never see the failure;
                // rethrown so the future still fails.
                logger.error("Asynchronous task failed", e);
                throw e;
            }
            if (result instanceof ListenableFuture) {
                // Unchecked: nothing checks that the value is a T; a wrong type fails only where
                // the caller reads it.
                return (ListenableFuture<T>) result;
            }
            return Futures.immediateFuture((T) result);
        }, executor);
    }
}
