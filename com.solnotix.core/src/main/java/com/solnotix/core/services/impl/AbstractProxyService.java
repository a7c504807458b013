/*
 * Pushes the IDE's proxy settings to the controller over gRPC. syncProxy asks the
 * ControllerClientService for a channel, has the subclass read and convert the IDE settings, and
 * sends them with a unary setProxy call. The call is asynchronous and its outcome is only logged,
 * so callers get neither a result nor an error. When no channel is open, nothing is read or sent.
 */
package com.solnotix.core.services.impl;

import com.solnotix.controller.ControllerServiceGrpc;
import com.solnotix.controller.ProxyInfo;
import com.solnotix.controller.SetProxyResponse;
import com.solnotix.core.controller.ControllerCalls;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.services.ProxyService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;

import io.grpc.Channel;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the proxy service: reads the IDE's proxy settings, converts them and sends them to the
 * controller.
 *
 * @param <TRawProxySettings> the IDE's form of the proxy settings
 */
public abstract class AbstractProxyService<TRawProxySettings> extends ProviderBase implements ProxyService {
    private static final CSLogger logger = Logger.getLogger(AbstractProxyService.class.getName());

    protected AbstractProxyService(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * Reads the proxy settings from the IDE.
     */
    @NotNull
    public abstract TRawProxySettings getRawProxyFromIde();

    /**
     * Converts the IDE's proxy settings to the controller's form.
     */
    @NotNull
    public abstract ProxyInfo convertToProxyInfo(@NotNull TRawProxySettings rawProxyInfo);

    @Override
    public void syncProxy() {
        // The channel is fetched on every sync rather than kept, so each sync uses whatever
        // channel the controller client holds at that moment.
        final Optional<Channel> channel = getServiceProvider().getService(ControllerClientService.class).getChannel();
        if (channel.isEmpty()) {
            logger.info("The controller does not run; proxy settings not sent");
            return;
        }
        // The settings are read only once a channel exists, so the subclass is never asked for
        // settings that could not be sent.
        final ProxyInfo proxyInfo = convertToProxyInfo(getRawProxyFromIde());
        // The callbacks run on the thread that completes the future (direct executor), so they
        // have to stay short, as these logging calls are.
        Futures.addCallback(ControllerCalls.unary(ControllerServiceGrpc.newStub(channel.get())::setProxy, proxyInfo),
                new FutureCallback<SetProxyResponse>() {
                    @Override
                    public void onSuccess(SetProxyResponse result) {
                        // Only the kind of proxy in the message is logged, not its contents.
                        logger.info("Proxy settings sent to the controller (" + proxyInfo.getProxyCase() + ")");
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        logger.warn("Sending the proxy settings to the controller failed", t);
                    }
                }, MoreExecutors.directExecutor());
    }
}
