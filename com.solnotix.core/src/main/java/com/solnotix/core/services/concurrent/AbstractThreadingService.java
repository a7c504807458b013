package com.solnotix.core.services.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.solnotix.core.services.ThreadingService;

/**
 * Base of the IDE threading services. The subclass supplies the raw main-thread and background executors;
 * this class hands them out wrapped so that every task submitted through them is tracked until it has run,
 * which {@link #joinPendingOperationsAsync()} waits for.
 */
public abstract class AbstractThreadingService implements ThreadingService {
    /**
     * Tasks handed to a wrapped executor and not yet run; a concurrent set because executor
     * threads remove entries while callers add them.
     */
    private final Set<ListenableFutureTask<Void>> pendingOperations = ConcurrentHashMap.newKeySet();
    /**
     * Wrappers are made on first request and then reused; the synchronized getters guard them.
     */
    private ListeningExecutorService mainThreadExecutor;
    private ListeningExecutorService backgroundThreadExecutor;

    /** The raw executor of the main (UI) thread. */
    protected abstract ListeningExecutorService getMainThreadExecutorServiceImpl();

    /** The raw executor of background threads. */
    protected abstract ListeningExecutorService getBackgroundThreadExecutorServiceImpl();

    @NotNull
    @Override
    public synchronized ListeningExecutorService getMainThreadExecutorService() {
        // Wrapped under the lock, so all callers share one wrapper and every task is tracked.
        if (mainThreadExecutor == null) {
            mainThreadExecutor = track(getMainThreadExecutorServiceImpl());
        }
        return mainThreadExecutor;
    }

    @NotNull
    @Override
    public synchronized ListeningExecutorService getBackgroundThreadExecutorService() {
        if (backgroundThreadExecutor == null) {
            backgroundThreadExecutor = track(getBackgroundThreadExecutorServiceImpl());
        }
        return backgroundThreadExecutor;
    }

    /**
     * Completes when every operation pending at the time of the call has run; the value is true when there
     * was at least one, so callers can repeat until nothing is left.
     */
    @Override
    public ListenableFuture<Boolean> joinPendingOperationsAsync() {
        // Snapshot: tasks submitted after this call are not waited for, which is why a true result
        // tells the caller to join again.
        List<ListenableFutureTask<Void>> pending = new ArrayList<>(pendingOperations);
        if (pending.isEmpty()) {
            return Futures.immediateFuture(Boolean.FALSE);
        }
        // The tracking futures wrap an empty task and always complete normally, so this future
        // never fails.
        return Futures.whenAllComplete(pending).call(() -> Boolean.TRUE, MoreExecutors.directExecutor());
    }

    private ListeningExecutorService track(ListeningExecutorService delegate) {
        return MoreExecutors.listeningDecorator(new AbstractExecutorService() {
            @Override
            public void execute(@NotNull Runnable command) {
                if (delegate.isShutdown()) {
                    // The delegate drops the task; nothing will ever run it, so it is not tracked.
                    delegate.execute(command);
                    return;
                }
                // Completed (by running it) once the command has run.
                ListenableFutureTask<Void> done = ListenableFutureTask.create(() -> { }, null);
                // Added before handing over; if added afterwards, a task finishing first on
                // another thread would stay in the set forever.
                pendingOperations.add(done);
                try {
                    delegate.execute(() -> {
                        try {
                            command.run();
                        } finally {
                            // Runs even when the command throws, so a failing task never stays
                            // pending; removed before completing, so a woken join no longer sees
                            // it.
                            pendingOperations.remove(done);
                            done.run();
                        }
                    });
                } catch (RuntimeException e) {
                    // The delegate refused the task and it will never run; untracked and completed
                    // so joins do not wait forever.
                    pendingOperations.remove(done);
                    done.run();
                    throw e;
                }
            }

            @Override
            public void shutdown() {
                // Lifecycle calls pass straight to the delegate.
                delegate.shutdown();
            }

            @NotNull
            @Override
            public List<Runnable> shutdownNow() {
                return delegate.shutdownNow();
            }

            @Override
            public boolean isShutdown() {
                return delegate.isShutdown();
            }

            @Override
            public boolean isTerminated() {
                return delegate.isTerminated();
            }

            @Override
            public boolean awaitTermination(long timeout, @NotNull TimeUnit unit) throws InterruptedException {
                return delegate.awaitTermination(timeout, unit);
            }
        });
    }
}
