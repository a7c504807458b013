package com.solnotix.core.scan.view;

import com.solnotix.controller.services.analysis.FilterItem;
import com.solnotix.core.models.entitlement.Entitlement;
import com.solnotix.core.models.issues.SASTIssue;
import com.solnotix.core.models.scan.ManualScanType;
import com.solnotix.core.models.view.SASTIssuesView;
import com.solnotix.core.scan.IssueSelectionService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UiComponentFactory;
import com.solnotix.core.services.view.IssuesViewStateService;
import com.solnotix.core.services.view.SigmaErrorService;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Presenter of the code-analysis (SAST) issues view. Besides the common wiring it restores the
 * stored scan mode, scope and last scan type, offers the scan types the entitlement allows, stores
 * the scope the user picks, and follows the issue selection of next / previous issue.
 */
public class SASTIssuesViewPresenter extends AbstractIssuesScanViewPresenter<SASTIssue, SASTIssuesView> {
    /**
     * Kept in a field so dispose() removes the same listener instance the constructor added.
     */
    private final Consumer<SASTIssue> selectionListener = this::showSelection;

    public SASTIssuesViewPresenter(@NotNull ServiceProvider serviceProvider, @NotNull SASTIssuesView view) {
        super(serviceProvider, view);
        IssuesViewStateService stateService = serviceProvider.getService(IssuesViewStateService.class);
        view.setCurrentScopeAction(this::onScopeSelected);
        updateScanControls();
        // Without the state service, the mode and scope are not restored and mode changes are not
        // stored.
        if (stateService != null) {
            view.setScanModeChangedAction(stateService::setSASTScanningMode);
            view.setManualScope(stateService.getSASTIssuesViewManualScope());
            view.setScanningMode(stateService.getSASTScanningMode());
        }
        IssueSelectionService selectionService = serviceProvider.getService(IssueSelectionService.class);
        if (selectionService != null) {
            selectionService.addSelectionListener(selectionListener);
        }
    }

    /**
     * While the Rapid Scan Static language server could not start, the empty view says so (the
     * service forces the view open on the failure) instead of why the table is empty.
     */
    @Override
    public void showEmptyState() {
        SigmaErrorService sigmaErrors = getServiceProvider().getService(SigmaErrorService.class);
        UiComponentFactory uiComponentFactory = getServiceProvider().getService(UiComponentFactory.class);
        // A null error flag counts as no error, and so does a missing service; the common empty
        // state is then shown.
        if (sigmaErrors != null && uiComponentFactory != null && Boolean.TRUE.equals(sigmaErrors.getSigmaError())) {
            uiComponentFactory.showSigmaErrorComponent(view);
            return;
        }
        super.showEmptyState();
    }

    @NotNull
    @Override
    protected FilterItem.FilterType getSelectedScope() {
        IssuesViewStateService stateService = getServiceProvider().getService(IssuesViewStateService.class);
        // Without the state service no scope is stored, so the unspecified filter is returned.
        return stateService == null ? FilterItem.FilterType.UnspecifiedFilterType : stateService.getSASTIssuesViewManualScope();
    }

    /**
     * Stores the scope (the view always runs in manual mode), highlights it and filters again.
     */
    @Override
    protected void onScopeSelected(@NotNull FilterItem.FilterType scope) {
        IssuesViewStateService stateService = getServiceProvider().getService(IssuesViewStateService.class);
        if (stateService != null) {
            stateService.setSASTIssuesViewManualScope(scope);
        }
        // The view is highlighted even without the state service, though the scope is then not
        // remembered.
        view.setManualScope(scope);
        super.onScopeSelected(scope);
    }

    @Override
    protected void updateScanControls(@NotNull Entitlement entitlement) {
        IssuesViewStateService stateService = getServiceProvider().getService(IssuesViewStateService.class);
        // Without the state service, the full Rapid Scan Static scan is offered as the last type.
        ManualScanType lastScanType = stateService == null ? ManualScanType.SIGMA_FULL_SCAN : stateService.getSASTLastManualScanType();
        view.updateAvailableScanTypes(entitlement.isSigmaReadyToScan(), entitlement.isCoverityReadyToScan(), lastScanType);
    }

    /**
     * Remembers the scan type as the one to offer next time, then requests the scan.
     */
    @Override
    protected void runScan(@NotNull ManualScanType scanType) {
        IssuesViewStateService stateService = getServiceProvider().getService(IssuesViewStateService.class);
        if (stateService != null) {
            // Remembered before the scan is requested.
            stateService.setSASTLastManualScanType(scanType);
        }
        super.runScan(scanType);
    }

    /**
     * Makes the issue the selected code-analysis issue, which shows it in the editor.
     */
    @Override
    protected void onIssueSelected(@NotNull SASTIssue issue) {
        // The common handling runs before the issue is passed to the selection service.
        super.onIssueSelected(issue);
        IssueSelectionService selectionService = getServiceProvider().getService(IssueSelectionService.class);
        if (selectionService != null) {
            selectionService.selectIssue(issue);
        }
    }

    @Override
    protected void dispose() {
        super.dispose();
        IssueSelectionService selectionService = getServiceProvider().getService(IssueSelectionService.class);
        if (selectionService != null) {
            // Removed after the common disposal; without the service nothing was added.
            selectionService.removeSelectionListener(selectionListener);
        }
    }
}
