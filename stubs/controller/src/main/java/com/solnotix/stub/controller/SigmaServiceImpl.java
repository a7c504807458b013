// Stand-in controller: tells where the Sigma language server of a context would write its log.
package com.solnotix.stub.controller;

import com.solnotix.controller.services.analysis.AnalysisContext;
import com.solnotix.controller.services.sigma.LogFileResponse;
import com.solnotix.controller.services.sigma.SigmaServiceGrpc;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

final class SigmaServiceImpl extends SigmaServiceGrpc.SigmaServiceImplBase {
    private final StubLog log;
    private final Path logDirectory;

    SigmaServiceImpl(StubLog log, Path workingDirectory) {
        this.log = log;
        this.logDirectory = workingDirectory.resolve("logs");
    }

    /** One log file per context, named from the context id, in the controller's log folder. */
    @Override
    public void getLogFile(AnalysisContext.Id request, StreamObserver<LogFileResponse> responseObserver) {
        try {
            Files.createDirectories(logDirectory);
        } catch (IOException e) {
            responseObserver.onError(Status.INTERNAL.withDescription(e.toString()).asRuntimeException());
            return;
        }
        final String name = String.format("sigma-%08x.log", request.getValue().hashCode());
        final Path file = logDirectory.resolve(name);
        log.info("Sigma log file of " + request.getValue() + ": " + file);
        responseObserver.onNext(LogFileResponse.newBuilder().setPath(file.toString()).build());
        responseObserver.onCompleted();
    }
}
