package com.solnotix.core.services;

/**
 * Passes the IDE's proxy settings to the controller.
 */
public interface ProxyService {
    /**
     * Reads the IDE's proxy settings and sends them to the controller.
     */
    void syncProxy();
}
