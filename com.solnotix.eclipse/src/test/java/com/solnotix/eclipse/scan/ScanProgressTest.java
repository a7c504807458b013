package com.solnotix.eclipse.scan;

import static com.solnotix.eclipse.TestUi.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.scan.ScanResult;
import com.solnotix.core.models.scan.ScanState;
import com.solnotix.core.scan.ScansCoordinator;
import com.solnotix.core.scan.service.ScanStateChangedEvent;
import com.solnotix.core.scan.service.ScanStateService;
import com.solnotix.core.services.ProgressNotificationService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.eclipse.services.EclipseProgressNotificationServiceImpl;

import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * A queued scan shows as a job in the Progress view, which can cancel it there.
 */
class ScanProgressTest {
    @Test
    void queuedScanShowsAsAJobAndCancellingItEndsTheIndicator() {
        ServiceProvider serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        ProgressNotificationService progress = serviceProvider.getService(ProgressNotificationService.class);
        ScanStateService scanStates = serviceProvider.getService(ScanStateService.class);
        // Every event published below uses this ID, which ties them to one progress indicator and
        // one job.
        String jobId = "progress-test-job";
        // What the scan service publishes once the controller queued a scan (the stand-in grants none).
        scanStates.publish(new ScanStateChangedEvent(jobId, Domain.SAST, ScanState.QUEUED, null, "Scan queued", true));
        try {
            // getState() says RUNNING already while the job is about to run; its thread is set once it runs.
            waitUntil(() -> jobs().size() == 1 && jobs().get(0).getThread() != null, 5);
            assertTrue(progress.isProgressIndicatorRegistered(jobId));
            Job job = jobs().get(0);
            assertEquals("Scan queued", job.getName());
            assertFalse(job.isSystem(), "a user-visible job, so the Progress view lists it");

            scanStates.publish(new ScanStateChangedEvent(jobId, Domain.SAST, ScanState.RUNNING, null, "Scanning", true));
            // The job is renamed as soon as the RUNNING event is published, with no wait needed.
            assertEquals("Scanning", job.getName());

            // The Progress view's stop button cancels the job.
            job.cancel();
            // Cancelling the job unregisters the indicator, and the job then leaves the family.
            waitUntil(() -> !progress.isProgressIndicatorRegistered(jobId), 3);
            assertFalse(progress.isProgressIndicatorRegistered(jobId));
            waitUntil(() -> jobs().isEmpty(), 3);
            assertTrue(jobs().isEmpty());
        } finally {
            scanStates.publish(new ScanStateChangedEvent(jobId, Domain.SAST, ScanState.COMPLETE, ScanResult.SUCCEEDED, "Scan complete", false));
        }
        assertFalse(serviceProvider.getService(ScansCoordinator.class).getIsScanRunning(Domain.SAST));
    }

    /**
     * Lists every job in the progress family, not only the one started here.
     */
    private static List<Job> jobs() {
        return List.of(Job.getJobManager().find(EclipseProgressNotificationServiceImpl.PROGRESS_NOTIFICATION_JOB_FAMILY));
    }
}
