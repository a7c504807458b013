/*
 * Reports whether the Sigma language server should be enabled, by keeping three cached facts:
 * Sigma is entitled, Sigma is installed, and the LSP4E bundle version. The constructor registers a
 * startup callback. That callback seeds both flags from the cached entitlement and tool state,
 * subscribes to entitlement and tool-state events so the flags stay current, starts an
 * asynchronous refresh of installed tools, and reads the LSP4E bundle version. `test` only reads
 * these cached values, so it answers false until startup has run.
 */
package com.solnotix.eclipse.sigma;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.analysis.AnalysisContext;
import com.solnotix.core.models.tools.InstalledToolInfo;
import com.solnotix.core.services.AnalysisContextObservationService;
import com.solnotix.core.services.AnalysisContextService;
import com.solnotix.core.services.EntitlementService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.events.PluginEventService;
import com.solnotix.core.services.events.types.product.EntitlementStateEvent;
import com.solnotix.core.services.events.types.product.EntitlementStateEventFilter;
import com.solnotix.core.services.events.types.product.EntitlementStateEventListener;
import com.solnotix.core.services.events.types.toolstate.ToolStateEvent;
import com.solnotix.core.services.events.types.toolstate.ToolStateEventFilter;
import com.solnotix.core.services.events.types.toolstate.ToolStateEventListener;
import com.solnotix.core.services.impl.ToolStateService;
import com.solnotix.core.services.startup.StartupService;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.EclipseIDE;

import java.text.MessageFormat;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

/**
 * Sigma property tester. E.g. Sigma is enabled when the following conditions are true:
 *<br>
 *<br> 1. LSP4E older than 0.17.1.202308231210
 *<br> 2. Sigma is installed
 *<br> 3. Entitled to run Sigma
 */
public class HasLanguageServerPropertyTester extends PropertyTester {
    private static final CSLogger logger = Logger.getLogger(HasLanguageServerPropertyTester.class.getName());
    /**
     * Written from the startup and event callbacks and read by `test`. Both start false, so
     * nothing is enabled before startup has set them.
     */
    private AtomicBoolean isSigmaEntitled = new AtomicBoolean();
    private AtomicBoolean isSigmaInstalled = new AtomicBoolean();
    /**
     * Stays null until the startup callback reads the bundle version, and `test` treats null as
     * incompatible.
     */
    Version lsp4eVersion = null;

    public HasLanguageServerPropertyTester() {
        ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
        StartupService startupService = serviceProvider.getService(StartupService.class);
        // All setup is deferred to the startup callback. Until it fires, the constructor leaves
        // every flag at its default.
        startupService.subscribeStartupListener(() -> {
            // Seeding from cached services makes `test` correct before any event arrives. Events
            // registered below overwrite these values later.
            isSigmaEntitled.set(serviceProvider
                .getService(EntitlementService.class)
                .getCachedProductEntitlement()
                .isSigmaReadyToScan());

            isSigmaInstalled.set(serviceProvider
                .getService(ToolStateService.class)
                .getToolInfo(LicensedToolsConfig.Type.Sigma)
                .isInstalled());

            logger.debug(MessageFormat.format("Cached status: Sigma installed: {0}, Sigma entitled: {1}", isSigmaInstalled.get(), isSigmaEntitled.get()));
            // Both listeners are registered after seeding, so any later event replaces the seeded
            // value rather than being overwritten by it.
            serviceProvider.getService(PluginEventService.class).
                addPluginEventListener(
                    (EntitlementStateEventListener) event -> handleSigmaEntitlementEvent(event),
                    EntitlementStateEventFilter.SAST_FEATURE);

                    serviceProvider.getService(PluginEventService.class).
                addPluginEventListener(
                    (ToolStateEventListener) event -> handleToolStateEvent(event),
                    ToolStateEventFilter.SAST);

            // Asks the observation service to refresh installed-tool state for the current
            // analysis context on a background thread. The future's null result is neither awaited
            // nor used.
            CompletableFuture.supplyAsync(() -> {
                final AnalysisContext.Id contextId = serviceProvider.getService(AnalysisContextService.class).getContextId();
                final AnalysisContextObservationService observationService = serviceProvider.getService(AnalysisContextObservationService.class);
                observationService.updateStateOfInstalledTools(contextId);
                return null;
            });

            lsp4eVersion = Platform.getBundle("org.eclipse.lsp4e").getVersion();
            if (lsp4eVersion != null) {
                logger.debug("lsp4e version: " + lsp4eVersion.toString());
            }
        });
    }

    /**
     * Enabled only when all three conditions hold. With UNSUPPORTED_LSP4E_VERSION at
     * 0.17.1.202308231210, version 0.17.0 compares greater than zero and is compatible. The exact
     * version compares as 0 and is rejected, as does anything newer.
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // the lsp4e version is only known once startup has completed
        boolean compatibleLsp4eVersion = lsp4eVersion != null
                && SigmaServiceImpl.UNSUPPORTED_LSP4E_VERSION.compareTo(lsp4eVersion) > 0;

        if (compatibleLsp4eVersion && isSigmaEntitled.get() && isSigmaInstalled.get()) {
            return true;
        }
        return false;
    }

    private void handleSigmaEntitlementEvent(final EntitlementStateEvent event) {
        // The event's entitlement replaces the seeded cached value outright.
        boolean sigmaReadyToScan = event.entitlement.isSigmaReadyToScan();
        logger.debug(MessageFormat.format("Sigma entitled to scan: {0}", sigmaReadyToScan));
        isSigmaEntitled.set(sigmaReadyToScan);
    }

    /**
     * A missing Sigma entry in the event counts as not installed. For example, an event without
     * Sigma info sets the flag to false.
     */
    private void handleToolStateEvent(final ToolStateEvent event) {
        final InstalledToolInfo toolInfo = event.getToolInfo(LicensedToolsConfig.Type.Sigma);
        boolean sigmaInstalled = toolInfo != null && toolInfo.isInstalled();
        logger.debug(MessageFormat.format("Sigma installed: {0}", sigmaInstalled));
        isSigmaInstalled.set(sigmaInstalled);
    }
}
