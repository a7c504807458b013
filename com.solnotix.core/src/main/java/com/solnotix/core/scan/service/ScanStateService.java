package com.solnotix.core.scan.service;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Publishes the state changes of scan jobs.
 */
public interface ScanStateService {
    /** Calls the subscriber with every later state change. */
    void subscribe(@NotNull Consumer<ScanStateChangedEvent> subscriber);

    /**
     * Needs the same instance given to subscribe; a new method reference to the same method is a
     * different object.
     */
    void unsubscribe(@NotNull Consumer<ScanStateChangedEvent> subscriber);

    /** Passes a state change to all subscribers. */
    void publish(@NotNull ScanStateChangedEvent event);

    /**
     * Takes a job state reported by the controller: a change of a job published earlier is
     * published in turn; jobs this session did not start are ignored.
     */
    void takeControllerScanState(@NotNull com.solnotix.controller.services.analysis.ScanState state);
}
