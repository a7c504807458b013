package com.solnotix.core.scan.view;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.solnotix.controller.CollectLogsRequest;
import com.solnotix.controller.CollectLogsResponse;
import com.solnotix.controller.ControllerServiceGrpc;
import com.solnotix.controller.ProxyInfo;
import com.solnotix.controller.ServerType;
import com.solnotix.controller.SetProxyResponse;
import com.solnotix.controller.services.LicenseServiceGrpc;
import com.solnotix.controller.services.SignInRequest;
import com.solnotix.controller.services.SignInResponse;
import com.solnotix.controller.services.settings.GetProxyRequest;
import com.solnotix.controller.services.settings.SaveServerSettingsResponse;
import com.solnotix.controller.services.settings.ServerSettings;
import com.solnotix.controller.services.settings.ServerSettingsRequest;
import com.solnotix.controller.services.settings.SettingsServiceGrpc;
import com.solnotix.controller.services.settings.TrustCertificateRequest;
import com.solnotix.controller.services.settings.TrustCertificateResponse;
import com.solnotix.core.controller.ControllerCalls;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.utils.Messages;

import io.grpc.Channel;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The controller calls of the preference pages and of the export-logs panel: server settings,
 * sign-in, proxy settings and log collection. Every call fails with an
 * {@link IllegalStateException} while the controller does not run.
 */
public final class SettingsCalls {
    /**
     * Only static calls; not to be instantiated.
     */
    private SettingsCalls() {
    }

    /** Reads the saved connection settings of a server. */
    @NotNull
    public static ListenableFuture<ServerSettings> getServerSettings(@NotNull ServiceProvider serviceProvider,
                                                                     @NotNull ServerType serverType) {
        // Each call looks up the channel and builds a new stub. A controller that restarted with a
        // new channel is picked up by the next call.
        return call(serviceProvider, channel -> ControllerCalls.unary(SettingsServiceGrpc.newStub(channel)::getServerSettings,
                ServerSettingsRequest.newBuilder().setServerType(serverType).build()));
    }

    /** Saves the connection settings of a server (no credentials). */
    @NotNull
    public static ListenableFuture<SaveServerSettingsResponse> saveServerSettings(@NotNull ServiceProvider serviceProvider,
                                                                                  @NotNull ServerSettings settings) {
        // The settings message itself is the request.
        return call(serviceProvider, channel -> ControllerCalls.unary(SettingsServiceGrpc.newStub(channel)::saveServerSettings, settings));
    }

    /** Signs in to a server; a connection test is a sign-in whose credentials are not kept. */
    @NotNull
    public static ListenableFuture<SignInResponse> signIn(@NotNull ServiceProvider serviceProvider,
                                                          @NotNull SignInRequest request) {
        return call(serviceProvider, channel -> ControllerCalls.unary(LicenseServiceGrpc.newStub(channel)::signIn, request));
    }

    /** Reads the proxy settings the controller uses. */
    @NotNull
    public static ListenableFuture<ProxyInfo> getProxy(@NotNull ServiceProvider serviceProvider) {
        // The request is sent with no fields set.
        return call(serviceProvider, channel -> ControllerCalls.unary(SettingsServiceGrpc.newStub(channel)::getProxy,
                GetProxyRequest.getDefaultInstance()));
    }

    /** Sets the proxy settings the controller uses. */
    @NotNull
    public static ListenableFuture<SetProxyResponse> setProxy(@NotNull ServiceProvider serviceProvider,
                                                              @NotNull ProxyInfo proxyInfo) {
        return call(serviceProvider, channel -> ControllerCalls.unary(ControllerServiceGrpc.newStub(channel)::setProxy, proxyInfo));
    }

    /** Has the controller collect its logs into an archive. */
    @NotNull
    public static ListenableFuture<CollectLogsResponse> collectLogs(@NotNull ServiceProvider serviceProvider,
                                                                    @NotNull CollectLogsRequest request) {
        return call(serviceProvider, channel -> ControllerCalls.unary(ControllerServiceGrpc.newStub(channel)::collectLogs, request));
    }

    /** Gives the controller the user's answer whether to trust a server certificate. */
    @NotNull
    public static ListenableFuture<TrustCertificateResponse> trustCertificate(@NotNull ServiceProvider serviceProvider,
                                                                              @NotNull TrustCertificateRequest request) {
        return call(serviceProvider, channel -> ControllerCalls.unary(SettingsServiceGrpc.newStub(channel)::trustCertificate, request));
    }

    /**
     * Hands what a call read to the model, then shows the model on the UI thread; a failure of
     * the call or of either step goes to onFailure.
     */
    @NotNull
    public static <T> ListenableFuture<Void> readAndShow(@NotNull ListenableFuture<T> read,
                                                         @NotNull Consumer<T> toModel,
                                                         @NotNull Runnable show,
                                                         @NotNull Consumer<Throwable> onFailure) {
        // A failed read skips both toModel and show. The step returns the UI-thread future, so
        // shown completes only after show has run.
        final ListenableFuture<Void> shown = Fluent.begin(read)
                .thenAsync(value -> {
                    // toModel runs on the thread that completed the read, not on the UI thread.
                    toModel.accept(value);
                    return Fluent.beginOnMainThread().then(show).toFuture();
                })
                .toFuture();
        // Only failures need handling; on success show has already done the work.
        Futures.addCallback(shown, new FutureCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFailure(Throwable t) {
                onFailure.accept(t);
            }
        }, MoreExecutors.directExecutor());
        // Returned so callers can chain on the finished show or wait for it.
        return shown;
    }

    @NotNull
    private static <R> ListenableFuture<R> call(@NotNull ServiceProvider serviceProvider,
                                                @NotNull Function<Channel, ListenableFuture<R>> call) {
        // A missing client service is treated the same as a controller without a channel.
        final ControllerClientService client = serviceProvider.getService(ControllerClientService.class);
        final Optional<Channel> channel = client != null ? client.getChannel() : Optional.empty();
        if (!channel.isPresent()) {
            // The failure is returned in the future, never thrown, so callers see it only in their
            // callbacks.
            return Futures.immediateFailedFuture(new IllegalStateException(Messages.getMessage("SettingsControllerNotRunning")));
        }
        return call.apply(channel.get());
    }
}
