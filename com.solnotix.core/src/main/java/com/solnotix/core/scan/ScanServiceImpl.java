/*
 * Turns a manual scan request into a call to the controller's manual scan gRPC service, and
 * announces the job as QUEUED through the scan state service once the controller answers with a
 * job id. requestScanAsync checks three things in a fixed order: entitlement, a non-empty resource
 * set, then a controller channel. Each failed check returns an already-failed future without
 * contacting the controller. cancelScanAsync goes through the controller's analysis service
 * instead and reduces its reply to whether the given job was among those cancelled. The class
 * keeps no state: every dependency is looked up from the service provider on each call.
 */
package com.solnotix.core.scan;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.analysis.CancelRequest;
import com.solnotix.controller.services.analysis.FileScanInfo;
import com.solnotix.controller.services.analysis.RefreshResultsRequest;
import com.solnotix.controller.services.scan.ManualScanRequest;
import com.solnotix.controller.services.scan.ManualScanResponse;
import com.solnotix.controller.services.scan.ManualScanServiceGrpc;
import com.solnotix.core.controller.AnalysisServiceClient;
import com.solnotix.core.controller.ControllerCalls;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.models.entitlement.Entitlement;
import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.resources.Resource;
import com.solnotix.core.models.scan.ScanState;
import com.solnotix.core.scan.service.ScanStateChangedEvent;
import com.solnotix.core.scan.service.ScanStateService;
import com.solnotix.core.services.EntitlementService;
import com.solnotix.core.services.ProgressNotificationService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import io.grpc.Channel;

import java.text.MessageFormat;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the entitlement of the scan's tool first and stops there when it is not granted; an
 * entitled scan is sent to the controller and reported as queued.
 */
public class ScanServiceImpl extends ProviderBase implements ScanService {
    private static final CSLogger logger = Logger.getLogger(ScanServiceImpl.class.getName());

    public ScanServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * Whether the entitlement lets the tool scan.
     */
    public static boolean isReadyToScan(@NotNull Entitlement entitlement, @NotNull LicensedToolsConfig.Type toolType) {
        // Maps each tool to its own readiness flag on the entitlement; for example, a Blackduck
        // request passes only when isBlackDuckReadyToScan returns true.
        switch (toolType) {
            case Coverity:
                return entitlement.isCoverityReadyToScan();
            case Blackduck:
                return entitlement.isBlackDuckReadyToScan();
            case Sigma:
                return entitlement.isSigmaReadyToScan();
            // Any other tool type is never entitled, so requestScanAsync refuses it with
            // ScanNotEntitledException.
            default:
                return false;
        }
    }

    @NotNull
    @Override
    public ListenableFuture<String> requestScanAsync(@NotNull ImmutableSet<Resource> resources, @NotNull FileScanInfo.Type scanTier,
                                                     @NotNull RefreshResultsRequest.Trigger trigger,
                                                     @NotNull LicensedToolsConfig.Type toolType) {
        EntitlementService entitlementService = getServiceProvider().getService(EntitlementService.class);
        // Without an entitlement service the check runs against Entitlement.NONE instead of the
        // cached product entitlement.
        Entitlement entitlement = entitlementService == null ? Entitlement.NONE : entitlementService.getCachedProductEntitlement();
        // The entitlement check comes first, so an unentitled tool fails with
        // ScanNotEntitledException even when the resource set is empty; callers can tell a refusal
        // from other failures by that exception type.
        if (!isReadyToScan(entitlement, toolType)) {
            String message = Messages.getMessage("ManualScanNotEntitled");
            logger.warn(message + " (" + toolType + ")");
            return Futures.immediateFailedFuture(new ScanNotEntitledException(toolType, message));
        }
        // An empty set is reported as a failed future carrying IllegalArgumentException rather
        // than as a thrown exception, so callers handle every failure through the future.
        if (resources.isEmpty()) {
            return Futures.immediateFailedFuture(new IllegalArgumentException("Nothing to scan"));
        }

        // ScanRequest.of drops duplicate absolute paths; for example, three resources where two
        // share a path produce two paths, in first-seen order.
        ScanRequest request = ScanRequest.of(resources, scanTier, trigger, toolType);
        ControllerClientService controller = getServiceProvider().getService(ControllerClientService.class);
        // A missing controller service and a controller without a channel are treated alike: both
        // fail with the not-running message.
        Optional<Channel> channel = controller == null ? Optional.empty() : controller.getChannel();
        if (channel.isEmpty()) {
            return Futures.immediateFailedFuture(new IllegalStateException(Messages.getMessage("ManualScanControllerNotRunning")));
        }
        // The protobuf request carries the deduplicated paths plus the tier, trigger and tool
        // unchanged.
        ManualScanRequest message = ManualScanRequest.newBuilder()
                .addAllPaths(request.paths())
                .setScanTier(request.scanTier())
                .setTrigger(request.trigger())
                .setTool(request.toolType())
                .build();
        // One unary requestManualScan call on a new stub built for the controller's channel.
        ListenableFuture<ManualScanResponse> response =
                ControllerCalls.unary(ManualScanServiceGrpc.newStub(channel.get())::requestManualScan, message);
        // With the direct executor this runs on the thread that completes the response, so the
        // QUEUED event is published before the returned future completes with the job id; a failed
        // response skips this block and the failure passes through to the caller.
        return Futures.transform(response, queued -> {
            String jobId = queued.getJobId();
            // The IDE shows scan progress through its progress service, which follows the scan
            // states from the moment it exists: have it made before the first state goes out.
            getServiceProvider().getService(ProgressNotificationService.class);
            // Without a scan state service the job id is still returned, but no QUEUED state is
            // published.
            ScanStateService scanStateService = getServiceProvider().getService(ScanStateService.class);
            if (scanStateService != null) {
                // Blackduck scans belong to the SCA domain; every other tool, Coverity and Sigma
                // included, is reported under SAST.
                Domain domain = toolType == LicensedToolsConfig.Type.Blackduck ? Domain.SCA : Domain.SAST;
                // This QUEUED event is the first state ScansCoordinatorImpl sees for the job, so
                // the job counts as running from here; the message names the tool by its enum
                // name, for example Coverity.
                scanStateService.publish(new ScanStateChangedEvent(jobId, domain, ScanState.QUEUED, null,
                        MessageFormat.format(Messages.getMessage("ManualScanQueued"), toolType.name()), true));
            }
            return jobId;
        }, MoreExecutors.directExecutor());
    }

    @NotNull
    @Override
    public ListenableFuture<Boolean> cancelScanAsync(@NotNull String jobId) {
        // Same guard as requestScanAsync: a missing controller or a missing analysis service fails
        // at once with the not-running message.
        ControllerClientService controller = getServiceProvider().getService(ControllerClientService.class);
        Optional<AnalysisServiceClient> analysisService = controller == null ? Optional.empty() : controller.getAnalysisService();
        if (analysisService.isEmpty()) {
            return Futures.immediateFailedFuture(new IllegalStateException(Messages.getMessage("ManualScanControllerNotRunning")));
        }
        // The cancel request can list several jobs; here it always carries just this one.
        CancelRequest request = CancelRequest.newBuilder().addJobs(jobId).build();
        // The result is true only if the controller's list of cancelled jobs contains this id; a
        // job missing from that list yields false rather than a failed future.
        return Futures.transform(analysisService.get().cancelJobs(request),
                response -> response.getCancelledJobsList().contains(jobId), MoreExecutors.directExecutor());
    }
}
