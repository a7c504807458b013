package com.solnotix.eclipse.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.core.services.NotificationPopupService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.TelemetryService;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The telemetry-consent pop-up as the program shows it: each link stores the choice and closes it.
 */
class NotificationPopupTest {

    @Test
    void telemetryPopupLinksStoreTheChoice() {
        ServiceProvider serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        EclipseNotificationPopupService popups = (EclipseNotificationPopupService) serviceProvider.getService(NotificationPopupService.class);
        TelemetryService telemetry = serviceProvider.getService(TelemetryService.class);
        Boolean before = telemetry.getTelemetryEnablement();
        try {
            popups.showTelemetryEnablementUnsetPopup();
            assertTrue(popups.getTestAccessor().getTelemetryEnablementUnsetPopup().getShell().isVisible());
            popups.getTestAccessor().simulateDisableTelemetry();
            assertEquals(Boolean.FALSE, telemetry.getTelemetryEnablement());

            popups.showTelemetryEnablementUnsetPopup();
            popups.getTestAccessor().simulateEnableTelemetry();
            assertEquals(Boolean.TRUE, telemetry.getTelemetryEnablement());
        } finally {
            if (before != null) {
                telemetry.updateTelemetryEnablement(before);
            }
        }
    }
}
