/*
 * Adapts the shared threading service to Eclipse. UI work is posted to the SWT display thread,
 * background work runs as Eclipse Jobs, and the thread tests depend on whether
 * Display.getCurrent() is set for the calling thread. Two executor wrappers and two switch futures
 * are static and shared by every instance. dispatchEvents runs a nested UI event loop until a
 * condition holds, briefly letting this service's own jobs run through a suspended job manager.
 * joinPendingOperationsAsync extends the base join by draining queued display events.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.concurrent.AbstractThreadingService;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.services.concurrent.UIExecutors;
import com.solnotix.core.services.concurrent.utils.MoreFutures;
import com.google.common.base.Predicate;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Eclipse threading service implementation
 */
public class EclipseThreadingService extends AbstractThreadingService {
    /**
     * An identity token. Jobs made by BACKGROUND_THREAD claim membership of it, which lets
     * dispatchEvents tell them apart from every other job.
     */
    static final Object SOLNOTIX_BACKGROUND_FAMILY = new Object();

    private static final ListeningExecutorService MAIN_THREAD = MoreExecutors
            .listeningDecorator(new AbstractExecutorService() {
        @Override
        public void execute(@NotNull Runnable command) {
            // Commands go to the workbench display through asyncExec, so execute returns at once.
            // If the display is already disposed, the command is dropped without running.
            Display display = PlatformUI.getWorkbench().getDisplay();
            if (!display.isDisposed()) {
                display.asyncExec(command);
            }
        }

        // Lifecycle control is not supported. Shutdown state is read instead from whether the
        // default display has been disposed.
        @NotNull
        @Override
        public List<Runnable> shutdownNow() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void shutdown() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isTerminated() {
            return Display.getDefault().isDisposed();
        }

        @Override
        public boolean isShutdown() {
            return Display.getDefault().isDisposed();
        }

        @Override
        public boolean awaitTermination(long timeout, @NotNull TimeUnit unit) throws InterruptedException {
            throw new UnsupportedOperationException();
        }
    });

    private static final ListeningExecutorService BACKGROUND_THREAD = MoreExecutors
            .listeningDecorator(new AbstractExecutorService() {
        @Override
        public void execute(@NotNull Runnable command) {
            // Each command gets its own Job, so submissions are not serialized. Marking it a
            // system job keeps it out of the progress UI by default.
            Job job = new Job("Code Sight Background Job") {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    command.run();
                    return Status.OK_STATUS;
                }

                @Override
                public boolean belongsTo(Object family) {
                    // This is a reference comparison against the token; any other family falls
                    // back to Job's default answer.
                    if (family == SOLNOTIX_BACKGROUND_FAMILY) {
                        return true;
                    }
                    return super.belongsTo(family);
                }
            };

            job.setSystem(true);
            job.schedule();
        }

        @NotNull
        @Override
        public List<Runnable> shutdownNow() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void shutdown() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isTerminated() {
            return Display.getDefault().isDisposed();
        }

        @Override
        public boolean isShutdown() {
            return Display.getDefault().isDisposed();
        }

        @Override
        public boolean awaitTermination(long timeout, @NotNull TimeUnit unit) throws InterruptedException {
            throw new UnsupportedOperationException();
        }
    });

    /**
     * A single shared, stateless future. Its isDone depends on the calling thread and is true
     * exactly when that thread is the display thread. get never blocks and always returns null.
     */
    private static final ListenableFuture<Void> SWITCH_TO_MAIN_THREAD = new ListenableFuture<Void>() {
        @Override
        public boolean isDone() {
            if (Display.getCurrent() != null) {
                return true;
            }
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public Void get(long timeout, @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return null;
        }

        @Override
        public Void get() throws InterruptedException, ExecutionException {
            return null;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        // On the UI thread the listener goes straight to the given executor. Otherwise the call
        // that hands the listener to that executor is itself submitted to
        // UIExecutors.mainThread(), so the executor is invoked from whatever thread that runs on.
        @Override
        public void addListener(@NotNull Runnable listener, @NotNull Executor executor) {
            if (isDone()) {
                executor.execute(listener);
            } else {
                UIExecutors.mainThread().submit(() -> executor.execute(listener));
            }
        }
    };

    /**
     * This is the mirror image of SWITCH_TO_MAIN_THREAD: it is done exactly when the calling
     * thread has no current display.
     */
    private static final ListenableFuture<Void> SWITCH_TO_BACKGROUND_THREAD = new ListenableFuture<Void>() {
        @Override
        public boolean isDone() {
            if (Display.getCurrent() == null) {
                return true;
            }
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public Void get(long timeout, @NotNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return null;
        }

        @Override
        public Void get() throws InterruptedException, ExecutionException {
            return null;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public void addListener(@NotNull Runnable listener, @NotNull Executor executor) {
            if (isDone()) {
                executor.execute(listener);
            } else {
                // When called from the UI thread, the hand-off to the listener's executor is first
                // submitted to UIExecutors.backgroundThread().
                UIExecutors.backgroundThread().submit(() -> executor.execute(listener));
            }
        }
    };

    @Override
    public boolean isMainThread() {
        // Display.getCurrent() is non-null only on a thread that owns a display, so this method
        // and isBackgroundThread always give opposite answers.
        if (Display.getCurrent() != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isBackgroundThread() {
        if (Display.getCurrent() == null) {
            return true;
        }
        return false;
    }

    @Override
    public ListenableFuture<Void> switchToMainThreadAsync() {
        return SWITCH_TO_MAIN_THREAD;
    }

    @Override
    public ListenableFuture<Void> switchToBackgroundThreadAsync() {
        return SWITCH_TO_BACKGROUND_THREAD;
    }

    @Override
    public <State> void dispatchEvents(@NotNull Predicate<? super State> isCompleted, State state, @Nullable ListenableFuture<?> future) {
        // The nested event loop must start on the UI thread, because readAndDispatch and sleep
        // work only on the display's own thread.
        Threading.ensureMainThread();

        Display display = PlatformUI.getWorkbench().getDisplay();

        //Wake the display when the future completes so the loop re-checks the completion condition
        if (future != null) {
            // Display.wake may be called from any thread and makes a blocked display.sleep()
            // return, so the loop notices the completion promptly.
            future.addListener(display::wake, UIExecutors.directExecutor());
        }

        //A concurrent queue, since jobs are added from the job manager's threads
        Queue<Job> jobsToWake = new ConcurrentLinkedQueue<>();

        IJobChangeListener listener = null;

        //Only when the job manager is suspended is it resumed, keeping every job but our own asleep
        if (Job.getJobManager().isSuspended()) {
            // Without the resume, jobs scheduled by BACKGROUND_THREAD would stay queued in the
            // suspended manager while the loop waits on them.
            listener = new JobChangeAdapter() {
                @Override
                public void aboutToRun(IJobChangeEvent event) {
                    boolean solnotixDesktopJob = event.getJob().belongsTo(SOLNOTIX_BACKGROUND_FAMILY);

                    if (!solnotixDesktopJob) {
                        //Only jobs outside our own background family are put to sleep
                        event.getJob().sleep();
                        jobsToWake.add(event.getJob());
                    }
                }
            };

            // The listener is registered before resume, so no foreign job can start between the
            // two calls.
            Job.getJobManager().addJobChangeListener(listener);
            Job.getJobManager().resume();
        }

        //Suspend the job manager again, remove the listener and wake the sleeping jobs even if the loop throws
        try {
            // The loop stops when the condition holds or the display is disposed. readAndDispatch
            // returns false when the event queue is empty, and sleep then blocks until a new event
            // or a wake arrives.
            while (!isCompleted.apply(state) && !display.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        } finally {
            if (listener != null) {
                // Suspending first puts the manager back in the state it was found in before the
                // parked jobs are woken. This cleanup happens only when this call installed the
                // listener.
                Job.getJobManager().suspend();
                Job.getJobManager().removeJobChangeListener(listener);

                for (Job job : jobsToWake) {
                    job.wakeUp();
                }
            }
        }
    }

    @Override
    protected ListeningExecutorService getMainThreadExecutorServiceImpl() {
        return MAIN_THREAD;
    }

    @Override
    protected ListeningExecutorService getBackgroundThreadExecutorServiceImpl() {
        return BACKGROUND_THREAD;
    }

    @Override
    public ListenableFuture<Boolean> joinPendingOperationsAsync() {
        // Runs after the base join finishes, then hops to the UI thread. Example: the base reports
        // false and two asyncExec runnables are queued; the loop dispatches both, anyMessages
        // becomes true, and the result is true. With nothing queued and a false base result, the
        // answer is false.
        return MoreFutures.transformAsync(super.joinPendingOperationsAsync(), superJoinedOperations -> Threading.runOnMainThreadAsync(input -> {
            Display display = Display.getCurrent();

            boolean anyMessages = false;

            // Drains every pending event without sleeping; disposal ends the loop early.
            while (!display.isDisposed() && display.readAndDispatch()) {
                anyMessages = true;
            }

            if (anyMessages || superJoinedOperations) {
                return true;
            }

            return false;
        }));
    }
}
