package com.solnotix.core.services;

/**
 * Starts the plug-in: working directory, controller, services.
 */
public interface PluginInitializationService {
    /**
     * Initialises the plug-in; start-up listeners run once it completes.
     */
    void initialize();
}
