// Stand-in controller: entitlement call. The stand-in ALWAYS reports no entitlement.
package com.solnotix.stub.controller;

import com.solnotix.controller.services.EntitlementRequest;
import com.solnotix.controller.services.EntitlementResponse;
import com.solnotix.controller.services.EntitlementServiceGrpc;

import io.grpc.stub.StreamObserver;

final class EntitlementServiceImpl extends EntitlementServiceGrpc.EntitlementServiceImplBase {
    private final StubLog log;

    EntitlementServiceImpl(StubLog log) {
        this.log = log;
    }

    @Override
    public void getEntitlement(EntitlementRequest request, StreamObserver<EntitlementResponse> responseObserver) {
        log.info("Entitlement requested: none");
        // All fields false: nothing is ready to scan.
        responseObserver.onNext(EntitlementResponse.getDefaultInstance());
        responseObserver.onCompleted();
    }
}
