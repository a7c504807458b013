package com.solnotix.core.services.impl;

import com.solnotix.controller.services.analysis.FilterItem;
import com.solnotix.core.models.issues.PersistentState;
import com.solnotix.core.services.StateUpdateService;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Upgrades issue-view state saved by an earlier version (before version 3): the fields those
 * versions did not save are set to their defaults (all scanned files as scope, no stored columns
 * or sort states), so the views can read every field.
 */
public class StateUpdateServiceImpl implements StateUpdateService {
    private static final CSLogger logger = Logger.getLogger(StateUpdateServiceImpl.class.getName());
    /** The version of the state this code writes. */
    static final int CURRENT_VERSION = 3;

    @Override
    public void upgradeIssueStateIfNecessary(@NotNull PersistentState state) {
        // A state from a newer version is not touched either.
        if (state.version >= CURRENT_VERSION) {
            return;
        }
        logger.info("Upgrading the issue view state from version " + state.version + " to " + CURRENT_VERSION);
        // Only null fields are filled, so values an earlier version did save are kept.
        if (state.SASTIssuesViewAutoScope == null) {
            state.SASTIssuesViewAutoScope = FilterItem.FilterType.UnspecifiedFilterType;
        }
        if (state.SASTIssuesViewManualScope == null) {
            state.SASTIssuesViewManualScope = FilterItem.FilterType.UnspecifiedFilterType;
        }
        if (state.SASTIssuesViewRemoteScope == null) {
            state.SASTIssuesViewRemoteScope = FilterItem.FilterType.UnspecifiedFilterType;
        }
        if (state.SASTColumnStates == null) {
            state.SASTColumnStates = new ArrayList<>();
        }
        if (state.SCAColumnStates == null) {
            state.SCAColumnStates = new ArrayList<>();
        }
        if (state.teamViewColumnStates == null) {
            state.teamViewColumnStates = new HashMap<>();
        }
        if (state.teamViewSortStates == null) {
            state.teamViewSortStates = new HashMap<>();
        }
        if (state.localViewColumnStates == null) {
            state.localViewColumnStates = new HashMap<>();
        }
        if (state.localViewSortStates == null) {
            state.localViewSortStates = new HashMap<>();
        }
        // Set last: if a step throws, the state keeps its old version and is upgraded again next
        // time. Once set, a second call does nothing.
        state.version = CURRENT_VERSION;
    }
}
