package com.solnotix.core.controller;

import com.solnotix.controller.services.analysis.AnalysisContext;
import com.solnotix.controller.services.analysis.AnalysisContextEvent;
import com.solnotix.controller.services.analysis.AnalysisServiceGrpc;
import com.solnotix.controller.services.analysis.CancelRequest;
import com.solnotix.controller.services.analysis.CancelResponse;
import com.solnotix.controller.services.analysis.InstallToolRequest;
import com.solnotix.controller.services.analysis.InstallToolResponse;
import com.solnotix.controller.services.analysis.InstalledToolsResponse;
import com.solnotix.controller.services.analysis.RegisterAnalysisContextResponse;
import com.google.common.util.concurrent.ListenableFuture;

import io.grpc.Channel;
import io.grpc.stub.StreamObserver;

import org.jetbrains.annotations.NotNull;

/**
 * Client of the controller's analysis service.
 */
public class AnalysisServiceClient {
    private final AnalysisServiceGrpc.AnalysisServiceStub stub;

    /**
     * Package-private, so only code in this package creates a client. ControllerClientServiceImpl
     * builds a new one on each connect and drops it on disconnect, which ties each client to one
     * channel.
     */
    AnalysisServiceClient(@NotNull Channel channel) {
        this.stub = AnalysisServiceGrpc.newStub(channel);
    }

    /** Registers the analysis context (its id and root folder) with the controller. */
    @NotNull
    public ListenableFuture<RegisterAnalysisContextResponse> registerAnalysisContext(@NotNull AnalysisContext context) {
        // The future fails with the call's error, or when the controller completes without sending
        // a response.
        return ControllerCalls.unary(stub::registerAnalysisContext, context);
    }

    /** Observes a registered context: installed tools and scan state now and on each change. */
    public void observeAnalysisContext(@NotNull AnalysisContext.Id contextId,
                                       @NotNull StreamObserver<AnalysisContextEvent> observer) {
        // This is a streaming call and is not wrapped in a future, because several events arrive.
        // They keep reaching the observer until the stream completes or fails.
        stub.observeAnalysisContext(contextId, observer);
    }

    /** Asks for the installation state of the analysis tools of a context. */
    @NotNull
    public ListenableFuture<InstalledToolsResponse> getInstalledTools(@NotNull AnalysisContext.Id contextId) {
        return ControllerCalls.unary(stub::getInstalledTools, contextId);
    }

    /** Asks the controller to download and install one tool (its newest version). */
    @NotNull
    public ListenableFuture<InstallToolResponse> installTool(@NotNull InstallToolRequest request) {
        return ControllerCalls.unary(stub::installTool, request);
    }

    /** Cancels the listed controller jobs; the response names those that were cancelled. */
    @NotNull
    public ListenableFuture<CancelResponse> cancelJobs(@NotNull CancelRequest request) {
        return ControllerCalls.unary(stub::cancelJobs, request);
    }
}
