package com.solnotix.core.models.view;

import com.solnotix.controller.services.analysis.FilterItem;
import com.solnotix.core.models.issues.SASTIssue;
import com.solnotix.core.models.scan.ManualScanType;
import com.solnotix.core.models.scan.ScanMode;

import java.util.function.Consumer;

/**
 * View contract of the code-analysis (SAST) issues view: scan modes, scopes per mode and the
 * scan-type drop-down.
 */
public interface SASTIssuesView extends IssuesScanView<SASTIssue> {
    /** Called with the scope the user selects. */
    void setCurrentScopeAction(Consumer<FilterItem.FilterType> updateScopeAction);

    /** Selects a scope as if the user had chosen it. */
    void setScope(FilterItem.FilterType selectedFilterType);

    /**
     * Each mode keeps its own scope. setScope selects one now, as the user would.
     */
    void setAutoScope(FilterItem.FilterType scope);

    void setManualScope(FilterItem.FilterType scope);

    void setRemoteScope(FilterItem.FilterType scope);

    /**
     * Sets the mode that is shown. The callback below reports only the user's changes.
     */
    void setScanningMode(ScanMode mode);

    /** Called with the mode the user switches to. */
    void setScanModeChangedAction(Consumer<ScanMode> scanModeChangedAction);

    /**
     * Fills the scan-type drop-down with the tools' readiness and selects the last run type.
     */
    void updateAvailableScanTypes(boolean sigmaReadyToScan, boolean coverityReadyToScan, ManualScanType lastRunScanType);

    /**
     * Shows the stored preference. The user's change comes back through the action set next.
     */
    void setWarnBeforeAutoModeCancelsManualScanPreference(boolean warnBeforeAutoModeCancelsManualScanPreference);

    /**
     * Called with the new value of that preference.
     */
    void setUpdateAutoModeCancelsManualScanPreferenceAction(Consumer<Boolean> action);
}
