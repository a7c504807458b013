package com.solnotix.core.models.tabs;

import org.jetbrains.annotations.NotNull;

/**
 * The plug-in's tool-window tabs, reported to the core as they are opened and closed.
 */
public enum SolnoTixTab {
    CODE_ANALYSIS,
    OPEN_SOURCE_ANALYSIS,
    TEAM_VIEW,
    LOCAL_VIEW;

    /**
     * The issues tab shown by this tool-window tab.
     */
    @NotNull
    public SolnoTixIssuesTab getIssuesTab() {
        // Maps by constant name, so both enums must keep the same names; a name missing here
        // throws IllegalArgumentException.
        return SolnoTixIssuesTab.valueOf(name());
    }
}
