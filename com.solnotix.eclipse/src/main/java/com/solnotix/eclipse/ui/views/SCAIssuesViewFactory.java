/*
 * Hosts the open-source analysis issues view as an Eclipse view part, mirroring the code analysis
 * factory with SCA types. createPartControl builds SCAIssuesViewImpl, routes its issue count into
 * the title, registers a new SCAIssuesViewPresenter with IssuesPresenterProvider and subscribes
 * initialize to StartupService. Once startup fires, initialize runs on a background thread,
 * restores the last SCA manual scan state and requests a reload of the open-source analysis
 * issues. dispose releases the view and nulls the field, which setFocus checks before acting.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.tabs.SolnoTixTab;
import com.solnotix.core.scan.IssueCoordinator;
import com.solnotix.core.scan.IssueTabService;
import com.solnotix.core.scan.view.SCAIssuesViewPresenter;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.services.startup.StartupService;
import com.solnotix.core.services.view.IssuesPresenterProvider;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.EclipseIDE;
import com.google.common.util.concurrent.Futures;

import java.text.MessageFormat;
import java.time.Instant;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class SCAIssuesViewFactory extends ViewPart {
    public static final String ID = "com.solnotix.eclipse.ui.views.SCAIssuesViewFactory";
    private SCAIssuesViewImpl view;

    public SCAIssuesViewFactory() {
    }

    /**
     * The presenter is registered before the startup listener is added, so it is already
     * registered when initialize asks IssuesPresenterProvider to restore SCA scan state.
     */
    public void createPartControl(Composite parent) {
        this.view = new SCAIssuesViewImpl(parent, Instant::now);
        this.view.setOnIssueCountChanged(this::setPartName);
        ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
        SCAIssuesViewPresenter presenter = new SCAIssuesViewPresenter(serviceProvider, this.view);
        serviceProvider.getService(IssuesPresenterProvider.class).setScaIssuesViewPresenter(presenter);
        serviceProvider.getService(StartupService.class).subscribeStartupListener(this::initialize);
    }

    /**
     * Both steps run inside one background task, in order: the stored scan state is loaded before
     * the issue reload is requested.
     */
    private void initialize() {
        Fluent.beginOnBackgroundThread().thenAsync((unused) -> {
            ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
            serviceProvider.getService(IssuesPresenterProvider.class).loadLastManualScanState(Domain.SCA);
            serviceProvider.getService(IssueCoordinator.class).requestReloadIssuesAsync(null, SolnoTixIssuesTab.OPEN_SOURCE_ANALYSIS);
            return Futures.immediateVoidFuture();
        });
    }

    /**
     * Skipped once dispose has cleared the view. Otherwise the open-source analysis tab is
     * reported as added and the code analysis and team tabs as removed.
     */
    public void setFocus() {
        if (this.view != null) {
            this.view.setFocus();
            ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
            serviceProvider.getService(IssueTabService.class).tabAdded(SolnoTixTab.OPEN_SOURCE_ANALYSIS);
            serviceProvider.getService(IssueTabService.class).tabRemoved(SolnoTixTab.CODE_ANALYSIS);
            serviceProvider.getService(IssueTabService.class).tabRemoved(SolnoTixTab.TEAM_VIEW);
        }

    }

    public void dispose() {
        if (this.view != null) {
            this.view.dispose();
            this.view = null;
        }

        super.dispose();
    }

    /**
     * The title pattern key differs from the code analysis one; the count becomes argument {0}, so
     * 0 issues gives the pattern with 0 in its place.
     */
    public void setPartName(int size) {
        super.setPartName(MessageFormat.format(Messages.getMessage("SCAIssueViewTitle"), size));
    }
}
