package com.solnotix.core.services;

import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.controller.ControllerClientServiceImpl;
import com.solnotix.core.services.impl.AnalysisContextObservationServiceImpl;
import com.solnotix.core.services.impl.EntitlementServiceImpl;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.services.startup.StartupService;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the plug-in's start-up. The IDE-specific subclass runs its own steps and then
 * {@link #attemptControllerStartup()}, which starts the controller, resolves the services that
 * work on their own ({@link #resolveServices()}), registers and observes the workspace, asks for
 * the entitlement and finally completes start-up (the {@link StartupService} listeners run), then
 * asks for the telemetry choice while the user has not made it.
 */
public abstract class AbstractPluginInitializationService extends ProviderBase implements PluginInitializationService {
    protected static final CSLogger logger = Logger.getLogger(AbstractPluginInitializationService.class.getName());

    /**
     * The IDE's listener of proxy-setting changes, provided through the service provider under its
     * own class name; started here so that changes reach the controller.
     */
    static final String PROXY_SETTINGS_LISTENER_CLASS = "com.solnotix.eclipse.listener.ProxySettingsChangeListener";
    /**
     * Bounds the start-up wait for the entitlement, so start-up completes even when the controller
     * does not answer.
     */
    private static final long ENTITLEMENT_TIMEOUT_SECONDS = 30;

    protected AbstractPluginInitializationService(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * Starts the services that act on their own once the controller runs. Subclasses add their
     * IDE listeners and call this.
     */
    protected void resolveServices() {
        startProxySettingsListener();
    }

    /**
     * Looks the IDE's proxy-settings listener up by class name (the core does not depend on the
     * IDE plug-in) and starts it; creating it sends the current settings once.
     */
    private void startProxySettingsListener() {
        final Class<?> listenerClass;
        try {
            // A missing class means the IDE plug-in offers no listener. That is expected, hence
            // only a debug message.
            listenerClass = getClass().getClassLoader().loadClass(PROXY_SETTINGS_LISTENER_CLASS);
        } catch (ClassNotFoundException e) {
            logger.debug("No proxy settings listener in this IDE");
            return;
        }
        try {
            // The provider must answer the loaded class itself.
            final Object listener = getServiceProvider().getService(listenerClass);
            if (listener == null) {
                logger.warn("No provider for " + PROXY_SETTINGS_LISTENER_CLASS + "; proxy changes are not followed");
                return;
            }
            // Invoked reflectively because the core cannot name the type. A failure here,
            // including one thrown inside startListening, is logged and start-up goes on.
            listenerClass.getMethod("startListening").invoke(listener);
        } catch (ReflectiveOperationException | RuntimeException e) {
            logger.error("Starting the proxy settings listener failed", e);
        }
    }

    /**
     * Starts the controller and completes start-up. Runs on a background thread; start-up
     * completes even when the controller cannot be started (nothing is then entitled).
     */
    protected void attemptControllerStartup() {
        final ServiceProvider serviceProvider = getServiceProvider();
        boolean controllerRunning = false;
        final ControllerClientService controllerClientService = serviceProvider.getService(ControllerClientService.class);
        // Only this implementation can be started. Any other leaves controllerRunning false, and
        // observation is then skipped.
        if (controllerClientService instanceof ControllerClientServiceImpl) {
            final ControllerClientServiceImpl controller = (ControllerClientServiceImpl) controllerClientService;
            try {
                controller.start();
                // Read after start, because start can return without the controller running.
                controllerRunning = controller.isRunning();
            } catch (IOException | RuntimeException e) {
                logger.error("The controller could not be started", e);
            }
        }

        // Runs whether or not the controller started.
        resolveServices();

        if (controllerRunning) {
            final AnalysisContextService contextService = serviceProvider.getService(AnalysisContextService.class);
            final AnalysisContextObservationService observationService =
                    serviceProvider.getService(AnalysisContextObservationService.class);
            // Observation is started only with a running controller.
            if (observationService instanceof AnalysisContextObservationServiceImpl) {
                ((AnalysisContextObservationServiceImpl) observationService)
                        .startObserving(contextService.getContextId(), contextService.getContextRoot());
            }
        }

        final EntitlementService entitlementService = serviceProvider.getService(EntitlementService.class);
        if (entitlementService instanceof EntitlementServiceImpl) {
            try {
                ((EntitlementServiceImpl) entitlementService).refreshAsync().get(ENTITLEMENT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; start-up still completes.
                Thread.currentThread().interrupt();
            } catch (ExecutionException | TimeoutException e) {
                logger.warn("The entitlement is not known at start-up", e);
            }
        }

        // Always reached, after the entitlement wait, so start-up listeners run even when the
        // controller or the entitlement failed.
        serviceProvider.getService(StartupService.class).notifyStartupComplete();
        askForTelemetryChoice();
    }

    /**
     * Asks the user whether usage data may be sent, while no choice is stored; the notification's
     * links store it.
     */
    public void askForTelemetryChoice() {
        // Only null, meaning no stored choice, shows the pop-up; a stored true or false skips it.
        if (getServiceProvider().getService(TelemetryService.class).getTelemetryEnablement() == null) {
            getServiceProvider().getService(NotificationPopupService.class).showTelemetryEnablementUnsetPopup();
        }
    }
}
