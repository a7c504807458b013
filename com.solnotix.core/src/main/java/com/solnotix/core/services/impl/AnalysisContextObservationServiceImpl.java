/*
 * Holds at most one open observation stream of an analysis context with the controller.
 * startObserving first registers the context and waits for the answer, then cancels any earlier
 * stream and opens a new one. The stream's events pass installed tools to the ToolStateService and
 * log scan states. The observation field is shared between callers and gRPC callback threads, so
 * it is read and written only under this object's monitor, and a stream clears it on ending only
 * if it is still the current one. updateStateOfInstalledTools asks for the tools once, outside the
 * stream, and handles them the same way.
 */
package com.solnotix.core.services.impl;

import com.solnotix.controller.services.analysis.AnalysisContext;
import com.solnotix.controller.services.analysis.AnalysisContextEvent;
import com.solnotix.controller.services.analysis.InstalledToolsResponse;
import com.solnotix.controller.services.analysis.ScanState;
import com.solnotix.core.controller.AnalysisServiceClient;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.services.AnalysisContextObservationService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import io.grpc.Status;
import io.grpc.stub.ClientCallStreamObserver;
import io.grpc.stub.ClientResponseObserver;

import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

/**
 * Registers the workspace with the controller as an analysis context and observes it: the
 * controller streams the installed tools (passed to the {@link ToolStateService}) and the scan
 * state of the context until observation stops.
 */
public class AnalysisContextObservationServiceImpl extends ProviderBase implements AnalysisContextObservationService {
    private static final CSLogger logger = Logger.getLogger(AnalysisContextObservationServiceImpl.class.getName());
    /**
     * Upper bound on the blocking wait for the registration in startObserving; a slower answer
     * counts as a failure.
     */
    private static final long REGISTRATION_TIMEOUT_SECONDS = 30;

    private ClientCallStreamObserver<AnalysisContext.Id> observation;

    public AnalysisContextObservationServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * Registers the context with the controller and starts observing it, ending an earlier
     * observation. Waits for the registration.
     *
     * @return false when the controller does not run or refused the registration
     */
    public boolean startObserving(@NotNull AnalysisContext.Id contextId, @NotNull String contextRoot) {
        final Optional<AnalysisServiceClient> client = getServiceProvider().getService(ControllerClientService.class).getAnalysisService();
        if (client.isEmpty()) {
            logger.warn("The controller does not run; the analysis context is not registered");
            return false;
        }
        try {
            // Blocks the calling thread until the controller answers or 30 seconds pass, so a call
            // from a UI thread holds that thread for up to that long.
            client.get().registerAnalysisContext(AnalysisContext.newBuilder().setId(contextId).setRootPath(contextRoot).build())
                    .get(REGISTRATION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the wait cleared, so callers further up still see
            // the interruption; nothing is logged and no observation is started.
            Thread.currentThread().interrupt();
            return false;
        } catch (ExecutionException | TimeoutException e) {
            logger.error("Registering the analysis context " + contextId.getValue() + " failed", e);
            return false;
        }
        logger.info("Analysis context registered: " + contextId.getValue());

        // This runs only after a successful registration, so a failed registration leaves an
        // existing observation open. The cancelled stream's own ended call later finds the field
        // null or holding its successor and leaves it alone.
        stopObserving("observation restarted");
        client.get().observeAnalysisContext(contextId, new ClientResponseObserver<AnalysisContext.Id, AnalysisContextEvent>() {
            // The request stream of this one call, kept so that ended can tell whether the shared
            // field still points to this call.
            private ClientCallStreamObserver<AnalysisContext.Id> stream;

            @Override
            public void beforeStart(ClientCallStreamObserver<AnalysisContext.Id> requestStream) {
                stream = requestStream;
                // beforeStart runs before the call starts, so the stream becomes current before
                // any event or end can arrive for it.
                synchronized (AnalysisContextObservationServiceImpl.this) {
                    observation = requestStream;
                }
            }

            @Override
            public void onNext(AnalysisContextEvent event) {
                handleEvent(event);
            }

            @Override
            public void onError(Throwable t) {
                ended(stream);
                // A cancel, such as the one stopObserving sends, is logged as a normal end; any
                // other status is logged as a failure.
                if (Status.fromThrowable(t).getCode() == Status.Code.CANCELLED) {
                    logger.info("Observation of the analysis context ended: " + t.getMessage());
                } else {
                    logger.warn("Observation of the analysis context failed", t);
                }
            }

            @Override
            public void onCompleted() {
                ended(stream);
                logger.info("The controller ended the observation of the analysis context");
            }
        });
        return true;
    }

    /**
     * The comparison is by identity: a late end of a replaced stream must not clear the field that
     * now holds its successor.
     */
    private synchronized void ended(ClientCallStreamObserver<AnalysisContext.Id> stream) {
        if (observation == stream) {
            observation = null;
        }
    }

    private void handleEvent(@NotNull AnalysisContextEvent event) {
        // Events of any other case, including an event with no case set, are ignored.
        switch (event.getEventCase()) {
            case INSTALLED_TOOLS:
                takeInstalledTools(event.getInstalledTools());
                break;
            case SCAN_STATE:
                for (ScanState scan : event.getScanState().getScansList()) {
                    // Scan states are only logged at debug level; nothing here acts on them.
                    logger.debug("Job " + scan.getJobId() + ": " + scan.getState());
                }
                break;
            default:
                break;
        }
    }

    private void takeInstalledTools(@NotNull InstalledToolsResponse response) {
        final ToolStateService toolStateService = getServiceProvider().getService(ToolStateService.class);
        // updateToolStates belongs to the implementation in this package, so any other
        // ToolStateService gets no update, and neither does a missing one (null fails instanceof).
        if (toolStateService instanceof ToolStateServiceImpl) {
            ((ToolStateServiceImpl) toolStateService).updateToolStates(response.getToolsList());
        }
    }

    @Override
    public void updateStateOfInstalledTools(@NotNull AnalysisContext.Id contextId) {
        final Optional<AnalysisServiceClient> client = getServiceProvider().getService(ControllerClientService.class).getAnalysisService();
        if (client.isEmpty()) {
            logger.debug("The controller does not run; installed tools not updated");
            return;
        }
        // Unlike startObserving, this does not wait; the tools arrive in the callback, which runs
        // on the thread that completes the future.
        final ListenableFuture<InstalledToolsResponse> response = client.get().getInstalledTools(contextId);
        Futures.addCallback(response, new FutureCallback<InstalledToolsResponse>() {
            @Override
            public void onSuccess(InstalledToolsResponse result) {
                takeInstalledTools(result);
            }

            @Override
            public void onFailure(Throwable t) {
                logger.warn("Asking the controller for the installed tools failed", t);
            }
        }, MoreExecutors.directExecutor());
    }

    @Override
    public void stopObserving(@NotNull String reason) {
        final ClientCallStreamObserver<AnalysisContext.Id> current;
        // Taking and clearing the field in one locked step means two concurrent calls cannot both
        // cancel the same stream; the cancel itself then runs outside the lock.
        synchronized (this) {
            current = observation;
            observation = null;
        }
        if (current != null) {
            logger.info("Stopping the observation of the analysis context: " + reason);
            // The reason is passed as the cancel message, with no cause.
            current.cancel(reason, null);
        }
    }

    /**
     * Tells whether an observation stream is open.
     */
    public synchronized boolean isObserving() {
        return observation != null;
    }
}
