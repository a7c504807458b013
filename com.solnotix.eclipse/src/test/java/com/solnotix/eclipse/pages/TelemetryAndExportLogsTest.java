/*
 * Tests the telemetry checkbox and the log export through presenters built on the test shell,
 * which setUp gives a FillLayout. The telemetry test clicks the checkbox through the test
 * accessor, checks TelemetryService, then builds a second view and presenter to see the value
 * shown again. Its finally block restores the earlier value, or removes the preference if there
 * was none. The export test awaits the controller's CollectLogsResponse, opens the archive it
 * names, and waits for the view to show that path.
 */
package com.solnotix.eclipse.pages;

import static com.solnotix.eclipse.TestUi.waitUntil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.controller.CollectLogsResponse;
import com.solnotix.core.models.view.Model;
import com.solnotix.core.scan.view.ExportLogsPresenter;
import com.solnotix.core.scan.view.TelemetryPreferencesViewPresenter;
import com.solnotix.core.services.TelemetryService;
import com.solnotix.eclipse.ui.EclipseExportLogsView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The telemetry choice made on the General page is stored and shown again; exporting the logs
 * writes the controller's archive into the chosen folder.
 */
class TelemetryAndExportLogsTest extends PreferenceTestSupport {
    @TempDir
    Path tempDir;

    @BeforeEach
    void setUp() {
        shell.setLayout(new FillLayout());
    }

    /**
     * Each call adds another view to the shell; the presenter fills the checkbox on construction,
     * since no load is called.
     */
    private boolean telemetryCheckboxAfterReopening() {
        EclipseTelemetrySettingsPreferenceView view = new EclipseTelemetrySettingsPreferenceView(shell, SWT.NONE);
        // The presenter is not kept; constructing it is what sets up the view.
        new TelemetryPreferencesViewPresenter(serviceProvider, view, new Model() {});
        return view.getTestAccessor().getEnableTelemetryCheckbox().getSelection();
    }

    @Test
    void telemetryChoiceIsStoredAndShownAgain() {
        TelemetryService telemetryService = serviceProvider.getService(TelemetryService.class);
        // Null when telemetry was never set, which decides how the finally block restores it.
        Boolean before = telemetryService.getTelemetryEnablement();
        try {
            EclipseTelemetrySettingsPreferenceView view = new EclipseTelemetrySettingsPreferenceView(shell, SWT.NONE);
            new TelemetryPreferencesViewPresenter(serviceProvider, view, new Model() {});

            view.getTestAccessor().simulateClickTelemetryEnablementCheckbox(true);
            // The click updates the service straight away, so no await is needed.
            assertEquals(Boolean.TRUE, telemetryService.getTelemetryEnablement());
            assertTrue(telemetryCheckboxAfterReopening());

            view.getTestAccessor().simulateClickTelemetryEnablementCheckbox(false);
            assertEquals(Boolean.FALSE, telemetryService.getTelemetryEnablement());
            assertEquals(false, telemetryCheckboxAfterReopening());
        } finally {
            if (before != null) {
                telemetryService.updateTelemetryEnablement(before);
            } else {
                // With no earlier value, the key is removed so the preference is unset again.
                InstanceScope.INSTANCE.getNode("com.solnotix.eclipse").remove("SOLNOTIX_DESKTOP_ECLIPSE_TELEMETRY_ENABLED");
            }
        }
    }

    @Test
    void exportLogsWritesTheArchiveIntoTheChosenFolder() throws Exception {
        Composite parent = new Composite(shell, SWT.NONE);
        EclipseExportLogsView view = new EclipseExportLogsView(parent, SWT.NONE, false, "Export");
        ExportLogsPresenter presenter = new ExportLogsPresenter(serviceProvider, view, new Model() {});

        // await pumps events until the controller's collect-logs reply arrives.
        CollectLogsResponse response = PreferenceTestSupport.await(presenter.exportLogsTo(tempDir.toString()));
        assertEquals(CollectLogsResponse.Status.Success, response.getStatus(), response.getMessage());
        Path archive = Path.of(response.getPath());
        // The archive must be directly in the chosen folder, not in a subfolder.
        assertEquals(tempDir, archive.getParent());
        assertTrue(Files.isRegularFile(archive));
        try (ZipFile zip = new ZipFile(archive.toFile())) {
            // At least one entry ending in .log must be present.
            assertTrue(zip.stream().anyMatch(entry -> entry.getName().endsWith(".log")), "the archive holds log files");
        }
        // The view shows the exported path later than the future completes, hence the wait.
        waitUntil(() -> view.getTestAccessor().isExportLogsStatusTextVisible(), 5);
        assertEquals(response.getPath(), view.getTestAccessor().getExportedLogsLocationText().getText());
    }
}
