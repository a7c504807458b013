/*
 * Serves view requests by handing fixed view ids to EclipseIDE helpers. The contributing-details
 * view is shown, while the SAST, SCA, team and status views are created.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.tabs.SolnoTixTab;
import com.solnotix.core.services.ViewService;
import com.solnotix.eclipse.EclipseIDE;

import org.jetbrains.annotations.NotNull;

public class EclipseViewService implements ViewService {

    @Override
    public void openContributingDetailsView() {
        EclipseIDE.showView("com.solnotix.eclipse.ui.views.ContributingDetailsViewFactory");
    }

    @Override
    public void selectSolnoTixToolWindowTab(@NotNull SolnoTixTab tab) {

    }

    @Override
    public void openSolnoTixToolWindowTab(@NotNull SolnoTixTab tab) {

    }

    @Override
    public void openIssuesView(SolnoTixIssuesTab tab) {
    }

    @Override
    public void createSASTIssuesView() {
        // Each create method passes its own id, and EclipseIDE.createView, not this class, decides
        // what happens when the view already exists.
        EclipseIDE.createView("com.solnotix.eclipse.ui.views.IssuesViewFactory");
    }

    @Override
    public void createSCAIssuesView() {
        EclipseIDE.createView("com.solnotix.eclipse.ui.views.SCAIssuesViewFactory");
    }

    @Override
    public void createTeamView() {
        EclipseIDE.createView("com.solnotix.eclipse.ui.views.EclipseTeamViewFactory");
    }

    @Override
    public void createStatusView() {
        EclipseIDE.createView("com.solnotix.eclipse.ui.views.StatusView");
    }
}
