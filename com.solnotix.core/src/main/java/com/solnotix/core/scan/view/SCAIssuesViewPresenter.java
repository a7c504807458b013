package com.solnotix.core.scan.view;

import com.solnotix.core.models.entitlement.Entitlement;
import com.solnotix.core.models.issues.SCAIssue;
import com.solnotix.core.models.view.SCAIssuesView;
import com.solnotix.core.services.ServiceProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Presenter of the open-source (SCA) issues view: the common wiring, with the run button enabled
 * only while the entitlement lets Black Duck scan.
 */
public class SCAIssuesViewPresenter extends AbstractIssuesScanViewPresenter<SCAIssue, SCAIssuesView> {
    public SCAIssuesViewPresenter(@NotNull ServiceProvider serviceProvider, @NotNull SCAIssuesView view) {
        super(serviceProvider, view);
        // Applies the entitlement rule to the scan controls once, at construction.
        updateScanControls();
    }

    @Override
    protected void updateScanControls(@NotNull Entitlement entitlement) {
        // The manual scan controls are disabled whenever Black Duck is not ready.
        view.enableManualScanControls(entitlement.isBlackDuckReadyToScan());
    }
}
