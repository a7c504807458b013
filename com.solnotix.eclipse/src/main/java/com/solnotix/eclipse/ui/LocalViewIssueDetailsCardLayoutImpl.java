/*
 * Shows an issue-details card that swaps the content of a single scrolled pane between three
 * states: a loading indicator, an error card and a details widget. The constructor builds the
 * scrolled pane and the loading composite. `showLoading`, `showError` and `showDetails` each set
 * the pane's content and register a scroll paint listener on it. `showDetails` shows the widget
 * most recently created by `getLocalViewIssueDetailsImpl`, so that call has to come first. After
 * swapping in details or an error, the owner's `resetScrollPane` callback runs.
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

public class LocalViewIssueDetailsCardLayoutImpl extends Composite
        implements RemoteDetailsCardLayoutView {
    /**
     * Bold variant of this composite's default font, used for the error title and subtitle.
     */
    private final Font boldFont;

    private ScrolledComposite issueDetailsScrolled;

    /**
     * Owner-supplied callback, run after the details or error content has replaced the pane's
     * content.
     */
    private final Runnable resetScrollPane;

    private Composite loadingDetailsComposite;
    private Composite errorDetailsComposite;
    /**
     * Set only by `getLocalViewIssueDetailsImpl`; `showDetails` puts whatever this holds into the
     * scrolled pane.
     */
    private LocalViewIssueDetailsImpl localViewIssueDetailsImpl;

    public LocalViewIssueDetailsCardLayoutImpl(Composite parent, int style, Runnable resetScrollPane) {
        super(parent, style);
        this.resetScrollPane = resetScrollPane;


        // Zero margins and spacing so the scrolled pane fills the whole card without a gap.
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;

        this.setLayout(gridLayout);
        this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        ThemeUtils.setCssClass(this, "preferences__background");

        // Keeps the name and height of the first font entry and changes only the style to bold.
        FontData fontData = getFont().getFontData()[0];
        boldFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        // A `Font` is a native resource that garbage collection does not free, so it is disposed
        // together with this composite.
        addDisposeListener(e -> boldFont.dispose());

        issueDetailsScrolled = new ScrolledComposite(this,
                SWT.V_SCROLL | SWT.H_SCROLL);
        issueDetailsScrolled.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        issueDetailsScrolled.setLayout(new GridLayout(1, false));

        // With both expand flags set, the scrolled content is stretched to at least the visible
        // area in each direction.
        issueDetailsScrolled.setExpandHorizontal(true);
        issueDetailsScrolled.setExpandVertical(true);

        ThemeUtils.setCssClass(issueDetailsScrolled, "preferences__background");

        // Built once here and reused by every `showLoading` call.
        createLoadingDetailsComposite(issueDetailsScrolled);
    }

    private void createLoadingDetailsComposite(Composite parent) {
        loadingDetailsComposite = new Composite(parent, SWT.NONE);
        loadingDetailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        loadingDetailsComposite.setLayout(UIUtils.createMarginlessLayout(1, false));

        StatusComposite loadingDetailsStatusComposite = new StatusComposite(loadingDetailsComposite,
                "preferences__background", 16, true);
        loadingDetailsStatusComposite.setInProgressState(Messages.getMessage("IssueDetailsLoading"));
    }

    @Override
    public void setModel(Model model) {
        // TODO Implement StatusComposite -> Model Binding
    }
    @Override
    public void showDetails() {
        // Replaces the pane's content with the details widget; the previous content is not
        // disposed here.
        issueDetailsScrolled.setContent(localViewIssueDetailsImpl);
        UIUtils.addScrollPaintListener(issueDetailsScrolled, localViewIssueDetailsImpl);
        // Runs only after the content swap, so the owner's callback acts on the new content.
        resetScrollPane.run();
    }

    @Override
    public void showLoading() {
        // Un-collapses the loading composite, since `showError` collapses it, before making it the
        // content again.
        ControlUtils.setControlCollapsed(loadingDetailsComposite, false);
        issueDetailsScrolled.setContent(loadingDetailsComposite);
        UIUtils.addScrollPaintListener(issueDetailsScrolled, loadingDetailsComposite);
    }

    @Override
    public void showError(String errorMessage, Runnable exportLogsAction, Runnable contactSupportAction) {
        // A new error composite is built on each call; the field then refers to the newest one.
        errorDetailsComposite = UIUtils.createCompositeWithColumnsAndTopMargin(issueDetailsScrolled, 1, 10);
        errorDetailsComposite.setLayout(new GridLayout(1, false));
        errorDetailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite errorHeaderComposite = new Composite(errorDetailsComposite, SWT.NONE);
        errorHeaderComposite.setLayout(new RowLayout());
        Label errorIconLabel = new Label(errorHeaderComposite, SWT.NONE);
        errorIconLabel.setImage(UIUtils.ERROR_ALERT_ICON);
        Label errorTitle = new Label(errorHeaderComposite, SWT.NONE);
        errorTitle.setFont(boldFont);
        errorTitle.setText(Messages.getMessage("IssueDetailsErrorTitle"));


        Composite detailsContents = new Composite(errorDetailsComposite, SWT.NONE);
        detailsContents.setLayout(new GridLayout(1, false));
        detailsContents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // A read-only `Text` rather than a `Label`, so the wrapped message can still be selected.
        Text errorDetails = new Text(detailsContents, SWT.WRAP | SWT.READ_ONLY);
        errorDetails.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        errorDetails.setText(Messages.getMessage("IssueDetailsErrorDetail"));

        Label errorDetailsSubTitle = new Label(detailsContents, SWT.NONE);
        errorDetailsSubTitle.setFont(boldFont);
        errorDetailsSubTitle.setText(Messages.getMessage("IssueDetailsErrorSubTitle"));

        Text errorDetailsSubTitleMessage = new Text(detailsContents, SWT.WRAP | SWT.READ_ONLY);
        errorDetailsSubTitleMessage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The caller's error message is shown as given, beneath the bold subtitle.
        errorDetailsSubTitleMessage.setText(errorMessage);

        Link exportLogsLink = new Link(detailsContents, SWT.NONE);
        // A `Link` makes only the text inside `<a>` tags clickable, so wrapping the whole message
        // turns the entire label into a link.
        exportLogsLink.setText("<a>" + Messages.getMessage("ExportLogsButtonText") + "</a>");
        exportLogsLink.setToolTipText(Messages.getMessage("ExportLogsButtonText"));
        exportLogsLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                // The click is forwarded to the caller's runnable; this view adds no behaviour of
                // its own.
                exportLogsAction.run();
            }
        });

        Link contactSupportLink = new Link(detailsContents, SWT.NONE);
        contactSupportLink.setText("<a>" + Messages.getMessage("DefaultRemediationContactSupportTitle") + "</a>");
        contactSupportLink.setToolTipText(Messages.getMessage("DefaultRemediationContactSupportTitle"));
        contactSupportLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                contactSupportAction.run();
            }
        });

        // Collapses the loading composite so it takes no layout space while the error card is
        // shown.
        ControlUtils.setControlCollapsed(loadingDetailsComposite, true);
        issueDetailsScrolled.setContent(errorDetailsComposite);
        UIUtils.addScrollPaintListener(issueDetailsScrolled, errorDetailsComposite);
        resetScrollPane.run();
    }

    public LocalViewIssueDetailsImpl getLocalViewIssueDetailsImpl() {
        // Creates a fresh details widget inside the scrolled pane on every call and stores it for
        // `showDetails`.
        localViewIssueDetailsImpl = new LocalViewIssueDetailsImpl(
                issueDetailsScrolled, SWT.NONE);
        return localViewIssueDetailsImpl;
    }
}
