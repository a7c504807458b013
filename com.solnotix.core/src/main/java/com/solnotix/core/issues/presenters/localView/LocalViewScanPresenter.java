/*
 * Drives the local view's scan header. It keeps the mode, the entitlement, the chosen
 * configuration and the scan state, and every change to them ends in updateControls, which sets
 * the manual-scan button's state and tooltip from the two static rules. Configurations are read
 * from the workspace store into a map whose names fill the dropdown, and the chosen name and mode
 * are saved to IssuesViewStateService. runScan requests a full scan of the open project's
 * resources with the tool that matches the configuration type, keeps the job id for cancelScan and
 * reports failures through onScanFailed.
 */
package com.solnotix.core.issues.presenters.localView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.osgi.service.prefs.BackingStoreException;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.analysis.CancelRequest;
import com.solnotix.controller.services.analysis.FileScanInfo;
import com.solnotix.controller.services.analysis.RefreshResultsRequest;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.issues.models.ScanConfigDropdownModel;
import com.solnotix.core.issues.views.DropdownOrButtonComponent;
import com.solnotix.core.issues.views.localView.LocalViewScanHeader;
import com.solnotix.core.models.entitlement.Entitlement;
import com.solnotix.core.models.scan.ScanModeV2;
import com.solnotix.core.models.scan.ScanState;
import com.solnotix.core.scan.ScanService;
import com.solnotix.core.scan.configuration.ScanConfigType;
import com.solnotix.core.scan.configuration.ScanConfigurationFormModel;
import com.solnotix.core.scan.configuration.ScanConfigurationStore;
import com.solnotix.core.scan.configuration.ScanConfigurationsDialogResult;
import com.solnotix.core.services.AnalysisContextService;
import com.solnotix.core.services.DialogService;
import com.solnotix.core.services.EntitlementService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.services.view.IssuesViewStateService;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

/**
 * Presenter of the local view's scan header: scan mode, scan configuration and the run/cancel
 * button. A manual scan needs MANUAL mode, a scan entitlement and a chosen configuration.
 */
public class LocalViewScanPresenter {
    private static final CSLogger logger = Logger.getLogger(LocalViewScanPresenter.class.getName());

    private final ServiceProvider serviceProvider;
    private final LocalViewScanHeader header;
    private final ScanConfigDropdownModel configModel = new ScanConfigDropdownModel();
    /**
     * Keyed like the dropdown's items, in the order loadAll gives; runScan looks up the chosen key
     * here to pick the tool.
     */
    private final Map<String, ScanConfigurationFormModel> configurations = new LinkedHashMap<>();
    private ScanModeV2 scanMode = ScanModeV2.MANUAL;
    /**
     * Starts as COMPLETE so the button is not blocked before any scan-state event arrives.
     */
    private ScanState scanState = ScanState.COMPLETE;
    /**
     * Set only in the constructor, from the cached entitlement.
     */
    private boolean entitled;
    /**
     * Set when a requested scan starts; while it is null, cancelScan only resets the state.
     */
    private String jobId;
    private Consumer<String> onScanFailed = message -> { };

    public LocalViewScanPresenter(@NotNull ServiceProvider serviceProvider, @NotNull LocalViewScanHeader header) {
        this.serviceProvider = serviceProvider;
        this.header = header;
        IssuesViewStateService state = serviceProvider.getService(IssuesViewStateService.class);
        // A saved mode overrides the MANUAL default.
        if (state != null && state.getLocalViewScanMode() != null) {
            scanMode = state.getLocalViewScanMode();
        }
        EntitlementService entitlementService = serviceProvider.getService(EntitlementService.class);
        Entitlement entitlement = entitlementService == null ? null : entitlementService.getCachedProductEntitlement();
        // Either tool being ready is enough; a missing service or a missing cached entitlement
        // means not entitled.
        entitled = entitlement != null && (entitlement.isCoverityReadyToScan() || entitlement.isBlackDuckReadyToScan());

        DropdownOrButtonComponent<ScanConfigDropdownModel> dropdown = header.getScanConfigDropdownComponent();
        dropdown.setModel(configModel);
        dropdown.setInlineItemActionText(Messages.getMessage("LocalViewEditScanConfigurations"));
        // Both the inline item and the button, which is active when there are no configurations,
        // open the configurations dialog.
        dropdown.setInlineItemAction(this::editConfigurations);
        dropdown.setButtonAction(this::editConfigurations);
        dropdown.setItemSelectedAction(this::selectConfiguration);
        header.setModel(configModel);
        header.setScanModeChangedAction(this::onScanModeChanged);
        header.setScanActions(this::runScan, this::cancelScan);
        // The header fills its widgets in steps queued on the UI thread, so it is filled from there
        // too: a view closed right after it was created (StartupActions hides the local view while
        // its switch is off) is not filled.
        final String selectedConfig = state == null ? null : state.getLocalViewSelectedScanConfig();
        Threading.getThreadingService().getMainThreadExecutorService().execute(() -> {
            if (header instanceof Widget widget && widget.isDisposed()) {
                return;
            }
            header.setEntitledToScan(entitled);
            // The saved configuration is matched by name, not by key.
            loadConfigurations(selectedConfig);
        });
    }

    /**
     * Whether the manual-scan button may start a scan: MANUAL mode, entitled, a configuration
     * chosen and no scan in progress.
     */
    public static boolean canRunManualScan(@NotNull ScanModeV2 mode, boolean entitled, boolean configurationChosen,
                                           @NotNull ScanState state) {
        // For example, MANUAL, entitled and chosen but RUNNING gives false; the same with
        // COMPLETE, or any state not listed here, gives true.
        return mode == ScanModeV2.MANUAL && entitled && configurationChosen
                && state != ScanState.QUEUED && state != ScanState.RUNNING && state != ScanState.CANCELLING;
    }

    /** The tooltip of the manual-scan button: why it is disabled, or what it does. */
    @NotNull
    public static String manualScanToolTip(boolean entitled, boolean configurationChosen) {
        // Entitlement is checked before the configuration, so a user who is not entitled sees that
        // reason even when no configuration is chosen.
        if (!entitled) {
            return Messages.getMessage("LocalViewScanNotEntitled");
        }
        if (!configurationChosen) {
            return Messages.getMessage("LocalViewScanNoConfiguration");
        }
        return Messages.getMessage("LocalViewRunScanToolTip");
    }

    /** Called with the message of a scan that could not start. */
    public void setOnScanFailed(@NotNull Consumer<String> onScanFailed) {
        this.onScanFailed = onScanFailed;
    }

    /** Name of the chosen scan configuration, or null. */
    @Nullable
    public String getSelectedConfiguration() {
        return configModel.getSelectedName();
    }

    @NotNull
    public ScanModeV2 getScanMode() {
        return scanMode;
    }

    /** Follows the state of the local scan job. */
    public void setScanState(@NotNull ScanState state) {
        scanState = state;
        // The header shows the state and updateControls recomputes the button, for example
        // disabling it while RUNNING.
        header.setScanState(state);
        updateControls();
    }

    /** The user switched the scan mode. */
    public void onScanModeChanged(@NotNull ScanModeV2 mode) {
        scanMode = mode;
        IssuesViewStateService state = serviceProvider.getService(IssuesViewStateService.class);
        if (state != null) {
            // Saved so that the next presenter created starts in this mode.
            state.setLocalViewScanMode(mode);
        }
        updateControls();
    }

    private void updateControls() {
        // A configuration counts as chosen when a key is selected.
        boolean chosen = configModel.getSelectedKey() != null;
        header.updateManualScanControlsState(scanMode, canRunManualScan(scanMode, entitled, chosen, scanState),
                manualScanToolTip(entitled, chosen));
    }

    private void loadConfigurations(@Nullable String selectedName) {
        // Cleared first so configurations removed from the store disappear; if the read fails the
        // map stays empty and the dropdown lists none.
        configurations.clear();
        try {
            configurations.putAll(ScanConfigurationStore.workspaceStore().loadAll());
        } catch (BackingStoreException e) {
            logger.warn("Cannot read the scan configurations", e);
        }
        Map<String, String> names = new LinkedHashMap<>();
        configurations.forEach((key, form) -> names.put(key, form.getName()));
        configModel.setConfigurations(names);
        // The selection is reset and then restored by name: the last key whose name equals
        // selectedName wins, and a null or unknown name leaves none chosen.
        configModel.setSelectedKey(null);
        names.forEach((key, name) -> {
            if (name.equals(selectedName)) {
                configModel.setSelectedKey(key);
            }
        });
        DropdownOrButtonComponent<ScanConfigDropdownModel> dropdown = header.getScanConfigDropdownComponent();
        // With no configurations, the dropdown acts as a button that opens the dialog.
        dropdown.setButtonBehaviorEnabled(names.isEmpty());
        dropdown.updateItems(names);
        String selected = configModel.getSelectedName();
        // For example, with no configurations it shows the edit text; with configurations but none
        // chosen, it shows the choose text.
        dropdown.setMainText(selected != null ? selected
                : Messages.getMessage(names.isEmpty() ? "LocalViewEditScanConfigurations" : "LocalViewChooseScanConfiguration"));
        updateControls();
    }

    private void selectConfiguration(@NotNull String key) {
        configModel.setSelectedKey(key);
        IssuesViewStateService state = serviceProvider.getService(IssuesViewStateService.class);
        if (state != null && configModel.getSelectedName() != null) {
            state.setLocalViewSelectedScanConfig(configModel.getSelectedName());
        }
        updateControls();
    }

    private void editConfigurations() {
        DialogService dialogs = serviceProvider.getService(DialogService.class);
        if (dialogs == null) {
            return;
        }
        ScanConfigurationsDialogResult result = dialogs.showScanConfigurationsDialog(configModel.getSelectedName());
        // A null result keeps the current name, which is looked up again after the reload.
        String selected = result == null ? configModel.getSelectedName() : result.getSelectedConfiguration();
        loadConfigurations(selected);
        // Selecting again saves the name to the view state.
        if (configModel.getSelectedKey() != null) {
            selectConfiguration(configModel.getSelectedKey());
        }
    }

    private void runScan() {
        String key = configModel.getSelectedKey();
        ScanService scanService = serviceProvider.getService(ScanService.class);
        AnalysisContextService context = serviceProvider.getService(AnalysisContextService.class);
        // Any missing piece reports the no-configuration message and puts the state back to
        // COMPLETE.
        if (key == null || scanService == null || context == null) {
            scanFailed(Messages.getMessage("LocalViewScanNoConfiguration"));
            return;
        }
        // Coverity configurations scan with Coverity; every other type goes to Black Duck.
        LicensedToolsConfig.Type tool = configurations.get(key).getType() == ScanConfigType.Coverity
                ? LicensedToolsConfig.Type.Coverity : LicensedToolsConfig.Type.Blackduck;
        // The resource lookup and the scan request are chained on the direct executor; only the
        // callback moves to the main thread.
        ListenableFuture<String> job = Futures.transformAsync(context.getOpenProjectResourcesAsync(),
                resources -> scanService.requestScanAsync(resources, FileScanInfo.Type.Full,
                        RefreshResultsRequest.Trigger.UserRequested, tool), MoreExecutors.directExecutor());
        Executor mainThread = Threading.getThreadingService().getMainThreadExecutorService();
        Futures.addCallback(job, new FutureCallback<String>() {
            @Override
            public void onSuccess(String startedJobId) {
                // Only the id is kept; the scan's progress arrives through setScanState.
                jobId = startedJobId;
            }

            @Override
            public void onFailure(@NotNull Throwable t) {
                logger.warn("The local scan did not start", t);
                // A failure without a message falls back to the generic error text.
                scanFailed(t.getMessage() == null ? Messages.getMessage("LocalView_ErrorRunningScan") : t.getMessage());
            }
        }, mainThread);
    }

    private void scanFailed(@NotNull String message) {
        // COMPLETE re-enables the button before the message is passed on.
        setScanState(ScanState.COMPLETE);
        onScanFailed.accept(message);
    }

    private void cancelScan() {
        ControllerClientService client = serviceProvider.getService(ControllerClientService.class);
        // With no job id, no client or no analysis service, there is nothing to cancel, so only
        // the header is reset to COMPLETE.
        if (jobId == null || client == null || client.getAnalysisService().isEmpty()) {
            setScanState(ScanState.COMPLETE);
            return;
        }
        // The state is not changed here; later calls to setScanState update it.
        client.getAnalysisService().get().cancelJobs(CancelRequest.newBuilder().addJobs(jobId).build());
    }
}
