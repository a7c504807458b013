package com.solnotix.core.models.view;

import com.solnotix.core.models.issues.SCAIssue;

/**
 * View contract of the open-source (SCA) issues view.
 */
public interface SCAIssuesView extends IssuesScanView<SCAIssue> {
    /** Enables or disables the manual scan button. */
    void enableManualScanControls(boolean enabled);
}
