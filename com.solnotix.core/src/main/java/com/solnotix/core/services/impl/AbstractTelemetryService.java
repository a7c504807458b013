/*
 * Stores the user's telemetry choice in the Eclipse instance preferences and forwards it to the
 * controller with the IDE's name and version. getTelemetryEnablement reads the stored string back.
 * updateTelemetryEnablement writes and flushes it first, then sends a setTelemetry call whose
 * result is only logged. Storing does not depend on the controller: the choice is kept even when
 * no channel is open or the call fails, and this class does not send it again later.
 */
package com.solnotix.core.services.impl;

import com.solnotix.controller.ControllerServiceGrpc;
import com.solnotix.controller.SetTelemetryResponse;
import com.solnotix.controller.TelemetrySettings;
import com.solnotix.core.controller.ControllerCalls;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.TelemetryService;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;

import io.grpc.Channel;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Base of the telemetry service: passes the user's telemetry choice, with the IDE's name and
 * version, to the controller, which sends the telemetry.
 */
public abstract class AbstractTelemetryService extends ProviderBase implements TelemetryService {
    private static final CSLogger logger = Logger.getLogger(AbstractTelemetryService.class.getName());

    protected AbstractTelemetryService(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * Returns the IDE's version, or null when it is unknown.
     */
    @Nullable
    protected abstract String getIDEVersion();

    /**
     * The preference node (the plug-in's, the one its {@code EclipsePreferences} uses) and key
     * keeping the user's telemetry choice.
     */
    private static final String PREFERENCE_NODE = "com.solnotix.eclipse";
    private static final String TELEMETRY_ENABLED = "SOLNOTIX_DESKTOP_ECLIPSE_TELEMETRY_ENABLED";

    @Override
    @Nullable
    public Boolean getTelemetryEnablement() {
        // When no value is stored the result is null rather than false, so an unset choice can be
        // told apart from a false one. Per Boolean.valueOf, any stored text other than "true"
        // (case ignored) reads as false.
        final String value = InstanceScope.INSTANCE.getNode(PREFERENCE_NODE).get(TELEMETRY_ENABLED, null);
        return value == null ? null : Boolean.valueOf(value);
    }

    /** Stores the choice in the preferences, then passes it to the controller. */
    @Override
    public void updateTelemetryEnablement(boolean enabled) {
        final IEclipsePreferences node = InstanceScope.INSTANCE.getNode(PREFERENCE_NODE);
        // putBoolean stores the text form of the boolean, which the read above turns back into the
        // same Boolean.
        node.putBoolean(TELEMETRY_ENABLED, enabled);
        try {
            // flush writes the node to its backing store. A failure is only logged; the value
            // stays in the in-memory node and the send below still goes ahead.
            node.flush();
        } catch (BackingStoreException e) {
            logger.error("Could not store the telemetry choice", e);
        }
        final Optional<Channel> channel = getServiceProvider().getService(ControllerClientService.class).getChannel();
        if (channel.isEmpty()) {
            logger.warn("The controller does not run; telemetry choice not sent");
            return;
        }
        // defaultString turns a null name or version into an empty string, because protobuf
        // setters reject null.
        final TelemetrySettings settings = TelemetrySettings.newBuilder()
                .setEnabled(enabled)
                .setIdeName(StringUtils.defaultString(getIDEName()))
                .setIdeVersion(StringUtils.defaultString(getIDEVersion()))
                .build();
        Futures.addCallback(ControllerCalls.unary(ControllerServiceGrpc.newStub(channel.get())::setTelemetry, settings),
                new FutureCallback<SetTelemetryResponse>() {
                    @Override
                    public void onSuccess(SetTelemetryResponse result) {
                        // enabled is the method parameter captured by the callback, not a value
                        // read back from the controller.
                        logger.info("Telemetry " + (enabled ? "enabled" : "disabled"));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        logger.warn("Sending the telemetry choice to the controller failed", t);
                    }
                }, MoreExecutors.directExecutor());
    }
}
