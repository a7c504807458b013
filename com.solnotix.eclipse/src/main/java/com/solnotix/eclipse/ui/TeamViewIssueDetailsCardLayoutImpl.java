/*
 * Hosts the side panel's issue details area, where a scrolled pane shows one of three contents at
 * a time: a loading status, an error message with two action links, or a details view. The loading
 * composite is built in the constructor and is the initial child of the scrolled pane. Callers
 * then switch content with showLoading, showError or showDetails. showDetails needs
 * getTeamViewIssueDetailsImpl to have been called first, since that call creates the details view
 * it displays. The resetScrollPane callback runs after the details or error content is shown.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.issues.views.RemoteDetailsCardLayoutView;
import com.solnotix.core.models.view.Model;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.ui.components.StatusComposite;
import com.solnotix.eclipse.ui.util.ControlUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class TeamViewIssueDetailsCardLayoutImpl extends Composite implements RemoteDetailsCardLayoutView {
    /**
     * Bold copy of the widget's default font, used for the error title and subtitle; it is
     * released when this composite is disposed.
     */
    private final Font boldFont;
    /**
     * Caller-supplied action run after showDetails and showError swap in new content.
     */
    private final Runnable resetScrollPane;
    private ScrolledComposite issueDetailsScrolled;
    /**
     * Stays null until getTeamViewIssueDetailsImpl runs, and holds the most recently created
     * details view.
     */
    private TeamViewIssueDetailsImpl teamViewIssueDetailsImpl;
    private Composite loadingDetailsComposite;
    private Composite errorDetailsComposite;

    public TeamViewIssueDetailsCardLayoutImpl(Composite parent, int style, Runnable resetScrollPane) {
        super(parent, style);
        this.resetScrollPane = resetScrollPane;

        // Layout for the side panel
        GridLayout gridLayout = new GridLayout(1, false);
        // Zero margins and spacing let the scrolled pane fill this composite edge to edge.
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        setLayout(gridLayout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        ThemeUtils.setCssClass(this, "preferences__background");

        // Create a bold font to use for text that is set bold
        FontData fontData = getFont().getFontData()[0];
        // Only the first FontData entry is used; the bold font keeps its name and height and
        // changes only the style.
        boldFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        addDisposeListener(e -> boldFont.dispose());

        // This composite will include the scrolled panel
        issueDetailsScrolled = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
        issueDetailsScrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Expanding both ways stretches whatever content is set to fill the visible area;
        // scrolling begins only when the content's own size is larger.
        issueDetailsScrolled.setLayout(new GridLayout(1, false));
        // This expands the composite being scrolled
        issueDetailsScrolled.setExpandHorizontal(true);
        issueDetailsScrolled.setExpandVertical(true);

        ThemeUtils.setCssClass(issueDetailsScrolled, "preferences__background");

        // start at loading details
        createLoadingDetailsComposite(issueDetailsScrolled);
    }

    private void createLoadingDetailsComposite(Composite parent) {
        // The loading composite is created once and reused by showLoading, which makes it visible
        // again after showError has collapsed it.
        loadingDetailsComposite = new Composite(parent, SWT.NONE);
        loadingDetailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        loadingDetailsComposite.setLayout(UIUtils.createMarginlessLayout(1, false));

        // The StatusComposite receives the same CSS class as this panel, so the loading indicator
        // matches the panel background.
        StatusComposite loadingDetailsStatusComposite = new StatusComposite(
                loadingDetailsComposite, "preferences__background", 16, true
        );

        loadingDetailsStatusComposite.setInProgressState(Messages.getMessage("IssueDetailsLoading"));
    }

    /**
     * Update the view with the model
     */
    public void setModel(Model model) {

    }

    /**
     * Shows the results view instead of other views
     */
    public void showDetails() {
        // Relies on getTeamViewIssueDetailsImpl having created the view; if it has not, the field
        // is still null when it is passed to the scrolled pane.
        issueDetailsScrolled.setContent(teamViewIssueDetailsImpl);
        UIUtils.addScrollPaintListener(issueDetailsScrolled, teamViewIssueDetailsImpl);
        resetScrollPane.run();
    }

    /**
     * Shows the loading view instead of other views
     */
    public void showLoading() {
        // Un-collapses the loading composite before it becomes the content again, because
        // showError collapses it.
        ControlUtils.setControlCollapsed(loadingDetailsComposite, false);
        // setContent replaces whatever content was shown before, so only one of the three views is
        // visible at a time.
        issueDetailsScrolled.setContent(loadingDetailsComposite);
        UIUtils.addScrollPaintListener(issueDetailsScrolled, loadingDetailsComposite);
    }

    /**
     * Shows the error view instead of other views
     */
    public void showError(String errorMessage, Runnable exportLogsAction, Runnable contactSupportAction) {
        // A new error composite is built on every call; the previous one is disposed first.
        if (errorDetailsComposite != null && !errorDetailsComposite.isDisposed()) {
            errorDetailsComposite.dispose();
        }
        // The new error composite is a child of the scrolled pane, like the loading composite and
        // the details view.
        errorDetailsComposite = UIUtils.createCompositeWithColumnsAndTopMargin(issueDetailsScrolled, 1, 10);
        errorDetailsComposite.setLayout(new GridLayout(1, false));
        errorDetailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // error header
        Composite errorHeaderComposite = new Composite(errorDetailsComposite, SWT.NONE);
        errorHeaderComposite.setLayout(new RowLayout());
        Label errorIconLabel = new Label(errorHeaderComposite, SWT.NULL);
        errorIconLabel.setImage(UIUtils.ERROR_ALERT_ICON);
        Label errorTitle = new Label(errorHeaderComposite, SWT.NONE);
        errorTitle.setFont(boldFont);
        errorTitle.setText(Messages.getMessage("IssueDetailsErrorTitle"));
        // error details content
        Composite detailsContents = new Composite(errorDetailsComposite, SWT.NONE);
        detailsContents.setLayout(new GridLayout(1, false));
        detailsContents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Read-only wrapping Text lets the user select and copy the error wording while it still
        // wraps to the pane width.
        Text errorDetails = new Text(detailsContents, SWT.WRAP | SWT.READ_ONLY);
        errorDetails.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        errorDetails.setText(Messages.getMessage("IssueDetailsErrorDetail"));
        // error subtitle
        Label errorDetailsSubTitle = new Label(detailsContents, SWT.NONE);
        errorDetailsSubTitle.setFont(boldFont);
        errorDetailsSubTitle.setText(Messages.getMessage("IssueDetailsErrorSubTitle"));
        // error subtitle message
        Text errorDetailsSubTitleMessage = new Text(detailsContents, SWT.WRAP | SWT.READ_ONLY);
        errorDetailsSubTitleMessage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The caller's error message goes in the read-only field under the bold subtitle.
        errorDetailsSubTitleMessage.setText(errorMessage);

        // links
        Link exportLogsLink = new Link(detailsContents, SWT.NONE);
        // A Link widget treats only text inside a-tags as clickable and fires a selection event
        // for it, so the label is wrapped in them.
        exportLogsLink.setText("<a>" + Messages.getMessage("ExportLogsButtonText") + "</a>");
        exportLogsLink.setToolTipText(Messages.getMessage("ExportLogsButtonText"));
        exportLogsLink.addSelectionListener(
                new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent event) {
                        // The export action is captured when the error view is built; a later
                        // showError call builds new links with the new actions.
                        exportLogsAction.run();
                    }
                });
        Link contactSupportLink = new Link(detailsContents, SWT.NONE);
        contactSupportLink.setText("<a>" + Messages.getMessage("DefaultRemediationContactSupportTitle") + "</a>");
        contactSupportLink.setToolTipText(Messages.getMessage("DefaultRemediationContactSupportTitle"));
        contactSupportLink.addSelectionListener(
                new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent event) {
                        contactSupportAction.run();
                    }
                });

        // Collapsing the loading composite keeps it from taking layout space while the error
        // content is shown.
        ControlUtils.setControlCollapsed(loadingDetailsComposite, true);
        issueDetailsScrolled.setContent(errorDetailsComposite);
        UIUtils.addScrollPaintListener(issueDetailsScrolled, errorDetailsComposite);
        // Runs only after setContent, so the reset applies to the error content.
        resetScrollPane.run();
    }

    /**
     * Creates a new issue details view inside the scrolled area
     */
    public TeamViewIssueDetailsImpl getTeamViewIssueDetailsImpl() {
        // Each call creates a new details view inside the scrolled pane and replaces the field, so
        // the next showDetails shows that latest view.
        teamViewIssueDetailsImpl = new TeamViewIssueDetailsImpl(issueDetailsScrolled, SWT.NONE);
        return teamViewIssueDetailsImpl;
    }
}
