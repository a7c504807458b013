package com.solnotix.core.controller;

import io.grpc.Channel;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Access to the running controller process. Every accessor is empty while the controller does not run.
 */
public interface ControllerClientService {
    /**
     * Returns the controller's address as {@code host:port}.
     */
    @NotNull
    Optional<String> getControllerAddress();

    /**
     * Returns the client of the controller's analysis service.
     */
    @NotNull
    Optional<AnalysisServiceClient> getAnalysisService();

    /**
     * Returns the client of the controller's Sigma service.
     */
    @NotNull
    Optional<SigmaServiceClient> getSigmaService();

    /**
     * Returns the connection to the controller, for the generated stubs of its other services
     * (use {@link ControllerCalls} to call them).
     */
    @NotNull
    Optional<Channel> getChannel();
}
