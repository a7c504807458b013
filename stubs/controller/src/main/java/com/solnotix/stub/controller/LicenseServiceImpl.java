// Stand-in controller: licence, registration and sign-in calls. The stand-in ALWAYS refuses
// them; nothing in it can grant a licence.
package com.solnotix.stub.controller;

import com.solnotix.controller.services.AddLicenseRequest;
import com.solnotix.controller.services.CheckLicenseRequest;
import com.solnotix.controller.services.CheckLicenseResponse;
import com.solnotix.controller.services.LicenseServiceGrpc;
import com.solnotix.controller.services.RegistrationRequest;
import com.solnotix.controller.services.RegistrationResponse;
import com.solnotix.controller.services.SignInRequest;
import com.solnotix.controller.services.SignInResponse;

import io.grpc.stub.StreamObserver;

final class LicenseServiceImpl extends LicenseServiceGrpc.LicenseServiceImplBase {
    static final String REFUSAL = "This is a stand-in controller: it grants no licence, registration or sign-in.";

    private final StubLog log;

    LicenseServiceImpl(StubLog log) {
        this.log = log;
    }

    private static CheckLicenseResponse noLicense() {
        return CheckLicenseResponse.newBuilder()
                .setLicenseState(CheckLicenseResponse.LicenseState.NoLicense)
                .setMessage(REFUSAL)
                .build();
    }

    @Override
    public void checkLicense(CheckLicenseRequest request, StreamObserver<CheckLicenseResponse> responseObserver) {
        log.info("Licence check: no licence");
        responseObserver.onNext(noLicense());
        responseObserver.onCompleted();
    }

    @Override
    public void addLicense(AddLicenseRequest request, StreamObserver<CheckLicenseResponse> responseObserver) {
        log.info("Licence file " + request.getPath() + " refused");
        responseObserver.onNext(noLicense());
        responseObserver.onCompleted();
    }

    @Override
    public void register(RegistrationRequest request, StreamObserver<RegistrationResponse> responseObserver) {
        log.info("Registration refused");
        responseObserver.onNext(RegistrationResponse.newBuilder().setSuccess(false).setMessage(REFUSAL).build());
        responseObserver.onCompleted();
    }

    @Override
    public void signIn(SignInRequest request, StreamObserver<SignInResponse> responseObserver) {
        log.info("Sign-in to " + request.getServerType() + " " + request.getServerUrl() + " refused");
        responseObserver.onNext(SignInResponse.newBuilder().setSuccess(false).setMessage(REFUSAL).build());
        responseObserver.onCompleted();
    }
}
