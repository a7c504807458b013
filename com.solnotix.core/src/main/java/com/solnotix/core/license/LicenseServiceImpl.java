/*
 * Each licence or registration call obtains a stub on the controller's gRPC channel, sends one
 * unary request and maps the reply. checkLicenseAsync and addLicenseAsync go through licenseCall,
 * which passes the controller's answer, the missing-channel answer and any Exception failure to
 * keep, so the cached licence follows the latest call to finish. registerAsync records the
 * submitted fields and yields a RegistrationResult without touching the cached licence. Mapping
 * and fallback steps run on the direct executor, and the two remembered values are volatile fields
 * written without locks.
 */
package com.solnotix.core.license;

import com.solnotix.controller.services.AddLicenseRequest;
import com.solnotix.controller.services.CheckLicenseRequest;
import com.solnotix.controller.services.CheckLicenseResponse;
import com.solnotix.controller.services.LicenseServiceGrpc;
import com.solnotix.controller.services.RegistrationRequest;
import com.solnotix.core.controller.ControllerCalls;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.models.license.StandardEditionLicense;
import com.solnotix.core.models.view.RegistrationFields;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import io.grpc.Channel;
import io.grpc.StatusRuntimeException;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Licence calls through the controller's licence service. A call that cannot be made or fails
 * becomes a licence in an unrecognised state (or a refused registration) carrying the reason, so
 * callers always get an answer to show.
 */
public class LicenseServiceImpl extends ProviderBase implements LicenseService {
    private static final CSLogger logger = Logger.getLogger(LicenseServiceImpl.class.getName());

    /**
     * Volatile, so readers on any thread see the latest licence; when calls overlap, the one that
     * finishes last wins.
     */
    private volatile StandardEditionLicense cachedLicense;
    /**
     * Set at the start of registerAsync, before the controller is reached, so it is kept even when
     * registration fails.
     */
    private volatile RegistrationFields lastRegistration;

    public LicenseServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @NotNull
    @Override
    public ListenableFuture<StandardEditionLicense> checkLicenseAsync() {
        return licenseCall(stub -> ControllerCalls.unary(stub::checkLicense, CheckLicenseRequest.getDefaultInstance()));
    }

    @NotNull
    @Override
    public ListenableFuture<StandardEditionLicense> addLicenseAsync(@NotNull String path) {
        // Adding a file answers with the same response type as a check, so both share licenseCall.
        return licenseCall(stub -> ControllerCalls.unary(stub::addLicense, AddLicenseRequest.newBuilder().setPath(path).build()));
    }

    @NotNull
    @Override
    public ListenableFuture<RegistrationResult> registerAsync(@NotNull RegistrationFields fields) {
        lastRegistration = fields;
        final Optional<LicenseServiceGrpc.LicenseServiceStub> stub = getStub();
        if (stub.isEmpty()) {
            // Without a channel, a refusal with the not-running message is returned at once and
            // nothing is sent.
            return Futures.immediateFuture(new RegistrationResult(false, Messages.getMessage("LicenseControllerNotRunning")));
        }
        final RegistrationRequest request = RegistrationRequest.newBuilder()
            .setFirstName(fields.getFirstName())
            .setLastName(fields.getLastName())
            .setCompany(fields.getCompany())
            .setCountry(fields.getCountry().getCode())
            .setEmail(fields.getEmail())
            .build();
        final ListenableFuture<RegistrationResult> result = Futures.transform(
            ControllerCalls.unary(stub.get()::register, request),
            response -> new RegistrationResult(response.getSuccess(), response.getMessage()),
            MoreExecutors.directExecutor());
        // Any Exception from the call or the mapping becomes a refused result carrying the
        // failure's reason.
        return Futures.catching(result, Exception.class, e -> {
            logger.warn("Registration call to the controller failed", e);
            return new RegistrationResult(false, reason(e));
        }, MoreExecutors.directExecutor());
    }

    @Nullable
    @Override
    public RegistrationFields getLastRegistration() {
        return lastRegistration;
    }

    @Nullable
    @Override
    public StandardEditionLicense getCachedLicense() {
        return cachedLicense;
    }

    @NotNull
    private ListenableFuture<StandardEditionLicense> licenseCall(
        @NotNull java.util.function.Function<LicenseServiceGrpc.LicenseServiceStub, ListenableFuture<CheckLicenseResponse>> call) {
        final Optional<LicenseServiceGrpc.LicenseServiceStub> stub = getStub();
        if (stub.isEmpty()) {
            // The not-running answer is cached as well, so getCachedLicense reflects it.
            return Futures.immediateFuture(keep(unknown(Messages.getMessage("LicenseControllerNotRunning"))));
        }
        final ListenableFuture<StandardEditionLicense> license = Futures.transform(call.apply(stub.get()),
            response -> keep(StandardEditionLicense.from(response)), MoreExecutors.directExecutor());
        // catching sees failures of the call and of StandardEditionLicense.from alike, and
        // replaces both with a cached unrecognised licence.
        return Futures.catching(license, Exception.class, e -> {
            logger.warn("Licence call to the controller failed", e);
            return keep(unknown(reason(e)));
        }, MoreExecutors.directExecutor());
    }

    @NotNull
    private Optional<LicenseServiceGrpc.LicenseServiceStub> getStub() {
        final Optional<Channel> channel = getServiceProvider().getService(ControllerClientService.class).getChannel();
        // The stub is empty exactly when the controller client has no channel.
        return channel.map(LicenseServiceGrpc::newStub);
    }

    @NotNull
    private StandardEditionLicense keep(@NotNull StandardEditionLicense license) {
        // Every licence that licenseCall hands back passes through here, so the cache and the log
        // match what callers received.
        cachedLicense = license;
        logger.info("Standard edition licence: " + license.getLicenseState() + " " + license.getMessage());
        return license;
    }

    @NotNull
    private static StandardEditionLicense unknown(@NotNull String reason) {
        return new StandardEditionLicense(CheckLicenseResponse.LicenseState.UNRECOGNIZED, null, false, reason);
    }

    /** The gRPC status description of a failed call, else the exception's message. */
    @NotNull
    private static String reason(@NotNull Throwable e) {
        // Walks the cause chain so that a wrapped StatusRuntimeException is still found; for
        // example, an exception whose cause has the status description "not licensed" yields "not
        // licensed".
        Throwable cause = e;
        while (cause != null) {
            if (cause instanceof StatusRuntimeException) {
                final String description = ((StatusRuntimeException) cause).getStatus().getDescription();
                // A status without a description falls back to that exception's message.
                return description != null ? description : cause.getMessage();
            }
            cause = cause.getCause();
        }
        // String.valueOf turns a null message into the text "null" rather than returning null.
        return String.valueOf(e.getMessage());
    }
}
