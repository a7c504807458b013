package com.solnotix.eclipse.services;

import static com.solnotix.eclipse.TestUi.waitUntil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.core.services.AbstractPluginInitializationService;
import com.solnotix.core.services.NotificationPopupService;
import com.solnotix.core.services.PluginInitializationService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.TelemetryService;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The telemetry-consent pop-up as the program shows it: start-up on the fresh test workspace asks,
 * each link stores the choice, and once a choice is stored nobody is asked again.
 */
class NotificationPopupTest {

    @Test
    void startUpAsksForTelemetryUntilAChoiceIsStored() {
        ServiceProvider serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        EclipseNotificationPopupService popups = (EclipseNotificationPopupService) serviceProvider.getService(NotificationPopupService.class);
        TelemetryService telemetry = serviceProvider.getService(TelemetryService.class);
        // The stored choice is kept so the finally block can restore it.
        Boolean before = telemetry.getTelemetryEnablement();
        try {
            // The test workbench starts on a fresh workspace: its start-up asked.
            waitUntil(() -> popups.getTestAccessor().getTelemetryEnablementUnsetPopup() != null, 10);
            assertNotNull(popups.getTestAccessor().getTelemetryEnablementUnsetPopup());

            popups.showTelemetryEnablementUnsetPopup();
            assertTrue(popups.getTestAccessor().getTelemetryEnablementUnsetPopup().getShell().isVisible());
            // Each link stores its choice at once; the next assertion reads it back.
            popups.getTestAccessor().simulateDisableTelemetry();
            assertEquals(Boolean.FALSE, telemetry.getTelemetryEnablement());

            popups.showTelemetryEnablementUnsetPopup();
            popups.getTestAccessor().simulateEnableTelemetry();
            assertEquals(Boolean.TRUE, telemetry.getTelemetryEnablement());

            // With the choice stored, the next start-up does not ask again.
            Object shown = popups.getTestAccessor().getTelemetryEnablementUnsetPopup();
            ((AbstractPluginInitializationService) serviceProvider.getService(PluginInitializationService.class)).askForTelemetryChoice();
            // The same object shows that asking at start-up built no new pop-up once a choice was
            // stored.
            assertSame(shown, popups.getTestAccessor().getTelemetryEnablementUnsetPopup());
        } finally {
            // When nothing was stored before, the last choice (enabled) stays stored.
            if (before != null) {
                telemetry.updateTelemetryEnablement(before);
            }
        }
    }
}
