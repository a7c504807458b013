package com.solnotix.core.services.view;

import com.solnotix.core.issues.presenters.TeamViewPresenter;
import com.solnotix.core.issues.presenters.localView.LocalViewPresenter;
import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.scan.view.SASTIssuesViewPresenter;
import com.solnotix.core.scan.view.SCAIssuesViewPresenter;

import org.jetbrains.annotations.NotNull;

/**
 * Registry of the presenters of the issue views; a view registers the presenter it creates,
 * replacing the one of an earlier instance.
 */
public interface IssuesPresenterProvider {
    /**
     * Each view kind has one presenter slot: code analysis, open source, team and local. Setting a
     * slot again replaces the presenter it holds.
     */
    void setSastIssuesViewPresenter(@NotNull SASTIssuesViewPresenter presenter);

    void setScaIssuesViewPresenter(@NotNull SCAIssuesViewPresenter presenter);

    void setTeamViewPresenter(@NotNull TeamViewPresenter presenter);

    void setLocalViewPresenter(@NotNull LocalViewPresenter presenter);

    /**
     * Loads the results of the last manual scan of the domain into its view.
     */
    void loadLastManualScanState(@NotNull Domain domain);
}
