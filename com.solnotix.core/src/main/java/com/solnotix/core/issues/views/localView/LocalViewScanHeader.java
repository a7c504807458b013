package com.solnotix.core.issues.views.localView;

import java.util.function.Consumer;

import com.solnotix.core.issues.models.ScanConfigDropdownModel;
import com.solnotix.core.issues.views.DropdownOrButtonComponent;
import com.solnotix.core.models.scan.ScanModeV2;
import com.solnotix.core.models.scan.ScanState;
import com.solnotix.core.models.view.Model;

/**
 * Scan header of the local view: scan mode, scan configuration and the run/cancel button.
 */
public interface LocalViewScanHeader {
    void setModel(Model model);

    /**
     * Shows the manual-scan button outside AUTO mode, enabled as given, with the entitlement
     * tooltip.
     */
    void updateManualScanControlsState(ScanModeV2 scanMode, boolean enableManualScanButton, String entitlementToolTip);

    void setScanModeChangedAction(Consumer<ScanModeV2> scanModeChangedAction);

    /**
     * Run and cancel actions of the one run/cancel button.
     */
    void setScanActions(Runnable onRunScanAction, Runnable onCancelScanAction);

    void setScanState(ScanState scanState);

    /**
     * The scan configuration control, which can behave as a drop-down or as a button.
     */
    DropdownOrButtonComponent<ScanConfigDropdownModel> getScanConfigDropdownComponent();

    /** The run/cancel button control (its type belongs to the IDE). */
    Object getManualScanButton();

    /**
     * Whether the user may run scans; see the entitlement tooltip passed to
     * updateManualScanControlsState.
     */
    void setEntitledToScan(boolean isEntitled);
}
