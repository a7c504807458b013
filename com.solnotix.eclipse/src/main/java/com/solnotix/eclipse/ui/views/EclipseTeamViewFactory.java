package com.solnotix.eclipse.ui.views;

import com.solnotix.core.issues.presenters.TeamViewPresenter;
import com.solnotix.core.issues.services.RemoteIssuesLoader;
import com.solnotix.core.models.tabs.SolnoTixTab;
import com.solnotix.core.scan.IssueTabService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.view.IssuesPresenterProvider;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.EclipseIDE;

import java.time.Instant;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * This class represents a factory for creating Eclipse Team views. It extends the ViewPart class, providing
 * functionality specific to creating and managing a team view within an Eclipse view.
 */
public class EclipseTeamViewFactory extends ViewPart {
    private EclipseTeamViewImpl eclipseTeamViewImpl;
    public static final String ID = "com.solnotix.eclipse.ui.views.EclipseTeamViewFactory";

    @Override
    public void createPartControl(Composite parent) {
        this.eclipseTeamViewImpl =
            new EclipseTeamViewImpl(parent, Instant::now);
        // The view title does not change with the issue count: setPartName ignores the value
        // passed and always shows the fixed team view title.
        this.eclipseTeamViewImpl.setOnIssueCountChanged(this::setPartName);

        // The presenter is registered with the shared IssuesPresenterProvider so other services
        // can reach it; creating the part again replaces the registration.
        TeamViewPresenter teamViewPresenter = new TeamViewPresenter(EclipseIDE.getServiceProvider(),
            eclipseTeamViewImpl,
            new RemoteIssuesLoader(EclipseIDE.getServiceProvider()));

        EclipseIDE.getServiceProvider()
            .getService(IssuesPresenterProvider.class)
            .setTeamViewPresenter(teamViewPresenter);
    }

    @Override
    public void setFocus() {
        // setFocus can arrive before createPartControl or after dispose, when the view is null,
        // and then does nothing.
        if (eclipseTeamViewImpl != null) {
            eclipseTeamViewImpl.setFocus();
            ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
            // Focusing this view marks the team tab as active and the two analysis tabs as removed
            // in IssueTabService.
            serviceProvider.getService(IssueTabService.class).tabAdded(SolnoTixTab.TEAM_VIEW);
            serviceProvider.getService(IssueTabService.class).tabRemoved(SolnoTixTab.OPEN_SOURCE_ANALYSIS);
            serviceProvider.getService(IssueTabService.class).tabRemoved(SolnoTixTab.CODE_ANALYSIS);

        }
    }

    @Override
    public void dispose() {
        if (eclipseTeamViewImpl != null) {
            eclipseTeamViewImpl.dispose();
            // Clearing the field after dispose makes a later setFocus or repeated dispose a no-op.
            eclipseTeamViewImpl = null;
        }
        super.dispose();
    }

    /**
     * Sets the part name of the view to the team view title.
     *
     * @param partName Ignored; the title is always the same.
     */
    public void setPartName(final Object partName) {
        super.setPartName(Messages.getMessage("TeamViewTitle_NoCount"));
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * This class is used for testing purposes and provides access to the eclipseTeamViewImpl object.
     */
    public class TestAccessor {
        public EclipseTeamViewImpl geteEclipseTeamViewImpl() {
            return eclipseTeamViewImpl;
        }
    }

}
