/*
 * Declares the stored UI settings of the issue views, grouped into the code-analysis view, the
 * open-source view, settings keyed by SolnoTixIssuesTab, team-view settings keyed by a nullable
 * ServerType, and local-view settings keyed by ScanType. Column lists go in as any List and come
 * back as Guava ImmutableList, so a caller that wants to change columns must build a new list and
 * set it rather than edit the returned one. Most getters in the first three groups are declared
 * @NotNull, so implementations must supply a default when nothing has been stored.
 */
package com.solnotix.core.services.view;

import com.solnotix.controller.ServerType;
import com.solnotix.controller.services.analysis.FilterItem;
import com.solnotix.core.models.issues.IssuesSortState;
import com.solnotix.core.models.scan.IssueDiffType;
import com.solnotix.core.models.scan.ManualScanType;
import com.solnotix.core.models.scan.ScanMode;
import com.solnotix.core.models.scan.ScanModeV2;
import com.solnotix.core.models.scan.ScanType;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.view.IssuesColumnState;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Persistent UI state of the issue views: scan mode, filter scopes, sorting, columns, search
 * strings and the team and local view settings.
 */
public interface IssuesViewStateService {
    // Code-analysis (SAST) view

    @NotNull
    ScanMode getSASTScanningMode();

    void setSASTScanningMode(@NotNull ScanMode mode);

    @NotNull
    FilterItem.FilterType getSASTIssuesViewAutoScope();

    void setSASTIssuesViewAutoScope(@NotNull FilterItem.FilterType scope);

    @NotNull
    FilterItem.FilterType getSASTIssuesViewManualScope();

    void setSASTIssuesViewManualScope(@NotNull FilterItem.FilterType scope);

    @NotNull
    FilterItem.FilterType getSASTIssuesViewRemoteScope();

    void setSASTIssuesViewRemoteScope(@NotNull FilterItem.FilterType scope);

    @NotNull
    IssuesSortState getSASTIssuesSortState();

    void setSASTIssuesSortState(@NotNull IssuesSortState state);

    @NotNull
    ImmutableList<IssuesColumnState> getSASTIssuesColumnsList();

    /**
     * Returned column lists are immutable; to change the columns, copy the list, edit the copy and
     * pass it back here.
     */
    void setSASTIssuesColumnsList(@NotNull List<IssuesColumnState> columnsList);

    @NotNull
    String getSASTUserSearchString();

    void setSASTUserSearchString(@NotNull String userSearchString);

    @NotNull
    ManualScanType getSASTLastManualScanType();

    void setSASTLastManualScanType(@NotNull ManualScanType type);

    // Open-source (SCA) view

    @NotNull
    IssuesSortState getSCAIssuesSortState();

    void setSCAIssuesSortState(@NotNull IssuesSortState state);

    @NotNull
    ImmutableList<IssuesColumnState> getSCAIssuesColumnsList();

    void setSCAIssuesColumnsList(@NotNull List<IssuesColumnState> columnsList);

    @NotNull
    String getSCAUserSearchString();

    void setSCAUserSearchString(@NotNull String userSearchString);

    // By tab

    @NotNull
    IssuesSortState getIssuesSortState(@NotNull SolnoTixIssuesTab tab);

    /**
     * The state comes before the tab here, unlike the team-view and local-view sort setters, which
     * take their key first.
     */
    void setIssuesSortState(@NotNull IssuesSortState state, @NotNull SolnoTixIssuesTab tab);

    @NotNull
    ImmutableList<IssuesColumnState> getIssuesColumnsList(@NotNull SolnoTixIssuesTab tab);

    void setIssuesColumnsList(@NotNull List<IssuesColumnState> columnsList, @NotNull SolnoTixIssuesTab tab);

    @NotNull
    String getUserSearchString(@NotNull SolnoTixIssuesTab tab);

    void setUserSearchString(@NotNull String userSearchString, @NotNull SolnoTixIssuesTab tab);

    /**
     * Read-only by tab; no per-tab setter is declared here, only the SAST-specific setter above.
     */
    @NotNull
    ScanMode getScanMode(@NotNull SolnoTixIssuesTab tab);

    // Team view

    ImmutableList<IssuesColumnState> getTeamViewColumnList(@Nullable ServerType type);

    void setTeamViewColumnList(@NotNull List<IssuesColumnState> columnsList, @Nullable ServerType type);

    void setTeamViewServerType(@Nullable ServerType type);

    IssuesSortState getTeamViewSortState(@Nullable ServerType type);

    /**
     * The key comes before the sort state here, the reverse of setIssuesSortState.
     */
    void setTeamViewIssuesSortState(@Nullable ServerType type, IssuesSortState sortState);

    // Local view

    ImmutableList<IssuesColumnState> getLocalViewColumnList(ScanType scanType);

    void setLocalViewColumnList(@NotNull List<IssuesColumnState> columnsList, ScanType scanType);

    IssuesSortState getLocalViewIssuesSortState(ScanType scanType);

    void setLocalViewIssuesSortState(ScanType scanType, IssuesSortState sortState);

    ScanModeV2 getLocalViewScanMode();

    void setLocalViewScanMode(ScanModeV2 scanMode);

    void setLocalViewScanType(ScanType scanType);

    String getLocalViewSelectedHistoricalScanConfigId();

    void setLocalViewSelectedHistoricalScanConfigId(String id);

    String getLocalViewSelectedScanConfig();

    void setLocalViewSelectedScanConfig(String selectedScanConfig);

    boolean getLocalViewSwitchToProgressAfterStartingScan();

    void setLocalViewSwitchToProgressAfterStartingScan(boolean value);

    String getLocalViewUserSearchString();

    void setLocalViewUserSearchString(String userSearchString);

    IssueDiffType getLocalViewDiffType();

    void setLocalViewDiffType(IssueDiffType diffType);
}
