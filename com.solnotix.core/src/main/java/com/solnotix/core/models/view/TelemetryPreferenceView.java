package com.solnotix.core.models.view;

import java.util.function.Consumer;

/**
 * View contract of the telemetry section of the General preference page.
 */
public interface TelemetryPreferenceView {
    /**
     * Accepts any Model. The telemetry state itself arrives through doUpdateTelemetryEnablementUI.
     */
    void setModel(Model model);

    /**
     * Sets what runs when the user ticks or clears the telemetry checkbox (receives the new state).
     */
    void setOnTelemetryEnablementToggled(Consumer<Boolean> onTelemetryEnablementToggled);

    /**
     * Shows the stored telemetry choice; may be called from any thread.
     */
    void doUpdateTelemetryEnablementUI(boolean isTelemetryEnabled);
}
