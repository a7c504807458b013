// Stand-in controller: server sources and their issues, and the issues of local scans. The
// stand-in refuses every sign-in (see LicenseServiceImpl), so no server can be reached: each
// server call fails as unauthenticated. It holds no issues and runs no scans, so it reports that no
// local scan has results.
package com.solnotix.stub.controller;

import com.solnotix.controller.RemoteReference;
import com.solnotix.controller.services.sources.ListLocalIssuesRequest;
import com.solnotix.controller.services.sources.ListLocalIssuesResponse;
import com.solnotix.controller.services.sources.ListRemoteIssuesRequest;
import com.solnotix.controller.services.sources.ListRemoteIssuesResponse;
import com.solnotix.controller.services.sources.ListSourceItemsRequest;
import com.solnotix.controller.services.sources.ListSourceItemsResponse;
import com.solnotix.controller.services.sources.SourcesServiceGrpc;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;

/** Answers every server call with "not signed in" and the local call with "no results". */
final class SourcesService extends SourcesServiceGrpc.SourcesServiceImplBase {
    private final StubLog log;

    SourcesService(StubLog log) {
        this.log = log;
    }

    @Override
    public void listSourceItems(ListSourceItemsRequest request, StreamObserver<ListSourceItemsResponse> responseObserver) {
        responseObserver.onError(notSignedIn(request.getParent()));
    }

    @Override
    public void listRemoteIssues(ListRemoteIssuesRequest request, StreamObserver<ListRemoteIssuesResponse> responseObserver) {
        responseObserver.onError(notSignedIn(request.getSource()));
    }

    @Override
    public void listLocalIssues(ListLocalIssuesRequest request, StreamObserver<ListLocalIssuesResponse> responseObserver) {
        responseObserver.onNext(ListLocalIssuesResponse.newBuilder().setHasResults(false).setHasNextPage(false).build());
        responseObserver.onCompleted();
    }

    private Exception notSignedIn(RemoteReference reference) {
        log.info("Sources call for " + reference.getServerType() + " refused: not signed in");
        return Status.UNAUTHENTICATED
                .withDescription("Not signed in to the " + reference.getServerType() + " server. " + LicenseServiceImpl.REFUSAL)
                .asRuntimeException();
    }
}
