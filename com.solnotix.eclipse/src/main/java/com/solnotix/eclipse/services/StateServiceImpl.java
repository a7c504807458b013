/*
 * Keeps the issue views' UI state (scan mode, scopes, sort orders, column layouts, search strings
 * and local view selections) in one PersistentState object and carries it across Eclipse sessions
 * as an XML file. The constructor registers the object as a workspace save participant. If the
 * last session mapped a state file under the current or older logical name, the constructor
 * decodes that file into issuesState. On a full save, prepareToSave copies the latest
 * CODE_ANALYSIS sort and columns into the state and stamps version 3; saving then encodes it under
 * the plugin state location and maps the logical name to it. Tab-based accessors dispatch per tab:
 * CODE_ANALYSIS has its own fields, TEAM_VIEW is keyed by the stored server type, LOCAL_VIEW by
 * the stored scan type, and every other tab uses the SCA fields.
 */
package com.solnotix.eclipse.services;

import com.solnotix.controller.ServerType;
import com.solnotix.controller.services.analysis.FilterItem;
import com.solnotix.core.models.issues.IssuesSortState;
import com.solnotix.core.models.issues.PersistentState;
import com.solnotix.core.models.scan.IssueDiffType;
import com.solnotix.core.models.scan.ManualScanType;
import com.solnotix.core.models.scan.ScanMode;
import com.solnotix.core.models.scan.ScanModeV2;
import com.solnotix.core.models.scan.ScanType;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.view.IssuesColumnState;
import com.solnotix.core.services.PlugInStateProvider;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.StateUpdateService;
import com.solnotix.core.services.concurrent.utils.MoreFutures;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.services.view.IssuesViewStateService;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.Activator;
import com.solnotix.eclipse.ui.views.IssuesViewColumnInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.resources.ISavedState;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.jetbrains.annotations.NotNull;

public class StateServiceImpl extends ProviderBase implements IssuesViewStateService, PlugInStateProvider, ISaveParticipant {
    private static final CSLogger logger = Logger.getLogger(StateServiceImpl.class.getName());

    /**
     * FILE_NAME is the file written in the plugin state directory; CONTEXT_SAVE_NAME is the
     * logical path mapped to it in the save context and looked up again on the next start.
     */
    private static final String FILE_NAME = "code_sight_state.xml";
    private static final String CONTEXT_SAVE_NAME = "code_sight_state";
    /**
     * The old logical name is only looked up by the constructor when the current one has no
     * mapping. The old file name is only used by TestAccessor.loadState(IPath).
     */
    private static final String OLD_FILE_NAME = "synopsys_code_sight_state.xml";
    private static final String OLD_CONTEXT_SAVE_NAME = "synopsys_code_sight_state";

    /**
     * Starts at IssuesSortState.DEFAULT_SORT and is updated by readState and setSASTIssuesSortState;
     * prepareToSave writes it into the CODE_ANALYSIS state on every save.
     */
    private AtomicReference<IssuesSortState> latestIssuesSortState;
    /**
     * Updated by readState and setSASTIssuesColumnsList, so at save time the most recently set
     * CODE_ANALYSIS list is stored as the CODE_ANALYSIS columns.
     */
    private AtomicReference<List<IssuesColumnState>> latestIssuesColumnsList;
    /**
     * The single state object that every getter and setter reads and writes. readState replaces it
     * wholesale when the file decodes to a PersistentState, and writeState encodes exactly this
     * object.
     */
    private PersistentState issuesState = new PersistentState();

    /**
     * Resets only the scanning mode; every other field of issuesState keeps its current value.
     */
    public void noStateLoaded() {
        // Set the initial value for the default scanning mode.
        issuesState.SASTCurrentScanningMode = ScanMode.AUTO;
    }

    @NotNull
    @Override
    public ListenableFuture<Void> resetAsync() {
        // The reset is done synchronously, so the returned future is already complete.
        noStateLoaded();
        return MoreFutures.immediateNull();
    }

    /**
     * The AtomicReferences must exist before readState runs, because readState sets them. Defaults
     * are written first so that a loaded state overrides them, and so that they stay in place when
     * loading is skipped or fails.
     */
    public StateServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);

        // Setup default values.
        latestIssuesSortState = new AtomicReference<>(IssuesSortState.DEFAULT_SORT);
        // Until readState or setSASTIssuesColumnsList replaces it, this empty list is what
        // prepareToSave writes as the CODE_ANALYSIS columns.
        latestIssuesColumnsList = new AtomicReference<>(new ArrayList<>());
        // These setters write straight into the fresh PersistentState, so a missing or unreadable
        // file still leaves AUTO and SIGMA_FULL_SCAN in place.
        setSASTScanningMode(ScanMode.AUTO);
        setSASTLastManualScanType(ManualScanType.SIGMA_FULL_SCAN);

        // Hook up the State save mechanism
        ISavedState lastState = null;
        try {
            // Registering returns the state saved by the previous session. It is null when there
            // is none, and in that case nothing is restored.
            lastState = ResourcesPlugin.getWorkspace().addSaveParticipant("com.solnotix.eclipse", this);
        } catch (CoreException e) {
            logger.warn("Error while trying to get state", e);
            // lastState will remain null and the state handling will be disabled. We will use default values for
            // the UI elements
        }
        if (lastState == null) {
            return;
        }

        // The lookup gives back the path that saving mapped to the logical name, relative to the
        // plugin state location.
        IPath location = lastState.lookup(new Path(CONTEXT_SAVE_NAME));
        if (location == null) {
            // backward compatibility
            location = lastState.lookup(new Path(OLD_CONTEXT_SAVE_NAME));
        }

        if (location == null) {
            return;
        }

        try {
            // The mapped path is relative, so it is appended to the plugin's state directory
            // before being opened.
            File file = Activator.getDefault().getStateLocation().append(location).toFile();
            readState(file);
        } catch (IllegalStateException e) {
            logger.warn("Error while trying to read state", e);
        }
    }

    @Override
    public void doneSaving(ISaveContext context) {
    }

    /**
     * This runs before saving, so the file reflects the newest CODE_ANALYSIS values. Routing
     * through setIssuesSortState and setIssuesColumnsList with CODE_ANALYSIS ends in the SAST
     * setters, which re-store the same values in the references.
     */
    @Override
    public void prepareToSave(ISaveContext context) throws CoreException {
        // Update the XML serializable value with the latest values
        setIssuesSortState(latestIssuesSortState.get(), SolnoTixIssuesTab.CODE_ANALYSIS);
        setIssuesColumnsList(latestIssuesColumnsList.get(), SolnoTixIssuesTab.CODE_ANALYSIS);
        // Every written file records version 3. readState passes the loaded state to
        // upgradeIssueStateIfNecessary.
        issuesState.version = 3;
    }

    @Override
    public void rollback(ISaveContext context) {
    }

    @Override
    public void saving(ISaveContext context) throws CoreException {
        // Only a full workspace save writes the file; snapshot and project saves leave it
        // untouched.
        if (context.getKind() == ISaveContext.FULL_SAVE) {
            Activator plugin = Activator.getDefault();

            // save the plugin state.
            File file = plugin.getStateLocation().append(FILE_NAME).toFile();
            writeState(file);

            // map logical name for file to its location in the plugin working directory
            context.map(new Path(CONTEXT_SAVE_NAME), new Path(FILE_NAME));
            // indicate that we are interested in the context updates.
            context.needSaveNumber();
        }
    }

    /**
     * try-with-resources closes the encoder, which flushes the buffered stream into the file. If
     * the file cannot be opened, the error is logged and nothing is written.
     */
    private void writeState(File file) {
        try (XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)))) {
            encoder.writeObject(issuesState);
        } catch (FileNotFoundException e) {
            logger.warn("Error while writing state", e);
        }
    }

    /**
     * Decodes only the first object in the file. Any other type is ignored and the current
     * issuesState is kept, but the upgrade step and reference refresh below still run on it.
     */
    private void readState(File file) {
        try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file)))) {
            Object state = decoder.readObject();
            if (state instanceof PersistentState) {
                issuesState = (PersistentState) state;
            }
            StateUpdateService stateUpdateService = getServiceProvider().getService(StateUpdateService.class);
            if (issuesState != null) {
                stateUpdateService.upgradeIssueStateIfNecessary(issuesState);
            }
            // Re-reads sort and columns from the possibly replaced state. This lets the next
            // prepareToSave write back the loaded values instead of the constructor defaults.
            latestIssuesSortState.set(getSASTIssuesSortState());
            latestIssuesColumnsList.set(getSASTIssuesColumnsList());
        } catch (FileNotFoundException | ArrayIndexOutOfBoundsException e) {
            logger.info("Error while reading state", e);
            // ArrayIndexOutOfBounds: The State file might be invalid
        }
    }

    // Get access to internals for unit tests only
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * An inner class, so its loads replace the enclosing instance's state exactly as the
     * constructor does.
     */
    class TestAccessor {
        public void loadState(IPath path) {
            // The path is treated as a directory, and the old-named file is read from it.
            File file = new File(path.toFile(), OLD_FILE_NAME);
            readState(file);
        }

        public void loadState(File file) {
            readState(file);
        }
    }

    @Override
    public @NotNull ScanMode getSASTScanningMode() {
        // Returns the stored value directly; after construction it is AUTO unless a loaded file or
        // setSASTScanningMode changed it.
        return issuesState.SASTCurrentScanningMode;
    }

    @Override
    public void setSASTScanningMode(@NotNull ScanMode mode) {
        issuesState.SASTCurrentScanningMode = mode;
    }

    @Override
    public @NotNull FilterItem.FilterType getSASTIssuesViewAutoScope() {
        return issuesState.SASTIssuesViewAutoScope;
    }

    @Override
    public void setSASTIssuesViewAutoScope(@NotNull FilterItem.FilterType scope) {
        issuesState.SASTIssuesViewAutoScope = scope;
    }

    @Override
    public @NotNull FilterItem.FilterType getSASTIssuesViewManualScope() {
        return issuesState.SASTIssuesViewManualScope;
    }

    @Override
    public void setSASTIssuesViewManualScope(@NotNull FilterItem.FilterType scope) {
        issuesState.SASTIssuesViewManualScope = scope;
    }

    @Override
    public @NotNull FilterItem.FilterType getSASTIssuesViewRemoteScope() {
        return issuesState.SASTIssuesViewRemoteScope;
    }

    @Override
    public void setSASTIssuesViewRemoteScope(@NotNull FilterItem.FilterType scope) {
        issuesState.SASTIssuesViewRemoteScope = scope;
    }

    /**
     * Builds a new IssuesSortState on each call from the two stored fields, so the caller's object
     * is never shared with the state.
     */
    @Override
    public @NotNull IssuesSortState getSASTIssuesSortState() {
        return new IssuesSortState(issuesState.SASTSortField,
                                   issuesState.SASTIsSortAscending);
    }

    @Override
    public void setSASTIssuesSortState(@NotNull IssuesSortState state) {
        issuesState.SASTSortField = state.sortField();
        issuesState.SASTIsSortAscending = state.isAscending();
        // Tracking the value here is what makes prepareToSave persist it. The SCA setter below
        // writes only into issuesState.
        latestIssuesSortState.set(state);
    }

    @Override
    public @NotNull
    ImmutableList<IssuesColumnState> getSASTIssuesColumnsList() {
        // Converts each stored ColumnState to an IssuesColumnState, keeping name, width and order.
        // The result is an immutable copy, so callers cannot change the stored list through it.
        return ImmutableList.copyOf(issuesState.SASTColumnStates.stream()
                                            .map(item -> { PersistentState.ColumnState columnState = item; return new IssuesColumnState(columnState.name, columnState.width, columnState.order); })
                                            .collect(Collectors.toList()));
    }

    @Override
    public void setSASTIssuesColumnsList(@NotNull List<IssuesColumnState> columnsList) {
        // Stores freshly built ColumnState objects rather than the caller's items. The caller's
        // list itself is kept in latestIssuesColumnsList and converted again by prepareToSave.
        issuesState.SASTColumnStates = columnsList.stream()
                .map(item -> { IssuesColumnState issuesColumnState = item; PersistentState.ColumnState columnState = new PersistentState.ColumnState(); columnState.name = issuesColumnState.getName(); columnState.order = issuesColumnState.getOrder(); columnState.width = issuesColumnState.getWidth(); return columnState; })
                .collect(Collectors.toList());
        latestIssuesColumnsList.set(columnsList);
    }

    @Override
    public @NotNull String getSASTUserSearchString() {
        return issuesState.SASTUserSearchString;
    }

    @Override
    public void setSASTUserSearchString(@NotNull String userSearchString) {
        issuesState.SASTUserSearchString = userSearchString;
    }

    @Override
    public @NotNull ManualScanType getSASTLastManualScanType() {
        return issuesState.SASTLastManualScanType;
    }

    @Override
    public void setSASTLastManualScanType(@NotNull ManualScanType type) {
        issuesState.SASTLastManualScanType = type;
    }

    @Override
    public @NotNull IssuesSortState getSCAIssuesSortState() {
        // Built from the SCA fields only; unlike the SAST variant, no latest reference is
        // involved.
        return new IssuesSortState(issuesState.SCASortField,
                                   issuesState.SCAIsSortAscending);
    }

    @Override
    public void setSCAIssuesSortState(@NotNull IssuesSortState state) {
        issuesState.SCASortField = state.sortField();
        issuesState.SCAIsSortAscending = state.isAscending();
    }

    @Override
    public @NotNull
    ImmutableList<IssuesColumnState> getSCAIssuesColumnsList() {
        return ImmutableList.copyOf(issuesState.SCAColumnStates.stream()
                .map(item -> { PersistentState.ColumnState columnState = item; return new IssuesColumnState(columnState.name, columnState.width, columnState.order); })
                .collect(Collectors.toList()));
    }

    @Override
    public void setSCAIssuesColumnsList(@NotNull List<IssuesColumnState> columnsList) {
        issuesState.SCAColumnStates = columnsList.stream()
                .map(item -> { IssuesColumnState issuesColumnState = item; PersistentState.ColumnState columnState = new PersistentState.ColumnState(); columnState.name = issuesColumnState.getName(); columnState.order = issuesColumnState.getOrder(); columnState.width = issuesColumnState.getWidth(); return columnState; })
                .collect(Collectors.toList());
    }

    @Override
    public @NotNull String getSCAUserSearchString() {
        return issuesState.SCAUserSearchString;
    }

    @Override
    public void setSCAUserSearchString(@NotNull String userSearchString) {
        issuesState.SCAUserSearchString = userSearchString;
    }

    @Override
    public @NotNull IssuesSortState getIssuesSortState(@NotNull SolnoTixIssuesTab tab) {
        // TEAM_VIEW and LOCAL_VIEW resolve through the server type or scan type currently stored,
        // so setTeamViewServerType or setLocalViewScanType must be called first to target the
        // intended entry. Any tab not listed falls through to SCA.
        if (tab == SolnoTixIssuesTab.CODE_ANALYSIS) {
            return getSASTIssuesSortState();
        } else if(tab == SolnoTixIssuesTab.TEAM_VIEW) {
            return getTeamViewSortState(issuesState.teamViewServerType);
        } else if(tab == SolnoTixIssuesTab.LOCAL_VIEW) {
            return getLocalviewSortState(issuesState.localViewSelectedScanType);
        } else {
            return getSCAIssuesSortState();
        }
    }

    @Override
    public void setIssuesSortState(@NotNull IssuesSortState state, @NotNull SolnoTixIssuesTab tab) {
        // This follows the same dispatch as the getter. A CODE_ANALYSIS write also updates the
        // reference that prepareToSave persists.
        if (tab == SolnoTixIssuesTab.CODE_ANALYSIS) {
            setSASTIssuesSortState(state);
        } else if (tab == SolnoTixIssuesTab.TEAM_VIEW) {
            setTeamViewIssuesSortState(issuesState.teamViewServerType, state);
        } else if (tab == SolnoTixIssuesTab.LOCAL_VIEW) {
            setLocalViewIssuesSortState(issuesState.localViewSelectedScanType, state);
        } else {
            setSCAIssuesSortState(state);
        }
    }

    @Override
    public @NotNull ImmutableList<IssuesColumnState> getIssuesColumnsList(@NotNull SolnoTixIssuesTab tab) {
        // Team and local view lists may be created from defaults by their getters on first access;
        // the SAST and SCA lists are returned as stored.
        if(tab == SolnoTixIssuesTab.CODE_ANALYSIS) {
            return getSASTIssuesColumnsList();
        } else if (tab == SolnoTixIssuesTab.TEAM_VIEW) {
            return getTeamViewColumnList(issuesState.teamViewServerType);
        } else if (tab == SolnoTixIssuesTab.LOCAL_VIEW) {
            return getLocalViewColumnList(issuesState.localViewSelectedScanType);
        } else {
            return getSCAIssuesColumnsList();
        }
    }

    @Override
    public void setIssuesColumnsList(@NotNull List<IssuesColumnState> columnsList, @NotNull SolnoTixIssuesTab tab) {
        if (tab == SolnoTixIssuesTab.CODE_ANALYSIS) {
            setSASTIssuesColumnsList(columnsList);
        } else if (tab == SolnoTixIssuesTab.TEAM_VIEW) {
            setTeamViewColumnList(columnsList, issuesState.teamViewServerType);
        } else if (tab == SolnoTixIssuesTab.LOCAL_VIEW) {
            setLocalViewColumnList(columnsList, issuesState.localViewSelectedScanType);
        } else {
            setSCAIssuesColumnsList(columnsList);
        }
    }

    @Override
    public @NotNull String getUserSearchString(@NotNull SolnoTixIssuesTab tab) {
        // Only CODE_ANALYSIS has its own search string; every other tab, including TEAM_VIEW and
        // LOCAL_VIEW, reads the SCA one.
        if (tab == SolnoTixIssuesTab.CODE_ANALYSIS) {
            return getSASTUserSearchString();
        } else {
            return getSCAUserSearchString();
        }
    }

    @Override
    public void setUserSearchString(@NotNull String userSearchString, @NotNull SolnoTixIssuesTab tab) {
        if (tab == SolnoTixIssuesTab.CODE_ANALYSIS) {
            setSASTUserSearchString(userSearchString);
        } else {
            setSCAUserSearchString(userSearchString);
        }
    }

    @Override
    public @NotNull ScanMode getScanMode(@NotNull SolnoTixIssuesTab tab) {
        // Only CODE_ANALYSIS has a stored mode; every other tab reports MANUAL.
        if (tab == SolnoTixIssuesTab.CODE_ANALYSIS) {
            return getSASTScanningMode();
        } else {
            return ScanMode.MANUAL;
        }
    }


    @Override
    public ImmutableList<IssuesColumnState> getTeamViewColumnList(ServerType type) {
        // On the first request for a server type, its default columns are stored and returned. If
        // there is no default, an empty list is returned.
        if(!issuesState.teamViewColumnStates.containsKey(type)) {
            ImmutableList<IssuesColumnState> columnStates = IssuesViewColumnInfo.getDefaultColumnState(type);
            if (columnStates != null) {
                // Storing the defaults makes later calls for this type take the copy branch below,
                // and the defaults are persisted on the next save.
                setTeamViewColumnList(columnStates, type);
                return columnStates;
            }
            // The empty result is not stored, so the default lookup is repeated on every call for
            // such a type.
            return ImmutableList.of();
        }
        return ImmutableList.copyOf(issuesState.teamViewColumnStates.get(type).stream()
                .map(item -> { PersistentState.ColumnState columnState = item; return new IssuesColumnState(columnState.name, columnState.width, columnState.order); })
                .collect(Collectors.toList()));
    }

    @Override
    public void setTeamViewColumnList(@NotNull List<IssuesColumnState> columnsList, ServerType type) {
        // A null server type is ignored and nothing is stored.
        if(type == null) return;
        List<PersistentState.ColumnState> columnStates = new ArrayList<>();
        for(IssuesColumnState issuesColumnState : columnsList) {
            PersistentState.ColumnState columnState = new PersistentState.ColumnState();
            columnState.name = issuesColumnState.getName();
            columnState.order = issuesColumnState.getOrder();
            columnState.width = issuesColumnState.getWidth();
            columnStates.add(columnState);
        }

        // Replaces any list previously stored for this server type.
        issuesState.teamViewColumnStates.put(type, columnStates);
    }

    @Override
    public void setTeamViewServerType(ServerType type) {
        issuesState.teamViewServerType = type;
    }

    public IssuesSortState getTeamViewSortState(ServerType type) {
        // A type with no entry gets DEFAULT_SORT, and no entry is created for it.
        if(!issuesState.teamViewSortStates.containsKey(type)) {
            return IssuesSortState.DEFAULT_SORT;
        }
        PersistentState.SortState sortState = issuesState.teamViewSortStates.get(type);
        return new IssuesSortState(sortState.sortField, sortState.ascending);
    }

    @Override
    public void setTeamViewIssuesSortState(ServerType type, IssuesSortState sortState) {
        // A new SortState is created on each call and replaces any entry for this type.
        PersistentState.SortState teamviewSortState = new PersistentState.SortState();
        teamviewSortState.sortField = sortState.sortField();
        teamviewSortState.ascending = sortState.isAscending();
        issuesState.teamViewSortStates.put(type, teamviewSortState);
    }

    @Override
    public ImmutableList<IssuesColumnState> getLocalViewColumnList(ScanType scanType) {
        // As with the team view, the first request for a scan type stores and returns its default
        // columns.
        if(!issuesState.localViewColumnStates.containsKey(scanType)) {
            ImmutableList<IssuesColumnState> columnState = IssuesViewColumnInfo.getDefaultColumnState(scanType);
            if (columnState != null) {
                setLocalViewColumnList(columnState, scanType);
                return columnState;
            }
        }
            // Converts each stored ColumnState into an IssuesColumnState and returns an immutable
            // copy.
            return ImmutableList.copyOf(issuesState.localViewColumnStates.get(scanType).stream()
                    .map(item -> {
                        PersistentState.ColumnState columnState = item;
                        return new IssuesColumnState(columnState.name, columnState.width, columnState.order);
                    })
                    .collect(Collectors.toList()));
    }

    @Override
    public void setLocalViewColumnList(@NotNull List<IssuesColumnState> columnsList, ScanType scanType) {
        // A null scan type is ignored and nothing is stored.
        if (scanType == null) return;
        List<PersistentState.ColumnState> columnStates = new ArrayList<>();
        for (IssuesColumnState issuesColumnState: columnsList) {
            PersistentState.ColumnState columnState = new PersistentState.ColumnState();
            columnState.name = issuesColumnState.getName();
            columnState.order = issuesColumnState.getOrder();
            columnState.width = issuesColumnState.getWidth();
            columnStates.add(columnState);
        }
        issuesState.localViewColumnStates.put(scanType, columnStates);
    }

    @Override
    public IssuesSortState getLocalViewIssuesSortState(ScanType scanType) {
        // Same logic as the private getLocalviewSortState below, which getIssuesSortState uses.
        if (!issuesState.localViewSortStates.containsKey(scanType)) {
            return IssuesSortState.DEFAULT_SORT;
        }
        PersistentState.SortState localViewSortState = issuesState.localViewSortStates.get(scanType);
        return new IssuesSortState(localViewSortState.sortField, localViewSortState.ascending);
    }

    private @NotNull IssuesSortState getLocalviewSortState(ScanType scanType) {
        if (!issuesState.localViewSortStates.containsKey(scanType)) {
            return IssuesSortState.DEFAULT_SORT;
        }
        PersistentState.SortState localViewSortState = issuesState.localViewSortStates.get(scanType);
        return new IssuesSortState(localViewSortState.sortField, localViewSortState.ascending);
    }

    @Override
    public void setLocalViewIssuesSortState(ScanType scanType, IssuesSortState sortState) {
        PersistentState.SortState localviewSortState = new PersistentState.SortState();
        localviewSortState.sortField = sortState.sortField();
        localviewSortState.ascending = sortState.isAscending();
        issuesState.localViewSortStates.put(scanType, localviewSortState);
    }

    @Override
    public ScanModeV2 getLocalViewScanMode() {
        // Returns MANUAL whatever setLocalViewScanMode stored; the stored value is only carried
        // into the saved file.
        return ScanModeV2.MANUAL;
    }

    @Override
    public void setLocalViewScanMode(ScanModeV2 scanMode) {
        issuesState.localViewScanMode = scanMode;
    }

    @Override
    public void setLocalViewScanType(ScanType scanType) {
        issuesState.localViewSelectedScanType = scanType;
    }

    @Override
    public String getLocalViewSelectedHistoricalScanConfigId() {
        return issuesState.localViewSelectedHistoricalScanConfigId;
    }

    @Override
    public void setLocalViewSelectedHistoricalScanConfigId(String selectedHistoricalScanConfigId) {
        issuesState.localViewSelectedHistoricalScanConfigId = selectedHistoricalScanConfigId;
    }

    @Override
    public String getLocalViewSelectedScanConfig() {
        return issuesState.localViewSelectedScanConfig;
    }

    @Override
    public void setLocalViewSelectedScanConfig(String selectedScanConfig) {
        issuesState.localViewSelectedScanConfig = selectedScanConfig;
    }

    @Override
    public boolean getLocalViewSwitchToProgressAfterStartingScan() {
        return issuesState.localViewSwitchToProgressAfterStartingScan;
    }

    @Override
    public void setLocalViewSwitchToProgressAfterStartingScan(boolean switchToProgressAfterStartingScan) {
        issuesState.localViewSwitchToProgressAfterStartingScan = switchToProgressAfterStartingScan;
    }

    @Override
    public String getLocalViewUserSearchString() {
        // No local view search string is kept: this returns null and the setter discards its
        // argument.
        return null;
    }

    @Override
    public void setLocalViewUserSearchString(String userSearchString) {

    }

    @Override
    public IssueDiffType getLocalViewDiffType() {
        // Always ALL; the setter below stores nothing.
        return IssueDiffType.ALL;
    }

    @Override
    public void setLocalViewDiffType(IssueDiffType diffType) {

    }
}
