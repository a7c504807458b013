package com.solnotix.eclipse.services;

import com.solnotix.controller.services.analysis.CancelRequest;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.scan.service.ScanStateChangedEvent;
import com.solnotix.core.scan.service.ScanStateService;
import com.solnotix.core.services.MessageService;
import com.solnotix.core.services.PlugInStateProvider;
import com.solnotix.core.services.ProgressNotificationService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.utils.MoreFutures;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.google.common.util.concurrent.ListenableFuture;

import java.text.MessageFormat;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.jetbrains.annotations.NotNull;

/**
 * Eclipse implementation of {@link ProgressNotificationService}. Attaches progress bars for scanning operations.
 */
public class EclipseProgressNotificationServiceImpl extends ProviderBase implements ProgressNotificationService, PlugInStateProvider {
    public static final String PROGRESS_NOTIFICATION_JOB_FAMILY = "progressNotificationJobFamily";
    private static final CSLogger logger = Logger.getLogger(EclipseProgressNotificationServiceImpl.class.getName());

    /**
     * Map from a ScanStateChangedEvent ID to the task the progress indicator is tracking
     */
    private final HashMap<String, SolnoTixProcessIndicator> registeredJobMap = new HashMap<>();

    /**
     * Constructor
     *
     * @param serviceProvider - The service provider
     */
    public EclipseProgressNotificationServiceImpl(@NotNull final ServiceProvider serviceProvider) {
        super(serviceProvider);

        // Attach to the ScanStateChangedEvent so we can show and remove the progress indicators
        final ScanStateService scanStateService = serviceProvider.getService(ScanStateService.class);
        // Subscribing inside the constructor hands out a reference to this object before
        // construction finishes, so fields used by onScanStateChanged must be set up before this
        // line.
        scanStateService.subscribe(this::onScanStateChanged);
    }

    @Override
    public synchronized void startProgressIndicator(final String jobId, final String message, final boolean canCancel) {
        // If the progress indicator is already running
        if (isProgressIndicatorRegistered(jobId)) {
            updateProgressIndicatorMessage(jobId, message);
        } else if (canCancel) {
            // Jobs that cannot be cancelled get no progress bar at all. Later messages for that id
            // are ignored because the id was never registered.
            final SolnoTixProcessIndicator job = createWatchingJob(message, jobId);
            registeredJobMap.put(jobId, job);
            job.schedule();
        }
    }

    @Override
    public synchronized void stopProgressIndicator(final String jobId) {
        // Removing the id is what ends the job: its run loop sees the id missing on the next poll,
        // within about 200 ms.
        registeredJobMap.remove(jobId);
    }

    @Override
    public synchronized void stopAllProgressIndicators() {
        registeredJobMap.clear();
    }

    @Override
    public synchronized boolean isProgressIndicatorRegistered(final String jobId) {
        return registeredJobMap.containsKey(jobId);
    }

    @Override
    public synchronized void updateProgressIndicatorMessage(final String jobId, final String newMessage) {
        if (isProgressIndicatorRegistered(jobId)) {
            // We'll just change the task title if the progress indicator is already in progress
            registeredJobMap.get(jobId).setMessage(newMessage);
        }
    }

    @NotNull
    @Override
    public ListenableFuture<Void> resetAsync() {
        stopAllProgressIndicators();

        return MoreFutures.immediateNull();
    }

    public synchronized int getJobCount() {
        return registeredJobMap.size();
    }

    /**
     * Handle the ScanStateChangedEvent
     *
     * @param event - the ScanStateChangedEvent
     */
    private synchronized void onScanStateChanged(final ScanStateChangedEvent event) {
        // States not listed here leave any existing indicator running until COMPLETE arrives or a
        // reset clears it.
        switch (event.scanState()) {
            case QUEUED:
            case RUNNING:
            case CANCELLING:
                startProgressIndicator(event.jobId(), event.message(), event.canCancel());
                break;
            case COMPLETE:
                stopProgressIndicator(event.jobId());
                break;
        }
    }

    /**
     * Create the job that holds the ProgressIndicator
     *
     * @param name  - the name of the task
     * @param jobId - The id of the job to associate with the task
     * @return The job contain the progress indicator
     */
    protected SolnoTixProcessIndicator createWatchingJob(final String name, final String jobId) {
        return new SolnoTixProcessIndicator(name, jobId);
    }

    /**
     * Inner ProgressIndicator task. Updates the task title on the progress indicator while it is
     * registered in the registeredJobMap. The Job ends when the Job is unregistered from the map.
     */
    protected class SolnoTixProcessIndicator extends Job {
        private final String jobId;
        private IProgressMonitor monitor;

        public SolnoTixProcessIndicator(final String name, final String jobId) {
            super(name);
            this.jobId = jobId;
        }

        /**
         * Set the title of the job/progress indicator
         *
         * @param message - The new message
         */
        public void setMessage(final String message) {
            setName(message);
            if (monitor != null) {
                monitor.setTaskName(message);
            }
        }

        @Override
        protected IStatus run(final IProgressMonitor progressMonitor) {
            monitor = progressMonitor;
            monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);

            // This check takes the outer service's lock on every poll, so code holding that lock
            // must not wait for this job to finish.
            while (EclipseProgressNotificationServiceImpl.this.isProgressIndicatorRegistered(jobId)) {
                try {
                    // Poll until the job is unregistered
                    Thread.sleep(200);
                    if (monitor.isCanceled()) {
                        // Job.cancel() ends up calling canceling(), which unregisters the id and
                        // so ends this loop. It also sends a cancel request to the controller.
                        cancel();
                    }
                } catch (InterruptedException e) {
                    // The interrupt is only logged and polling carries on, so an interrupt alone
                    // does not stop the job.
                    logger.warn("Job with id " + jobId + " interrupted", e);
                }
            }

            final MessageService messageService = getServiceProvider().getService(MessageService.class);
            return new Status(Status.OK, "com.solnotix.eclipse", MessageFormat.format(messageService.getMessage("JobCompletedTitle"), jobId));
        }

        @Override
        protected void canceling() {
            // The registration check makes the cancel request go out at most once per
            // registration, even if cancel is called again.
            if (isProgressIndicatorRegistered(jobId)) {
                stopProgressIndicator(jobId);

                getServiceProvider().getService(ControllerClientService.class).getAnalysisService().ifPresent(analysisService -> {
                    CancelRequest request = CancelRequest.newBuilder().addJobs(jobId).build();
                    analysisService.cancelJobs(request);
                });
            }
        }

        @Override
        public boolean belongsTo(final Object family) {
            // Lets callers find or cancel every progress job as a group through the job manager
            // using this family key.
            return PROGRESS_NOTIFICATION_JOB_FAMILY.equals(family);
        }
    }
}
