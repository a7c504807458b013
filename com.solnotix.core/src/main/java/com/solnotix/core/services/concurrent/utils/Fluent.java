package com.solnotix.core.services.concurrent.utils;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.solnotix.core.services.concurrent.UIExecutors;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

/**
 * A chain of asynchronous steps. A chain started with {@link #beginOnMainThread()} or
 * {@link #beginOnBackgroundThread()} queues its first step on that thread; each later step runs on the
 * thread that completed the step before it. Failures skip the remaining steps and surface in
 * {@link #toFuture()}.
 *
 * @param <T> the value produced by the chain so far
 */
public final class Fluent<T> {
    private static final CSLogger logger = Logger.getLogger(Fluent.class.getName());

    private final ListenableFuture<T> future;
    /**
     * The first step runs on the start thread's executor; every later chain uses the direct
     * executor.
     */
    private final Executor executor;

    private Fluent(@NotNull ListenableFuture<T> future, @NotNull Executor executor) {
        this.future = future;
        this.executor = executor;
    }

    /** Starts a chain whose first step is queued on the main (UI) thread. */
    @NotNull
    public static <T> Fluent<T> beginOnMainThread() {
        // Starts from a future already completed with null, so the first step is queued at once
        // and receives null.
        return new Fluent<>(MoreFutures.immediateNull(), UIExecutors.mainThread());
    }

    /** Starts a chain whose first step is queued on a background thread. */
    @NotNull
    public static <T> Fluent<T> beginOnBackgroundThread() {
        return new Fluent<>(MoreFutures.immediateNull(), UIExecutors.backgroundThread());
    }

    /** Starts a chain that continues on the thread that completes the future. */
    @NotNull
    public static <T> Fluent<T> begin(@NotNull ListenableFuture<T> future) {
        // The first step runs on whichever thread completes the future, or on the caller's thread
        // when it is already done.
        return new Fluent<>(future, MoreExecutors.directExecutor());
    }

    /**
     * Adds a step that receives the current value and returns a future of the next one (a null future counts
     * as a future of null).
     */
    @NotNull
    public <R> Fluent<R> thenAsync(@NotNull AsyncFunction<? super T, R> function) {
        // The step runs on this chain's executor, but the new chain is direct, so only the first
        // step moves to the start thread.
        ListenableFuture<R> next = Futures.transformAsync(future, value -> {
            ListenableFuture<R> result;
            try {
                result = function.apply(value);
            } catch (Exception | Error e) {
                // Logged and rethrown: the next future fails and later steps are skipped.
                logger.error("Asynchronous step failed", e);
                throw e;
            }
            // Guava fails the future when a step returns a null future; it is replaced with a
            // future of null.
            return result != null ? result : MoreFutures.<R>immediateNull();
        }, executor);
        return new Fluent<>(next, MoreExecutors.directExecutor());
    }

    /** Adds a step that runs the action. */
    @NotNull
    public Fluent<Void> then(@NotNull Runnable action) {
        // The next value is always null.
        return thenAsync(ignored -> {
            action.run();
            return MoreFutures.immediateNull();
        });
    }

    /** The future of the chain's result. */
    @NotNull
    public ListenableFuture<T> toFuture() {
        return future;
    }
}
