/*
 * Runs the Sigma language server as an LSP4E process connection and ties its lifetime to
 * entitlement. The constructor builds the launch command from the analysis context, controller
 * address, binary location and log path, and defers readiness checks to a startup callback.
 * `initialize` and the two static event handlers share static flags, so they apply across all
 * instances. When entitlement and installation are both true, `connectOpenFiles` marks syncing as
 * started and walks the open editors on the main thread. An instance listener stops the server
 * whenever an entitlement event reports Sigma not ready to scan.
 */
package com.solnotix.eclipse.sigma;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.analysis.AnalysisContext;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.models.entitlement.Entitlement;
import com.solnotix.core.models.lsp.LSPCommandOptions;
import com.solnotix.core.models.tools.InstalledToolInfo;
import com.solnotix.core.services.AnalysisContextService;
import com.solnotix.core.services.EntitlementService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.SigmaService;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.services.events.PluginEventService;
import com.solnotix.core.services.events.types.product.EntitlementStateEvent;
import com.solnotix.core.services.events.types.product.EntitlementStateEventFilter;
import com.solnotix.core.services.events.types.product.EntitlementStateEventListener;
import com.solnotix.core.services.events.types.toolstate.ToolStateEvent;
import com.solnotix.core.services.events.types.toolstate.ToolStateEventFilter;
import com.solnotix.core.services.events.types.toolstate.ToolStateEventListener;
import com.solnotix.core.services.impl.ToolStateService;
import com.solnotix.core.services.startup.StartupService;
import com.solnotix.core.services.view.SigmaErrorService;
import com.solnotix.core.utils.EnvironmentUtils;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.utils.EclipseProjectUtils;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4e.server.ProcessStreamConnectionProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.jetbrains.annotations.NotNull;
import org.osgi.framework.Version;

/**
 * Start/stop of sigma
 */
public class SigmaServiceImpl extends ProcessStreamConnectionProvider implements SigmaService {

    private static final CSLogger logger = Logger.getLogger(SigmaServiceImpl.class.getName());
    /**
     * Key placed in the server's initialization options by `getInitializationOptions`.
     */
    public final static String ANALYZE_ON_CHANGE = "analyze_on_change";
    /** Versions of lsp4e with compatability issue */
    final static Version UNSUPPORTED_LSP4E_VERSION = new Version("0.17.1.202308231210");
    /**
     * Static, so once any instance starts syncing, `initialize` and both handlers in every
     * instance do nothing further.
     */
    private static AtomicBoolean syncOpenFiles = new AtomicBoolean();
    private static AtomicBoolean sigmaEntitled = new AtomicBoolean();
    private static AtomicBoolean sigmaInstalled = new AtomicBoolean();
    /**
     * Stops the server on any entitlement event reporting not ready. It is added in the
     * constructor and removed again in `stop`.
     */
    private EntitlementStateEventListener entitlementStateListener = event -> {
        if (!event.entitlement.isSigmaReadyToScan()) {
            this.stop();
        }
    };

    /**
     * The launch command is built immediately, while the entitlement and install checks wait for
     * startup through `initialize`.
     */
    public SigmaServiceImpl() {
        final ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
        StartupService startupService = serviceProvider.getService(StartupService.class);
        startupService.subscribeStartupListener(this::initialize);

        final Optional<String> controllerAddress = serviceProvider.getService(ControllerClientService.class).getControllerAddress();
        final AnalysisContext.Id contextId = serviceProvider.getService(AnalysisContextService.class).getContextId();
        final String workspaceDir = serviceProvider.getService(AnalysisContextService.class).getContextRoot();

        // An environment override takes precedence for the binary. Only an empty or null value
        // falls back to the install path recorded in tool state.
        String sigmaBinaryLocation = EnvironmentUtils.getFirstResolvedEnv(new String[]{"SOLNOTIX_DESKTOP_SIGMA_LOCATION"});
        if (StringUtils.isEmpty(sigmaBinaryLocation)){
            sigmaBinaryLocation = serviceProvider.getService(ToolStateService.class).getToolInfo(LicensedToolsConfig.Type.Sigma).getInstallPath();
        }
        logger.debug(MessageFormat.format("Using sigma from location {0}", sigmaBinaryLocation));

        // The log path likewise comes from an environment override first. Otherwise it is
        // requested from the controller's Sigma service for this context, and the response is
        // waited on synchronously.
        String sigmaLogFile = Optional.ofNullable(EnvironmentUtils.getFirstResolvedEnv(new String[]{"SOLNOTIX_SIGMA_LOG_PATH"}))
                .orElseGet(() -> serviceProvider.getService(ControllerClientService.class).getSigmaService()
                        .map(sigmaService -> sigmaService.GetLogFile(contextId)).map(response -> {
                            try {
                                return response.get().getPath();
                            } catch (Exception e) {
                                logger.error("unable to get sigma log file location", e);
                                return "";
                            }
                        }).get());

        // The options turn context id, binary, log file and controller address into the process
        // command list. The process runs in the context root directory.
        final LSPCommandOptions lspCommandOptions = new LSPCommandOptions(contextId.getValue(), sigmaBinaryLocation, sigmaLogFile, controllerAddress.get());
        setCommands(lspCommandOptions.toCommandList());
        setWorkingDirectory(workspaceDir);
        serviceProvider.getService(PluginEventService.class).addPluginEventListener(entitlementStateListener, EntitlementStateEventFilter.SAST_FEATURE);
    }

    @Override
    public void start() {
        try {
            // A successful start clears any previously recorded startup error, and an IOException
            // sets it. Other exceptions are not caught here.
            super.start();
            setSigmaStartUpIssue(false);
        } catch (IOException e) {
            logger.error("failed to start sigma language server", e);
            setSigmaStartUpIssue(true);
        }
    }

    /**
     * Publishes the startup state to the error service, which is looked up on each call.
     */
    private void setSigmaStartUpIssue(Boolean error) {
        SigmaErrorService sigmaErrorService = EclipseIDE.getServiceProvider().getService(SigmaErrorService.class);
        sigmaErrorService.setSigmaError(error);
    }

    @Override
    public void stop(String workingDirectory) {
        this.stop();
    }

    @Override
    public void stop() {
        // The entitlement listener is removed before the process stops. This also happens when the
        // listener itself triggered the stop.
        final ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
        serviceProvider.getService(PluginEventService.class).removePluginEventListener(entitlementStateListener);
        super.stop();
    }

    @Override
    public void register() {
        // no-op
    }

    @Override
    public Object getInitializationOptions(URI rootUri) {
        // A fresh map each call, with on-change analysis switched off for the server.
        final Map<String, Object> initConfig = new HashMap<>();
        initConfig.put(ANALYZE_ON_CHANGE, false);
        return initConfig;
    }

    public static void documentOpened(ITextEditor editor) {
        if (editor == null) {
            return;
        }
    }

    private static void connectOpenFiles() {
        // Requires both static flags, so a handler that updates only one of them connects nothing
        // until the other is also true.
        final boolean sigmaReadyToScan = sigmaEntitled.get() && sigmaInstalled.get();
        if (sigmaReadyToScan) {
            // Set before dispatching, so events arriving while the editor walk is queued no longer
            // re-enter this method.
            syncOpenFiles.set(true);
            // Editor access is posted asynchronously to the main thread, and the lambda's null
            // result is discarded.
            Threading.runOnMainThreadAsync(arg -> {
                EclipseProjectUtils.getOpenTextEditors().forEach(SigmaServiceImpl::documentOpened);
                return null;
            });
        }
    }

    private void initialize() {
        // Skipped entirely if another instance has already started syncing.
        if (!syncOpenFiles.get()) {
            @NotNull
            final ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
            final Entitlement cachedProductEntitlement = serviceProvider.getService(EntitlementService.class).getCachedProductEntitlement();
            final boolean sigmaAvailable = serviceProvider.getService(ToolStateService.class).getToolInfo(LicensedToolsConfig.Type.Sigma).isInstalled();

            sigmaEntitled.set(cachedProductEntitlement.isSigmaReadyToScan());
            sigmaInstalled.set(sigmaAvailable);

            // When both are already true, syncing starts now and no listeners are registered.
            // Otherwise the handlers below wait for the missing condition.
            if (sigmaEntitled.get() && sigmaInstalled.get()) {
                logger.trace("Entitled for sigma. Triggering a scan of all open editors");
                connectOpenFiles();
            } else {
                serviceProvider.getService(PluginEventService.class)
                    .addPluginEventListener((EntitlementStateEventListener) event -> handleEntitlementEvent(event), EntitlementStateEventFilter.SAST_FEATURE);

                serviceProvider.getService(PluginEventService.class)
                    .addPluginEventListener((ToolStateEventListener) event -> handleToolStateEvent(event), ToolStateEventFilter.SAST);
            }
        }
    }

    /**
     * Ignored once syncing has started, so a later loss of entitlement does not reset the flag
     * here; stopping the server is handled by entitlementStateListener.
     */
    private static void handleEntitlementEvent(final EntitlementStateEvent event) {
        if (!syncOpenFiles.get()) {
            boolean sigmaReadyToScan = event.entitlement.isSigmaReadyToScan();
            logger.trace(MessageFormat.format("Sigma entitled to scan: {0}", sigmaReadyToScan));
            sigmaEntitled.set(sigmaReadyToScan);
            connectOpenFiles();
        }
    }

    private static void handleToolStateEvent(final ToolStateEvent event) {
        // Ignored once syncing has started. A null Sigma entry counts as not installed, for
        // example, an event carrying no Sigma info sets the flag to false.
        if (!syncOpenFiles.get()) {
            final InstalledToolInfo sigmaInfo = event.sigmaInfo;
            boolean installed = sigmaInfo == null ? false : sigmaInfo.isInstalled();
            logger.trace(MessageFormat.format("Sigma installed: {0}", installed));
            sigmaInstalled.set(installed);
            connectOpenFiles();
        }
    }
}
