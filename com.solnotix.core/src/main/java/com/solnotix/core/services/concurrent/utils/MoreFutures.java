package com.solnotix.core.services.concurrent.utils;

import org.jetbrains.annotations.NotNull;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

/**
 * Small additions to Guava's {@link Futures}.
 */
public final class MoreFutures {
    private MoreFutures() {
    }

    /** A future already completed with null. */
    @NotNull
    public static <T> ListenableFuture<T> immediateNull() {
        return Futures.immediateFuture(null);
    }

    /**
     * Chains the function on the input's result, on the thread that completes the input; a null future returned
     * by the function counts as a future of null.
     */
    @NotNull
    public static <I, O> ListenableFuture<O> transformAsync(@NotNull ListenableFuture<I> input,
                                                            @NotNull AsyncFunction<? super I, ? extends O> function) {
        // Guava fails the output when the function returns a null future; this wrapper turns that
        // into a future of null.
        AsyncFunction<I, O> nullSafe = value -> {
            // The cast only narrows "? extends O" to O, which holds because the future is only
            // read.
            @SuppressWarnings("unchecked")
            ListenableFuture<O> result = (ListenableFuture<O>) function.apply(value);
            return result != null ? result : immediateNull();
        };
        // The function runs on the thread that completes the input, or on the caller's thread when
        // the input is already done.
        return Futures.transformAsync(input, nullSafe, MoreExecutors.directExecutor());
    }
}
