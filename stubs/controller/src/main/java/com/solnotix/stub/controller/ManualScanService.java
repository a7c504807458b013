// Stand-in controller: manual scan call. Stand-in; refuses licences/sign-ins, holds no issues:
// no tool is entitled or installed here, so every scan request is refused as not entitled.
package com.solnotix.stub.controller;

import com.solnotix.controller.services.scan.ManualScanRequest;
import com.solnotix.controller.services.scan.ManualScanResponse;
import com.solnotix.controller.services.scan.ManualScanServiceGrpc;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;

final class ManualScanService extends ManualScanServiceGrpc.ManualScanServiceImplBase {
    private final StubLog log;

    ManualScanService(StubLog log) {
        this.log = log;
    }

    @Override
    public void requestManualScan(ManualScanRequest request, StreamObserver<ManualScanResponse> responseObserver) {
        log.info("Manual " + request.getTool() + " scan of " + request.getPathsCount() + " path(s) refused: tool not entitled");
        responseObserver.onError(Status.PERMISSION_DENIED
                .withDescription("No licence or sign-in grants " + request.getTool())
                .asRuntimeException());
    }
}
