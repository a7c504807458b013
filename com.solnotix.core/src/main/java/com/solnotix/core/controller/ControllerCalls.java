package com.solnotix.core.controller;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import io.grpc.stub.StreamObserver;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * Turns a unary call of an asynchronous gRPC stub into a {@link ListenableFuture} of the
 * platform's Guava (the stubs' own futures use the relocated copy inside the controller jar).
 * <p>
 * Example: {@code ControllerCalls.unary(LicenseServiceGrpc.newStub(channel)::checkLicense, request)}.
 */
public final class ControllerCalls {
    private ControllerCalls() {
    }

    /**
     * Starts the call and returns its response; the future fails with the call's error.
     *
     * @param call    the asynchronous stub method
     * @param request the request
     */
    @NotNull
    public static <Q, R> ListenableFuture<R> unary(@NotNull BiConsumer<Q, StreamObserver<R>> call, @NotNull Q request) {
        // Completing a SettableFuture that is already done has no effect. So the observer below
        // settles the future at most once, whatever order its callbacks arrive in.
        final SettableFuture<R> future = SettableFuture.create();
        call.accept(request, new StreamObserver<R>() {
            @Override
            public void onNext(R value) {
                // The first value settles the future; any later value is ignored.
                future.set(value);
            }

            @Override
            public void onError(Throwable t) {
                future.setException(t);
            }

            @Override
            public void onCompleted() {
                // Without this, a call that completes with no value would leave the future pending
                // forever.
                if (!future.isDone()) {
                    future.setException(new IllegalStateException("The controller sent no response"));
                }
            }
        });
        return future;
    }
}
