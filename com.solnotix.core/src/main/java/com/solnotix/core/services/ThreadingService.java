package com.solnotix.core.services;

import com.google.common.base.Predicate;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Threads of the IDE: the UI (main) thread and background threads.
 */
public interface ThreadingService {
    /**
     * Tells whether the caller runs on the UI thread. The switch methods below complete at once
     * when the caller is already on the target thread.
     */
    boolean isMainThread();

    /**
     * Tells whether the caller runs on a background thread of the IDE.
     */
    boolean isBackgroundThread();

    /**
     * Returns a future whose listeners run on the main thread (done at once when already on it).
     */
    @NotNull
    ListenableFuture<Void> switchToMainThreadAsync();

    /**
     * Returns a future whose listeners run on a background thread (done at once when already on one).
     */
    @NotNull
    ListenableFuture<Void> switchToBackgroundThreadAsync();

    /**
     * Dispatches UI events on the main thread until {@code isCompleted} holds for {@code state}.
     *
     * @param future when given, wakes the event loop when it completes
     */
    <State> void dispatchEvents(@NotNull Predicate<? super State> isCompleted, State state, @Nullable ListenableFuture<?> future);

    /**
     * Waits for the operations pending on the executors.
     *
     * @return true when pending operations were joined
     */
    @NotNull
    ListenableFuture<Boolean> joinPendingOperationsAsync();

    /**
     * Returns the executor running tasks on the main thread.
     */
    @NotNull
    ListeningExecutorService getMainThreadExecutorService();

    /**
     * Returns the executor running tasks on background threads.
     */
    @NotNull
    ListeningExecutorService getBackgroundThreadExecutorService();
}
