/*
 * Declares the calls that open or create the plug-in's views and tool-window tabs. The tab methods
 * take a non-null tab, and the create methods take nothing and return nothing.
 */
package com.solnotix.core.services;

import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.tabs.SolnoTixTab;

import org.jetbrains.annotations.NotNull;

/**
 * Opens and creates the plug-in's views.
 */
public interface ViewService {
    void openContributingDetailsView();

    void selectSolnoTixToolWindowTab(@NotNull SolnoTixTab tab);

    void openSolnoTixToolWindowTab(@NotNull SolnoTixTab tab);

    void openIssuesView(@NotNull SolnoTixIssuesTab tab);

    void createSASTIssuesView();

    void createSCAIssuesView();

    void createTeamView();

    void createStatusView();
}
