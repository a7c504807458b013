/*
 * Keeps a subscriber list and the latest event of each unfinished job. publish updates that map
 * and then calls each subscriber. takeControllerScanState looks up the job's last event and turns
 * a controller report into a newly published event only for jobs still in that map.
 */
package com.solnotix.core.scan.service;

import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import com.solnotix.core.models.scan.ScanResult;
import com.solnotix.core.models.scan.ScanState;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Delivers each state change to the subscribers in subscription order, on the publishing thread;
 * a failing subscriber does not keep the others from being called.
 */
public class ScanStateServiceImpl implements ScanStateService {
    private static final CSLogger logger = Logger.getLogger(ScanStateServiceImpl.class.getName());

    /**
     * Copy-on-write, so publish can iterate while another thread subscribes or unsubscribes, and a
     * subscriber may unsubscribe itself during delivery.
     */
    private final List<Consumer<ScanStateChangedEvent>> subscribers = new CopyOnWriteArrayList<>();
    /** The latest published event of each job. */
    private final Map<String, ScanStateChangedEvent> jobs = new ConcurrentHashMap<>();

    @Override
    public void subscribe(@NotNull Consumer<ScanStateChangedEvent> subscriber) {
        subscribers.add(subscriber);
    }

    @Override
    public void unsubscribe(@NotNull Consumer<ScanStateChangedEvent> subscriber) {
        subscribers.remove(subscriber);
    }

    @Override
    public void publish(@NotNull ScanStateChangedEvent event) {
        logger.debug("Scan job " + event.jobId() + " is " + event.scanState());
        // A COMPLETE event drops the job, so later controller reports for it are ignored; any
        // other state records the event as the job's latest.
        if (event.scanState() == ScanState.COMPLETE) {
            jobs.remove(event.jobId());
        } else {
            jobs.put(event.jobId(), event);
        }
        for (Consumer<ScanStateChangedEvent> subscriber : subscribers) {
            try {
                subscriber.accept(event);
            } catch (RuntimeException e) {
                logger.warn("Scan state subscriber failed", e);
            }
        }
    }

    @Override
    public void takeControllerScanState(@NotNull com.solnotix.controller.services.analysis.ScanState state) {
        ScanStateChangedEvent last = jobs.get(state.getJobId());
        com.solnotix.controller.services.analysis.ScanState.State reported = state.getState();
        // Reports for jobs that are not tracked, and states with no meaning, are dropped without
        // publishing.
        if (last == null || reported == com.solnotix.controller.services.analysis.ScanState.State.UnknownState
                || reported == com.solnotix.controller.services.analysis.ScanState.State.UNRECOGNIZED) {
            return;
        }
        ScanState scanState = ScanState.fromController(state.getState());
        ScanResult result = null;
        // The terminal controller states carry a result. For example, a Cancelled report yields
        // CANCELLED and is published even when its mapped state equals the last one.
        switch (state.getState()) {
            case Completed:
                result = ScanResult.SUCCEEDED;
                break;
            case Cancelled:
                result = ScanResult.CANCELLED;
                break;
            case Failed:
                result = ScanResult.FAILED;
                break;
            default:
                break;
        }
        // Published when the state changed or a result exists, with canCancel false only for
        // COMPLETE. The job id, domain and message are carried over from the job's last event.
        if (scanState != last.scanState() || result != null) {
            publish(new ScanStateChangedEvent(last.jobId(), last.domain(), scanState, result, last.message(),
                    scanState != ScanState.COMPLETE));
        }
    }
}
