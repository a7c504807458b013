package com.solnotix.core.models.view;

import java.util.function.Consumer;

/**
 * View contract of the Rapid Scan SCA (local package) preference page.
 */
public interface RapidScanSCALocalBinaryView {
    /**
     * Holds the imported package path.
     */
    void setModel(RapidScanSCAModel model);

    /** Sets what runs with the path the user chose in the import dialog. */
    void setOnBDChosenFile(Consumer<String> callback);

    /** Sets what runs when the "Products and Licenses" link is clicked. */
    void setOnProductAndLicensesLinkClicked(Runnable callback);

    /** Shows the outcome of checking the package: a check icon when valid, a warning otherwise. */
    void updateBDStatusMessage(boolean valid, String validationMessage);

    /**
     * Shown while the chosen package is being checked. updateBDStatusMessage then reports the
     * result.
     */
    void showBDLoadingSpinner(String message);
}
