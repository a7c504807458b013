package com.solnotix.core.scan.view;

import com.solnotix.core.models.view.Model;
import com.solnotix.core.models.view.TelemetryPreferenceView;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.TelemetryService;

import org.jetbrains.annotations.NotNull;

/**
 * Presenter of the telemetry section of the General preference page: shows the stored choice and
 * stores the user's new choice through the {@link TelemetryService} at once.
 */
public class TelemetryPreferencesViewPresenter {
    private final TelemetryService telemetryService;

    public TelemetryPreferencesViewPresenter(@NotNull ServiceProvider serviceProvider,
                                             @NotNull TelemetryPreferenceView view,
                                             @NotNull Model model) {
        // The service is looked up once and reused for every toggle.
        this.telemetryService = serviceProvider.getService(TelemetryService.class);
        view.setModel(model);
        view.setOnTelemetryEnablementToggled(this::onTelemetryEnablementToggled);
        // An unset choice shows as not enabled: telemetry is on only when the user opted in.
        view.doUpdateTelemetryEnablementUI(Boolean.TRUE.equals(telemetryService.getTelemetryEnablement()));
    }

    private void onTelemetryEnablementToggled(boolean enabled) {
        // Each toggle is stored immediately; the page has no separate apply step.
        telemetryService.updateTelemetryEnablement(enabled);
    }
}
