// Stand-in controller: the analysis contexts, their observation streams, installed tools, scan
// state and job cancelling. The stand-in has no analysis tool installed, installs none (it grants
// no entitlement), runs no scans and holds no issues.
package com.solnotix.stub.controller;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.analysis.AnalysisContext;
import com.solnotix.controller.services.analysis.AnalysisContextEvent;
import com.solnotix.controller.services.analysis.AnalysisServiceGrpc;
import com.solnotix.controller.services.analysis.CancelRequest;
import com.solnotix.controller.services.analysis.CancelResponse;
import com.solnotix.controller.services.analysis.InstallToolRequest;
import com.solnotix.controller.services.analysis.InstallToolResponse;
import com.solnotix.controller.services.analysis.InstalledToolsResponse;
import com.solnotix.controller.services.analysis.RegisterAnalysisContextResponse;
import com.solnotix.controller.services.analysis.ScanState;
import com.solnotix.controller.services.analysis.ScanStateResponse;
import com.solnotix.controller.services.analysis.ToolInfo;

import io.grpc.Status;
import io.grpc.stub.ServerCallStreamObserver;
import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class AnalysisServiceImpl extends AnalysisServiceGrpc.AnalysisServiceImplBase {
    private final StubLog log;
    /** Registered contexts: id to root folder. */
    private final Map<String, String> contexts = new ConcurrentHashMap<>();
    /** Jobs per context id; the stand-in starts none, so they only hold what was cancelled. */
    private final Map<String, Map<String, ScanState.State>> jobs = new ConcurrentHashMap<>();
    private final List<Observer> observers = new CopyOnWriteArrayList<>();

    private static final class Observer {
        final String contextId;
        final StreamObserver<AnalysisContextEvent> stream;

        Observer(String contextId, StreamObserver<AnalysisContextEvent> stream) {
            this.contextId = contextId;
            this.stream = stream;
        }
    }

    AnalysisServiceImpl(StubLog log) {
        this.log = log;
    }

    @Override
    public void registerAnalysisContext(AnalysisContext request,
                                        StreamObserver<RegisterAnalysisContextResponse> responseObserver) {
        final String id = request.getId().getValue();
        if (id.isEmpty()) {
            responseObserver.onError(Status.INVALID_ARGUMENT.withDescription("empty context id").asRuntimeException());
            return;
        }
        contexts.put(id, request.getRootPath());
        jobs.putIfAbsent(id, new ConcurrentHashMap<>());
        log.info("Analysis context registered: " + id + " at " + request.getRootPath());
        responseObserver.onNext(RegisterAnalysisContextResponse.getDefaultInstance());
        responseObserver.onCompleted();
    }

    private boolean checkRegistered(AnalysisContext.Id id, StreamObserver<?> responseObserver) {
        if (!contexts.containsKey(id.getValue())) {
            responseObserver.onError(Status.NOT_FOUND
                    .withDescription("unknown analysis context " + id.getValue()).asRuntimeException());
            return false;
        }
        return true;
    }

    /** Every tool the core asks about, none of them installed. */
    private static InstalledToolsResponse installedTools() {
        final InstalledToolsResponse.Builder builder = InstalledToolsResponse.newBuilder();
        for (LicensedToolsConfig.Type type : LicensedToolsConfig.Type.values()) {
            if (type != LicensedToolsConfig.Type.UNRECOGNIZED) {
                builder.addTools(ToolInfo.newBuilder().setType(type).setInstalled(false));
            }
        }
        return builder.build();
    }

    private ScanStateResponse scanState(String contextId) {
        final ScanStateResponse.Builder builder = ScanStateResponse.newBuilder();
        jobs.getOrDefault(contextId, Map.of()).forEach((job, state) ->
                builder.addScans(ScanState.newBuilder().setJobId(job).setState(state)));
        return builder.build();
    }

    @Override
    public void observeAnalysisContext(AnalysisContext.Id request,
                                       StreamObserver<AnalysisContextEvent> responseObserver) {
        if (!checkRegistered(request, responseObserver)) {
            return;
        }
        final Observer observer = new Observer(request.getValue(), responseObserver);
        observers.add(observer);
        ((ServerCallStreamObserver<AnalysisContextEvent>) responseObserver).setOnCancelHandler(() -> {
            observers.remove(observer);
            log.info("Observation of " + request.getValue() + " ended by the client");
        });
        log.info("Observing analysis context " + request.getValue());
        synchronized (responseObserver) {
            responseObserver.onNext(AnalysisContextEvent.newBuilder().setInstalledTools(installedTools()).build());
            responseObserver.onNext(AnalysisContextEvent.newBuilder().setScanState(scanState(request.getValue())).build());
        }
    }

    @Override
    public void getInstalledTools(AnalysisContext.Id request, StreamObserver<InstalledToolsResponse> responseObserver) {
        if (checkRegistered(request, responseObserver)) {
            responseObserver.onNext(installedTools());
            responseObserver.onCompleted();
        }
    }

    @Override
    public void getScanState(AnalysisContext.Id request, StreamObserver<ScanStateResponse> responseObserver) {
        if (checkRegistered(request, responseObserver)) {
            responseObserver.onNext(scanState(request.getValue()));
            responseObserver.onCompleted();
        }
    }

    /** Cancels the listed jobs that are queued or running, and tells the observers of their context. */
    @Override
    public void cancelJobs(CancelRequest request, StreamObserver<CancelResponse> responseObserver) {
        final CancelResponse.Builder response = CancelResponse.newBuilder();
        final List<String> changedContexts = new ArrayList<>();
        for (String job : request.getJobsList()) {
            jobs.forEach((contextId, contextJobs) -> {
                final ScanState.State state = contextJobs.get(job);
                if (state == ScanState.State.Queued || state == ScanState.State.Running) {
                    contextJobs.put(job, ScanState.State.Cancelled);
                    response.addCancelledJobs(job);
                    changedContexts.add(contextId);
                }
            });
        }
        log.info("Cancel requested for " + request.getJobsList() + ", cancelled " + response.getCancelledJobsList());
        responseObserver.onNext(response.build());
        responseObserver.onCompleted();
        for (String contextId : changedContexts) {
            publish(contextId, AnalysisContextEvent.newBuilder().setScanState(scanState(contextId)).build());
        }
    }

    /** Installs no tool: the stand-in grants no entitlement, so there is nothing to download. */
    @Override
    public void installTool(InstallToolRequest request, StreamObserver<InstallToolResponse> responseObserver) {
        if (!checkRegistered(request.getContextId(), responseObserver)) {
            return;
        }
        log.info("Install of " + request.getType() + " refused: no entitlement");
        responseObserver.onError(Status.PERMISSION_DENIED
                .withDescription("This is a stand-in controller: it has no entitlement to install " + request.getType() + ".")
                .asRuntimeException());
    }

    private void publish(String contextId, AnalysisContextEvent event) {
        for (Observer observer : observers) {
            if (observer.contextId.equals(contextId)) {
                synchronized (observer.stream) {
                    observer.stream.onNext(event);
                }
            }
        }
    }

    /** Ends every observation stream, when the controller stops. */
    void completeObservers() {
        for (Observer observer : observers) {
            synchronized (observer.stream) {
                try {
                    observer.stream.onCompleted();
                } catch (RuntimeException e) {
                    // the call is already gone
                }
            }
        }
        observers.clear();
    }
}
