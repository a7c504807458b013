/*
 * Integration tests running in the live workbench, checking the controller against the plug-in's
 * own services. Before each test, start-up is awaited through TestUi.waitUntil, and the controller
 * implementation is fetched for its state and address methods. The tests share the workbench's
 * services, so the shutdown test stops the controller and observation and has to restart both in
 * its finally block, leaving them running for the tests after it. The other tests probe the
 * controller's port over TCP and check that licence, registration, sign-in and entitlement calls
 * all come back negative.
 */
package com.solnotix.eclipse;

import static com.solnotix.eclipse.TestUi.waitUntil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.CheckLicenseRequest;
import com.solnotix.controller.services.CheckLicenseResponse;
import com.solnotix.controller.services.LicenseServiceGrpc;
import com.solnotix.controller.services.RegistrationRequest;
import com.solnotix.controller.services.SignInRequest;
import com.solnotix.controller.ServerType;
import com.solnotix.core.controller.ControllerCalls;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.controller.ControllerClientServiceImpl;
import com.solnotix.core.services.AnalysisContextObservationService;
import com.solnotix.core.services.AnalysisContextService;
import com.solnotix.core.services.EntitlementService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.AnalysisContextObservationServiceImpl;
import com.solnotix.core.services.impl.EntitlementServiceImpl;
import com.solnotix.core.services.impl.ToolStateService;
import com.solnotix.core.services.startup.StartupService;

import io.grpc.Channel;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The controller's life with the workbench: started and connected at start-up, refusing every
 * licence, and disconnected on a restart only.
 */
class ControllerLifecycleTest {
    private ServiceProvider serviceProvider;
    /**
     * Cast to the implementation for isRunning, getControllerAddress and start, which the tests
     * rely on.
     */
    private ControllerClientServiceImpl controller;

    @BeforeEach
    void waitForStartup() {
        serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        StartupService startupService = serviceProvider.getService(StartupService.class);
        // Start-up (controller start, entitlement) takes a few seconds after the workbench opens.
        waitUntil(startupService::isStartupComplete, 20);
        // Checked after the wait, so the test fails here with this message if start-up is still
        // incomplete.
        assertTrue(startupService.isStartupComplete(), "start-up did not complete");
        controller = (ControllerClientServiceImpl) serviceProvider.getService(ControllerClientService.class);
    }


    @Test
    void workbenchStartRunsTheControllerWithTheCoreConnected() throws Exception {
        assertTrue(controller.isRunning());
        String[] address = controller.getControllerAddress().orElseThrow().split(":");
        try (Socket socket = new Socket()) {
            // Connect timeout of 5000 ms; connecting proves something listens at the address.
            socket.connect(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 5000);
        }
        assertTrue(controller.getAnalysisService().isPresent());
        assertFalse(serviceProvider.getService(ToolStateService.class).getToolInfo(LicensedToolsConfig.Type.Sigma).isInstalled());
        assertTrue(serviceProvider.getService(EntitlementService.class).isStartupComplete());
    }

    @Test
    void theStandInRefusesLicenceRegistrationSignInAndEntitlement() throws Exception {
        // orElseThrow fails the test when the controller has no channel.
        Channel channel = controller.getChannel().orElseThrow();
        LicenseServiceGrpc.LicenseServiceStub licenses = LicenseServiceGrpc.newStub(channel);

        // Each controller call's result is awaited for at most 10 seconds.
        CheckLicenseResponse licence = ControllerCalls.unary(licenses::checkLicense, CheckLicenseRequest.getDefaultInstance())
                .get(10, TimeUnit.SECONDS);
        assertEquals(CheckLicenseResponse.LicenseState.NoLicense, licence.getLicenseState());
        assertFalse(ControllerCalls.unary(licenses::register,
                RegistrationRequest.newBuilder().setEmail("user@example.com").build()).get(10, TimeUnit.SECONDS).getSuccess());
        assertFalse(ControllerCalls.unary(licenses::signIn,
                SignInRequest.newBuilder().setServerType(ServerType.Polaris).setServerUrl("https://server.example.com").build())
                .get(10, TimeUnit.SECONDS).getSuccess());

        EntitlementServiceImpl entitlementService = (EntitlementServiceImpl) serviceProvider.getService(EntitlementService.class);
        // Both a fresh refresh and the cached entitlement must report not ready to scan.
        assertFalse(entitlementService.refreshAsync().get(10, TimeUnit.SECONDS).isSigmaReadyToScan());
        assertFalse(entitlementService.getCachedProductEntitlement().isCoverityReadyToScan());
    }

    @Test
    void restartStopsObservationAndDisconnectsButPlainExitDoesNot() throws Exception {
        AnalysisContextObservationServiceImpl observation =
                (AnalysisContextObservationServiceImpl) serviceProvider.getService(AnalysisContextObservationService.class);
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchListener shutdownListener = activatorShutdownListener(workbench);
        // Saved so the finally block can restore the JVM-wide property for later tests.
        String exitCode = System.getProperty("eclipse.exitcode");
        try {
            System.clearProperty("eclipse.exitcode");
            // Calls the listener directly with forced false; with no exit code it allows shutdown
            // and leaves the controller and observation running.
            assertTrue(shutdownListener.preShutdown(workbench, false));
            assertTrue(controller.isRunning());
            assertTrue(observation.isObserving());

            // With the property set to 23, the same call stops observation, stops the controller
            // and clears its address.
            System.setProperty("eclipse.exitcode", "23");
            assertTrue(shutdownListener.preShutdown(workbench, false));
            assertFalse(observation.isObserving());
            assertFalse(controller.isRunning());
            assertTrue(controller.getControllerAddress().isEmpty());
        } finally {
            if (exitCode == null) {
                System.clearProperty("eclipse.exitcode");
            } else {
                System.setProperty("eclipse.exitcode", exitCode);
            }
            // Bring the controller back for the other tests.
            controller.start();
            AnalysisContextService context = serviceProvider.getService(AnalysisContextService.class);
            observation.startObserving(context.getContextId(), context.getContextRoot());
        }
        // After the finally block, so it confirms the restart worked.
        assertTrue(controller.isRunning());
    }

    /** The workbench listener the Activator registers (the workbench offers no public way to list them). */
    @SuppressWarnings("unchecked")
    private static IWorkbenchListener activatorShutdownListener(IWorkbench workbench) throws ReflectiveOperationException {
        // Reads the workbench implementation's private listener list by reflection.
        Field field = workbench.getClass().getDeclaredField("workbenchListeners");
        field.setAccessible(true);
        for (IWorkbenchListener listener : (ListenerList<IWorkbenchListener>) field.get(workbench)) {
            // The Activator's listener is a nested or anonymous class, whose name is the
            // Activator's name followed by "$".
            if (listener.getClass().getName().startsWith(Activator.class.getName() + "$")) {
                return listener;
            }
        }
        // fail always throws; its generic return type only satisfies the compiler.
        return fail("the Activator registers no workbench listener");
    }
}
