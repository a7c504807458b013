package com.solnotix.core.models.view;

import java.util.function.Consumer;

/**
 * View contract of the Rapid Scan Static (local binary) preference page.
 */
public interface RapidScanStaticLocalBinaryView {
    void setModel(RapidScanStaticLocalBinaryModel model);

    /** Sets what runs with the path the user chose in the file dialog. */
    void setOnSigmaChosenFile(Consumer<String> callback);

    /** Shows a path in the (read-only) path box. */
    void updateSigmaInput(String filePath);

    /** Shows the outcome of checking the binary: a check icon when valid, a warning otherwise. */
    void updateSigmaStatusMessage(boolean valid, String validationMessage);

    /**
     * Shown while a chosen binary is being checked, before its status message appears.
     */
    void showSigmaLoadingSpinner(String message);

    /**
     * Clears what updateSigmaStatusMessage or the spinner showed.
     */
    void resetSigmaStatus();
}
