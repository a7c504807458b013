package com.solnotix.core.models.tabs;

/**
 * The issue tabs (views) whose issues the core loads, filters and sorts.
 */
public enum SolnoTixIssuesTab {
    /**
     * Names must match SolnoTixTab, which maps to this enum by name.
     */
    CODE_ANALYSIS,
    OPEN_SOURCE_ANALYSIS,
    TEAM_VIEW,
    LOCAL_VIEW
}
