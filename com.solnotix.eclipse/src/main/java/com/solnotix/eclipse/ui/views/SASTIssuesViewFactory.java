/*
 * Hosts the code analysis issues view as an Eclipse view part. createPartControl builds
 * SASTIssuesViewImpl, sends its issue count to the part title, creates a SASTIssuesViewPresenter
 * for it, registers that presenter with IssuesPresenterProvider and asks StartupService to call
 * initialize. On a background thread, initialize restores the last manual scan state for the SAST
 * domain and requests a reload of the code analysis issues. setFocus and dispose both check the
 * view field, which dispose clears.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.tabs.SolnoTixTab;
import com.solnotix.core.scan.IssueCoordinator;
import com.solnotix.core.scan.IssueTabService;
import com.solnotix.core.scan.view.SASTIssuesViewPresenter;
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

public class SASTIssuesViewFactory extends ViewPart {
    public static final String ID = "com.solnotix.eclipse.ui.views.IssuesViewFactory";
    private SASTIssuesViewImpl view;

    public SASTIssuesViewFactory() {
    }

    /**
     * Order matters: the view must exist before the presenter is built around it, and the
     * presenter is registered with IssuesPresenterProvider before initialize is subscribed, so it
     * is already registered when initialize calls that provider.
     */
    public void createPartControl(Composite parent) {
        this.view = new SASTIssuesViewImpl(parent, Instant::now);
        this.view.setOnIssueCountChanged(this::setPartName);
        ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
        SASTIssuesViewPresenter presenter = new SASTIssuesViewPresenter(serviceProvider, this.view);
        serviceProvider.getService(IssuesPresenterProvider.class).setSastIssuesViewPresenter(presenter);
        serviceProvider.getService(StartupService.class).subscribeStartupListener(this::initialize);
    }

    /**
     * Runs off the UI thread; the lambda finishes its work synchronously and returns an
     * already-completed future.
     */
    private void initialize() {
        Fluent.beginOnBackgroundThread().thenAsync((unused) -> {
            ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
            serviceProvider.getService(IssuesPresenterProvider.class).loadLastManualScanState(Domain.SAST);
            serviceProvider.getService(IssueCoordinator.class).requestReloadIssuesAsync(null, SolnoTixIssuesTab.CODE_ANALYSIS);
            return Futures.immediateVoidFuture();
        });
    }

    /**
     * Does nothing after dispose. Each focus reports the code analysis tab as added and the other
     * two tabs as removed, so IssueTabService sees this tab as the only one of the three present.
     */
    public void setFocus() {
        if (this.view != null) {
            this.view.setFocus();
            ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
            serviceProvider.getService(IssueTabService.class).tabAdded(SolnoTixTab.CODE_ANALYSIS);
            serviceProvider.getService(IssueTabService.class).tabRemoved(SolnoTixTab.OPEN_SOURCE_ANALYSIS);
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
     * The issue count fills argument {0} of the pattern; MessageFormat formats it with grouping,
     * so 1234 appears as 1,234 in an English locale. The view calls this whenever its count
     * changes.
     */
    public void setPartName(int size) {
        super.setPartName(MessageFormat.format(Messages.getMessage("SASTIssuesViewTitle"), size));
    }
}
