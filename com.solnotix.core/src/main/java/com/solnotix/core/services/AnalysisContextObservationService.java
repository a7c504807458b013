package com.solnotix.core.services;

import com.solnotix.controller.services.analysis.AnalysisContext;

import org.jetbrains.annotations.NotNull;

/**
 * Observes the controller's state for the analysis context (installed tools, entitlement) and
 * publishes the changes as plug-in events.
 */
public interface AnalysisContextObservationService {
    /**
     * Asks the controller again for the state of the installed tools of the context; the result
     * arrives as tool-state events.
     */
    void updateStateOfInstalledTools(@NotNull AnalysisContext.Id contextId);

    /**
     * Closes the observation streams, for instance before shutdown.
     *
     * @param reason why observing stops (logged)
     */
    void stopObserving(@NotNull String reason);
}
