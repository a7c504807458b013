/*
 * Keeps track of scans by subscribing to the scan state service when it is constructed, so it
 * knows only about events published after that moment. Each event updates two maps under the
 * object's lock: the running jobs and the last event of each domain. The two query methods read
 * those maps under the same lock.
 */
package com.solnotix.core.scan;

import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.scan.ScanState;
import com.solnotix.core.scan.service.ScanStateChangedEvent;
import com.solnotix.core.scan.service.ScanStateService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Follows the scan state changes: a job counts as running from its first non-COMPLETE state until
 * its COMPLETE state.
 */
public class ScansCoordinatorImpl extends ProviderBase implements ScansCoordinator {
    /**
     * Maps the job id to the domain of every job seen in a non-COMPLETE state that has not yet
     * reached COMPLETE.
     */
    private final Map<String, Domain> runningJobs = new HashMap<>();
    /**
     * Holds the latest event of each domain, whatever its state; a COMPLETE event stays here after
     * its job has left runningJobs.
     */
    private final Map<Domain, ScanStateChangedEvent> lastEvents = new EnumMap<>(Domain.class);

    public ScansCoordinatorImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
        ScanStateService scanStateService = serviceProvider.getService(ScanStateService.class);
        if (scanStateService != null) {
            // Without a scan state service no events arrive, and the queries keep answering false
            // and null.
            scanStateService.subscribe(this::onScanStateChanged);
        }
    }

    /**
     * A COMPLETE event for an unknown job is harmless: remove does nothing, but the event still
     * becomes the domain's last event.
     */
    synchronized void onScanStateChanged(@NotNull ScanStateChangedEvent event) {
        if (event.scanState() == ScanState.COMPLETE) {
            runningJobs.remove(event.jobId());
        } else {
            runningJobs.put(event.jobId(), event.domain());
        }
        lastEvents.put(event.domain(), event);
    }

    @Override
    public synchronized boolean getIsScanRunning(@NotNull Domain domain) {
        // True while any job of the domain is still in the map; for example, after two SAST jobs
        // are queued and one reaches COMPLETE, the answer is still true. containsValue checks
        // every entry.
        return runningJobs.containsValue(domain);
    }

    @Nullable
    @Override
    public synchronized ScanStateChangedEvent getLastScanEvent(@NotNull Domain domain) {
        return lastEvents.get(domain);
    }
}
