/*
 * Eclipse view part that builds the Local View. createPartControl creates the SWT view and takes
 * its scan-header and filter-header controls. It wraps each control in its own presenter and
 * combines both into a LocalViewPresenter, which it registers with the IssuesPresenterProvider
 * service. Changes in the presenter's issue count rename the view tab through setPartName.
 * setFocus records Local View as the active tab in IssueTabService, and dispose releases the SWT
 * view.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.issues.presenters.localView.LocalViewFilterPresenter;
import com.solnotix.core.issues.presenters.localView.LocalViewPresenter;
import com.solnotix.core.issues.presenters.localView.LocalViewScanPresenter;
import com.solnotix.core.issues.services.LocalViewIssueLoader;
import com.solnotix.core.models.tabs.SolnoTixTab;
import com.solnotix.core.scan.IssueTabService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.view.IssuesPresenterProvider;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.EclipseIDE;

import java.text.MessageFormat;
import java.time.Instant;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class EclipseLocalViewFactory extends ViewPart {
    public static final String ID = "com.solnotix.eclipse.ui.views.EclipseLocalViewFactory";
    public static final String ACTIVITY_ID = "com.solnotix.eclipse.ui.activity.EclipseLocalViewActivityId";
    private EclipseLocalViewImpl localViewImpl;

    public void createPartControl(Composite parent) {
        // Passes Instant::now as the clock the view uses for its time values.
        localViewImpl = new EclipseLocalViewImpl(parent, Instant::now);
        ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();

        LocalViewScanPresenter localViewScanPresenter = new LocalViewScanPresenter(serviceProvider, localViewImpl.getLocalViewScanControl());

        LocalViewFilterPresenter localViewFilterPresenter = new LocalViewFilterPresenter(serviceProvider, localViewImpl.getLocalViewFilterControl());

        LocalViewPresenter localViewPresenter = new LocalViewPresenter(
                serviceProvider,
                localViewImpl,
                new LocalViewIssueLoader(serviceProvider),
                localViewScanPresenter,
                localViewFilterPresenter
        );

        // The presenter reports (loaded, total) counts, which match the two int parameters of
        // setPartName.
        localViewPresenter.setOnIssueCountChanged(this::setPartName);
        IssuesPresenterProvider issuesPresenterProvider = EclipseIDE.getServiceProvider().getService(IssuesPresenterProvider.class);
        issuesPresenterProvider.setLocalViewPresenter(localViewPresenter);
    }

    @Override
    public void setFocus() {
        // localViewImpl is null before createPartControl and after dispose, and in both cases
        // focus changes do nothing.
        if (localViewImpl != null) {
            localViewImpl.setFocus();
            IssueTabService issueTabService = EclipseIDE.getServiceProvider().getService(IssueTabService.class);
            // Marks Local View as added and the other three tabs as removed.
            issueTabService.tabAdded(SolnoTixTab.LOCAL_VIEW);
            issueTabService.tabRemoved(SolnoTixTab.OPEN_SOURCE_ANALYSIS);
            issueTabService.tabRemoved(SolnoTixTab.CODE_ANALYSIS);
            issueTabService.tabRemoved(SolnoTixTab.TEAM_VIEW);
        }
    }

    @Override
    public void dispose() {
        if (localViewImpl != null) {
            localViewImpl.dispose();
            // Cleared so that a later setFocus or a second dispose skips the disposed view.
            localViewImpl = null;
        }
        super.dispose();
    }

    public void setPartName(int issuesLoaded, int totalIssues) {
        // For example, 50 loaded of 200 total fills the LocalView_Title pattern with 50 and 200.
        super.setPartName(MessageFormat.format(Messages.getMessage("LocalView_Title"), issuesLoaded, totalIssues));
    }

}
