package com.solnotix.core.models.issues;

import com.solnotix.controller.ServerType;
import com.solnotix.controller.services.analysis.FilterItem;
import com.solnotix.core.models.scan.ManualScanType;
import com.solnotix.core.models.scan.ScanMode;
import com.solnotix.core.models.scan.ScanModeV2;
import com.solnotix.core.models.scan.ScanType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The issue views' state kept across restarts. A bean of public fields so that
 * {@link java.beans.XMLEncoder} can write and read it; every field has a usable default.
 */
public class PersistentState {
    /**
     * Format version of the stored state, upgraded by the state update service after reading.
     */
    public int version = 0;

    /**
     * Code-analysis view settings; the scope is stored separately for each of the three scan
     * modes.
     */
    public ScanMode SASTCurrentScanningMode = ScanMode.AUTO;
    public FilterItem.FilterType SASTIssuesViewAutoScope = FilterItem.FilterType.FileScope;
    public FilterItem.FilterType SASTIssuesViewManualScope = FilterItem.FilterType.UnspecifiedFilterType;
    public FilterItem.FilterType SASTIssuesViewRemoteScope = FilterItem.FilterType.UnspecifiedFilterType;
    /**
     * Null when no sort field has been stored.
     */
    public String SASTSortField = null;
    public boolean SASTIsSortAscending = true;
    public List<ColumnState> SASTColumnStates = new ArrayList<>();
    public String SASTUserSearchString = "";
    public ManualScanType SASTLastManualScanType = ManualScanType.SIGMA_FULL_SCAN;

    /**
     * Open-source view settings: the same sort, column and search fields as the code-analysis
     * view, without scan mode or scope.
     */
    public String SCASortField = null;
    public boolean SCAIsSortAscending = true;
    public List<ColumnState> SCAColumnStates = new ArrayList<>();
    public String SCAUserSearchString = "";

    /**
     * Team view column and sort states are keyed by server type; an empty map means none are
     * stored.
     */
    public ServerType teamViewServerType = ServerType.UnknownServerType;
    public Map<ServerType, List<ColumnState>> teamViewColumnStates = new HashMap<>();
    public Map<ServerType, SortState> teamViewSortStates = new HashMap<>();

    /**
     * Local view column and sort states are keyed by scan type.
     */
    public ScanType localViewSelectedScanType = ScanType.SAST;
    public Map<ScanType, List<ColumnState>> localViewColumnStates = new HashMap<>();
    public Map<ScanType, SortState> localViewSortStates = new HashMap<>();
    public ScanModeV2 localViewScanMode = ScanModeV2.MANUAL;
    /**
     * Both stay null when no configuration or historical scan is stored.
     */
    public String localViewSelectedHistoricalScanConfigId = null;
    public String localViewSelectedScanConfig = null;
    public boolean localViewSwitchToProgressAfterStartingScan = true;

    /**
     * Stored state of one table column.
     */
    public static class ColumnState {
        public String name;
        public int width;
        public int order;
    }

    /**
     * Stored sort state of one table.
     */
    public static class SortState {
        public String sortField;
        public boolean ascending = true;
    }
}
