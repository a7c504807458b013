/*
 * Opens the Eclipse status view and updates its warning banner and navigation panel. All presenter
 * calls go through getPresenter() from the base class. showStatusView moves the view opening onto
 * the main thread. updateStatusView decides whether the warning is visible, using the state of the
 * workspace projects when no project is open. openSelectedNavigationPanel opens the view first and
 * then passes the panel choice to the presenter.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.models.view.ErrorStateEnum;
import com.solnotix.core.models.view.StatusViewTabEnum;
import com.solnotix.core.scan.AbstractStatusViewPresenterProvider;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.EclipseIDE;

import java.util.concurrent.ExecutionException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.jetbrains.annotations.NotNull;

public class StatusViewPresenterProviderImpl extends AbstractStatusViewPresenterProvider {

    private final static CSLogger logger = Logger.getLogger(StatusViewPresenterProviderImpl.class.getName());

    public StatusViewPresenterProviderImpl(@NotNull final ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public void showStatusView() {
        try {
            // runOnMainThread can throw ExecutionException, which is only logged, so callers are
            // not told when opening the view fails.
            Threading.<Void>runOnMainThread(ignored -> {
                EclipseIDE.showView("com.solnotix.eclipse.ui.views.StatusView");
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Unable to open overview tab", e);
        }
    }

    @Override
    public void updateStatusView(final ErrorStateEnum state) {
        boolean showWarning = true;
        // Only NoProjectOpen is checked against the workspace; every other state keeps showWarning
        // true, so its warning is always shown.
        switch (state) {
            case NoProjectOpen:
                final IWorkspace workspace = ResourcesPlugin.getWorkspace();
                final IProject[] projectsInWorkspace = workspace.getRoot().getProjects();

                // This path shows the warning and returns before updateWarningMessage, so the
                // message text is left as it was.
                if (projectsInWorkspace == null) {
                    getPresenter().showOrHideWarningMessage(true);

                    return;
                }
                // showWarning stays true only while each project seen so far is closed, and the
                // loop stops at the first open one. For example, with [closed, open, closed] it
                // ends false at index 1 and the warning is hidden; an empty array leaves it shown.
                for (int i = 0; showWarning && i < projectsInWorkspace.length; i++) {
                    showWarning &= !projectsInWorkspace[i].isOpen();
                }
                break;
        }
        getPresenter().updateWarningMessage(state);
        getPresenter().showOrHideWarningMessage(showWarning);
    }

    @Override
    public void openSelectedNavigationPanel(final StatusViewTabEnum paneEnum) {
        showStatusView();
        getPresenter().selectNavigationPanel(paneEnum);
    }
}
