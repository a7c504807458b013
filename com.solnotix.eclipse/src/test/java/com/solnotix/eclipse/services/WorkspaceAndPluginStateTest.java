/*
 * Drives several plug-in services against the live workspace and preferences: captured resources
 * of the analysis context follow a project being created and deleted, the plug-in state service
 * keeps install and version flags in instance preferences, the telemetry service reports the
 * running product and platform version, and the feature service reads its flags from system
 * properties. Each test puts back in a finally block what it changes, since the services,
 * workspace and properties are shared by all tests in the workbench.
 */
package com.solnotix.eclipse.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.core.models.resources.Resource;
import com.solnotix.core.services.AnalysisContextService;
import com.solnotix.core.services.PluginStateService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.TelemetryService;
import com.solnotix.core.services.feature.FeatureService;
import com.solnotix.core.services.impl.AbstractAnalysisContextService;
import com.solnotix.core.utils.EnvironmentUtils;

import java.io.ByteArrayInputStream;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

/**
 * Background jobs of the plug-in through its services: workspace changes reaching the core, the
 * install state, telemetry metadata and feature flags.
 */
class WorkspaceAndPluginStateTest {
    private ServiceProvider serviceProvider;

    @BeforeEach
    void setUp() {
        serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
    }

    @Test
    void addingAndDeletingAProjectRenewsTheAnalysisCapture() throws Exception {
        // The cast reaches getCapturedResources, which the interface does not declare.
        AbstractAnalysisContextService context = (AbstractAnalysisContextService) serviceProvider.getService(AnalysisContextService.class);
        // Only a handle; the project does not exist until create.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("captureTarget");
        // Takes a capture before the project exists, so the checks below show the captured set
        // changing after workspace changes.
        context.getCapturedResources();
        try {
            project.create(new NullProgressMonitor());
            project.open(new NullProgressMonitor());
            IFile file = project.getFile("Added.txt");
            // A one-byte file, created with force set to true.
            file.create(new ByteArrayInputStream(new byte[] {'x'}), true, new NullProgressMonitor());
            // Compared by absolute file-system path, the form Resource exposes.
            String path = file.getLocation().toFile().getAbsolutePath();
            // The new file appears in the capture without any call telling the service about it.
            assertTrue(paths(context).contains(path));

            project.delete(true, new NullProgressMonitor());
            // Once the project is deleted, its file must drop out of the capture.
            assertFalse(paths(context).contains(path));
        } finally {
            // Cleans up when an assertion failed before the delete above.
            if (project.exists()) {
                project.delete(true, new NullProgressMonitor());
            }
        }
    }

    private static Set<String> paths(AbstractAnalysisContextService context) {
        return context.getCapturedResources().stream().map(Resource::getAbsolutePath).collect(Collectors.toSet());
    }

    @Test
    void installAndUpgradeStateIsKeptInThePluginPreferences() {
        // The cast reaches the test accessor, which the interface does not offer.
        EclipsePluginStateService state = (EclipsePluginStateService) serviceProvider.getService(PluginStateService.class);
        EclipsePluginStateService.TestAccessor accessor = state.getTestAccessor();
        // Values read first so the finally block can restore them.
        boolean newInstall = state.isNewPluginInstall();
        String savedVersion = accessor.getSavedPluginVersion();
        try {
            state.setIsNewPluginInstall(false);
            // Stored as the string "false" in the plug-in's instance-scope preference node.
            assertEquals("false", InstanceScope.INSTANCE.getNode("com.solnotix.eclipse").get("SOLNOTIX_DESKTOP_ECLIPSE_IS_NEW_PLUGIN_INSTALL", null));
            assertFalse(state.isNewPluginInstall());

            // An upgrade: the version stored by an older plug-in is replaced and announced.
            accessor.setSavedPluginVersion("0.0.1");
            // "0.0.1" differs from the running version, so the update stores the current version
            // and sets the force-show flag.
            accessor.callUpdatePluginVersionNumber();
            assertEquals(state.getCurrentPluginVersionNumber(), accessor.getSavedPluginVersion());
            assertTrue(state.shouldForceShowInstalledVersionsMessage());

            // A first install has no stored version: nothing to announce.
            state.setShouldForceShowInstalledVersionsMessage(false);
            // An empty stored version counts as a first install; the flag was reset just before,
            // so assertFalse shows this call did not set it.
            accessor.setSavedPluginVersion("");
            accessor.callUpdatePluginVersionNumber();
            assertEquals(state.getCurrentPluginVersionNumber(), accessor.getSavedPluginVersion());
            assertFalse(state.shouldForceShowInstalledVersionsMessage());
        } finally {
            // Puts the shared preferences back as found.
            state.setIsNewPluginInstall(newInstall);
            accessor.setSavedPluginVersion(savedVersion);
            state.setShouldForceShowInstalledVersionsMessage(false);
        }
    }

    @Test
    void telemetryNamesTheRunningIde() {
        EclipseTelemetryService telemetry = (EclipseTelemetryService) serviceProvider.getService(TelemetryService.class);
        // The expected name comes straight from the running product.
        assertEquals(Platform.getProduct().getName(), telemetry.getIDEName());
        Version platform = Platform.getBundle("org.eclipse.platform").getVersion();
        // Built from major, minor and micro only, e.g. a platform bundle with major 4, minor 30
        // and micro 0 gives "4.30.0" whatever its qualifier.
        assertEquals(platform.getMajor() + "." + platform.getMinor() + "." + platform.getMicro(), telemetry.getIDEVersion());
    }

    @Test
    void featureFlagsFollowTheirSwitches() {
        FeatureService features = serviceProvider.getService(FeatureService.class);
        // The switch ids double as system property names.
        String teamView = EnvironmentUtils.SOLNOTIX_DESKTOP_DEVELOPER_ECLIPSE_TEAM_VIEW_POLARIS.getId();
        String localView = EnvironmentUtils.SOLNOTIX_DEVELOPER_ECLIPSE_LOCAL_VIEW.getId();
        try {
            // "TRUE" in capitals turns the team view on; "no" later turns it off.
            System.setProperty(teamView, "TRUE");
            System.setProperty(localView, "false");
            assertTrue(features.teamViewEnabled());
            assertFalse(features.localViewEnabled());
            System.setProperty(teamView, "no");
            System.setProperty(localView, "true");
            assertFalse(features.teamViewEnabled());
            assertTrue(features.localViewEnabled());
        } finally {
            // Cleared so later tests see neither switch set.
            System.clearProperty(teamView);
            System.clearProperty(localView);
        }
        // Checked with both properties cleared.
        assertFalse(features.directGuidanceEnabled());
    }
}
