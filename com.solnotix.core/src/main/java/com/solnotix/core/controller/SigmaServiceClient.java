package com.solnotix.core.controller;

import com.solnotix.controller.services.analysis.AnalysisContext;
import com.solnotix.controller.services.sigma.LogFileResponse;
import com.solnotix.controller.services.sigma.SigmaServiceGrpc;
import com.google.common.util.concurrent.ListenableFuture;

import io.grpc.Channel;

import org.jetbrains.annotations.NotNull;

/**
 * Client of the controller's Sigma (language server) service.
 */
public class SigmaServiceClient {
    private final SigmaServiceGrpc.SigmaServiceStub stub;

    /**
     * Package-private. Built by ControllerClientServiceImpl on each connect, bound to that
     * channel.
     */
    SigmaServiceClient(@NotNull Channel channel) {
        this.stub = SigmaServiceGrpc.newStub(channel);
    }

    /**
     * Asks for the log file the language server of the context writes to. Named like the
     * controller's call.
     */
    @NotNull
    public ListenableFuture<LogFileResponse> GetLogFile(@NotNull AnalysisContext.Id contextId) {
        // The future fails with the call's error, or when the controller completes without a
        // response.
        return ControllerCalls.unary(stub::getLogFile, contextId);
    }
}
