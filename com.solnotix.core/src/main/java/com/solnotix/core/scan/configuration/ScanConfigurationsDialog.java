package com.solnotix.core.scan.configuration;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import com.solnotix.core.models.view.DialogExitStatus;

/**
 * The scan-configurations dialog: a list of configurations and the form of the selected one.
 */
public interface ScanConfigurationsDialog {
    void setModel(ScanConfigurationsDialogModel model);

    /** Opens the dialog; returns when it closes. */
    void showDialog();

    /** Shows the configurations (name by key), the kinds that can be added, and selects one by name. */
    void setScanConfigurationsAndScanTypes(Map<String, String> scanConfigurations, List<ScanConfigType> scanConfigTypes,
                                           String selected);

    void setCreateConfigurationCallback(Consumer<ScanConfigType> createConfigurationCallback);

    /**
     * The configuration is only in the dialog's list until Apply stores it.
     */
    void addScanConfiguration(String scanConfigKey, String scanConfigName);

    /** Called with the key of the selected configuration; returns its form. */
    void setLoadConfigurationFormCallback(Function<String, ScanConfigurationFormView> loadConfigurationFormCallback);

    /**
     * The presenter asks for a new form view each time a configuration is loaded.
     */
    ScanConfigurationFormView createScanForm();

    /** Called on Apply and OK; returns whether the changes were saved. */
    void setApplyButtonCallback(Supplier<Boolean> applyCallback);

    /**
     * The presenter sets true on every change and false after an Apply that saved everything.
     */
    void setModifiedStatus(Boolean modified);

    void setRemoveConfigurationCallback(Consumer<String> removeConfigurationCallback);

    /**
     * Called after each modified configuration is saved, so the list shows the name typed in the
     * form.
     */
    void renameConfiguration(String key, String newName);

    /** Name of the selected configuration, or an empty string. */
    String getSelectedConfiguration();

    DialogExitStatus getExitStatus();

    void setCancelText(String closeButtonText);

    void showError(String message);
}
