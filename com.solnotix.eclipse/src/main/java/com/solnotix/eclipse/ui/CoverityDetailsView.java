/*
 * Shows one Coverity issue in the details pane, or a centred placeholder message when setModel
 * gets null. For an issue, construct fills a scrolled column with a header (severity icon, title
 * and a dismiss toggle), the description, a location row, then remediation, checker and detection
 * info. The dismiss button and the line link pass the issue captured at build time to the current
 * onIssueDismissed and onReselectIssue callbacks. The button's text and tooltip, and the location
 * icon, follow the issue's dismissed state. TestAccessor exposes widget texts and fires the two
 * controls.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.issues.CoverityIssue;
import com.solnotix.core.models.issues.IssueDetailsInfo;
import com.solnotix.core.models.utils.ViewUtils;
import com.solnotix.core.models.view.CoverityIssueDetailsView;
import com.solnotix.core.utils.MessageUtils;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.html.HtmlUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.text.MessageFormat;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * Details pane of a Coverity issue (sibling of {@link SigmaDetailsViewImpl}): an empty pane when no
 * issue is selected, otherwise title, description, location, remediation, checker and the
 * detection info of the issue.
 */
public class CoverityDetailsView extends IssueDetailsPane implements CoverityIssueDetailsView {
    /**
     * Only set on the null-issue path; TestAccessor reads it, so it stays null while issues are
     * shown.
     */
    private Label emptyDetailsText;
    private Label titleLabel;
    private StyledText descriptionText;
    private Link locationLink;
    private Button dismissButton;

    /**
     * Starts as an EmptyConsumer until setOnIssueDismissed replaces it; the button's listener
     * reads the field at click time.
     */
    private Consumer<CoverityIssue> onIssueDismissed = new EmptyConsumer();
    /**
     * Called when the location link is clicked; starts as an EmptyConsumer.
     */
    private Consumer<CoverityIssue> onReselectIssue = new EmptyConsumer();

    public CoverityDetailsView(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    public void setModel(CoverityIssue issue) {
        // With no issue, the placeholder goes straight onto the pane rather than into a scrolled
        // column.
        if (issue == null) {
            emptyDetailsText = new Label(this, SWT.WRAP);
            // Centred horizontally while grabbing the row's width, so the text sits in the middle
            // of the pane.
            emptyDetailsText.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
            emptyDetailsText.setText(Messages.getMessage("EmptyIssueComponentText"));
            emptyDetailsText.setFont(boldFont);
        } else {
            construct(issue);
        }
        // Both branches add children, so a layout is requested either way.
        requestLayout();
    }

    @Override
    public void setOnIssueDismissed(Consumer<CoverityIssue> callback) {
        this.onIssueDismissed = callback;
    }

    @Override
    public void setOnReselectIssue(Consumer<CoverityIssue> callback) {
        this.onReselectIssue = callback;
    }

    private void construct(CoverityIssue issue) {
        Composite contents = createScrolledContents();

        // Header: severity icon, title and the dismiss button.
        Composite header = createHeader(contents, 3, issue.getImpact());
        // Second of the header's three columns, after the severity icon from createHeader.
        titleLabel = new Label(header, SWT.NONE);
        // Grabs the spare width, which pushes the dismiss button to the right edge.
        titleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        titleLabel.setText(Messages.getMessage("IssueDetailComponentTitleLabelText") + " " + issue.getTypeDisplayText());
        titleLabel.setFont(boldFont);
        dismissButton = new Button(header, SWT.PUSH);
        dismissButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        // A dismissed issue gets the Undismiss text and tooltip; otherwise it gets Dismiss. The
        // same callback handles both.
        dismissButton.setText(Messages.getMessage(issue.isDismissed()
                ? "IssueDetailComponentUndismissButtonText" : "IssueDetailComponentDismissButtonText"));
        dismissButton.setToolTipText(Messages.getMessage(issue.isDismissed()
                ? "IssueDetailComponentUndismissButtonTooltip" : "IssueDetailComponentDismissButtonTooltip"));
        dismissButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The issue is the one captured by this construct call.
                onIssueDismissed.accept(issue);
            }
        });

        // HTML is stripped from the description before display; indent 0 puts it flush with the
        // column, unlike later texts.
        descriptionText = createText(contents, HtmlUtils.stripHtml(issue.getDescription()), 0);
        createSeparator(contents);

        // Location: file name and a link to the line.
        Composite location = new Composite(contents, SWT.NONE);
        // The location row is indented like the other contents and spans three columns: icon, file
        // name, link.
        GridData locationData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        locationData.horizontalIndent = CONTENT_INDENT;
        location.setLayoutData(locationData);
        location.setLayout(new GridLayout(3, false));
        ThemeUtils.setCssClass(location, CSS_CLASS);
        Label locationIcon = new Label(location, SWT.NONE);
        // The icon also depends on the dismissed state.
        locationIcon.setImage(UIUtils.getEventsButtonIcon(issue.isDismissed()));
        Label fileLabel = new Label(location, SWT.NONE);
        fileLabel.setText(MessageUtils.getSASTIssueFileNameText(issue.getMainEventFilePath(), true));
        locationLink = new Link(location, SWT.NONE);
        // The formatted line-number text goes in as the link pattern's second argument, and the
        // first is null.
        locationLink.setText(MessageFormat.format(UIUtils.getLinkPattern(), null,
                MessageFormat.format(Messages.getMessage("IssueDetailComponentIssueLineNumberText"), issue.getIssueLineNumber())));
        locationLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clicking the line link asks, through the callback, for the issue to be selected
                // again.
                onReselectIssue.accept(issue);
            }
        });
        createSeparator(contents);

        createLabel(contents, Messages.getMessage("IssueDetailComponentRemediationLabelText"));
        createText(contents, issue.getIssueDetailsRemediation(), CONTENT_INDENT);
        createLabel(contents, Messages.getMessage("IssueDetailComponentCheckerLabelText"));
        // The checker name comes from the type of the issue's selected occurrence.
        createText(contents, issue.getSelectedOccurrence().getType().getCheckerName(), CONTENT_INDENT);
        createSeparator(contents);

        // Unlike the component pane, this info block carries last-detected time and external id as
        // well.
        new IssueDetailsInfoComponent(contents, SWT.NONE,
                IssueDetailsInfo.Builder.newInstance()
                        .setFirstDetected(ViewUtils.DATETIME_FORMATTER.format(issue.getFirstDetected()))
                        .setLastDetected(ViewUtils.DATETIME_FORMATTER.format(issue.getLastDetected()))
                        .setId(issue.getIssueId()).setExternalId(issue.getExternalId())
                        .setDetectedBy(Messages.getMessage("IssueDetailComponentDetectedByCoverity")).build(),
                getBackground());

        // Runs after all children are added, so the scroll setup sees the filled contents.
        finishScrolledContents(contents);
    }

    /**
     * Headings use a 5 pixel indent, less than CONTENT_INDENT (10), so the texts below sit further
     * in.
     */
    private void createLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        GridData data = new GridData(SWT.LEFT, SWT.FILL, true, false);
        data.horizontalIndent = 5;
        label.setLayoutData(data);
        label.setText(text);
        label.setFont(boldFont);
        ThemeUtils.setCssClass(label, CSS_CLASS);
    }

    private StyledText createText(Composite parent, String text, int indent) {
        // Read-only, wrapping and multi-line, so long text wraps within the pane's width.
        StyledText styledText = new StyledText(parent, SWT.WRAP | SWT.MULTI | SWT.READ_ONLY);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
        data.horizontalIndent = indent;
        styledText.setLayoutData(data);
        styledText.setText(text);
        // A null caret hides the text cursor in this read-only text.
        styledText.setCaret(null);
        ThemeUtils.setCssClass(styledText, CSS_CLASS);
        return styledText;
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Read access to the pane's widgets for tests.
     */
    public class TestAccessor {
        private TestAccessor() {
        }

        /** The empty-pane text, or null when an issue is shown. */
        public String getEmptyDetailsText() {
            return emptyDetailsText == null ? null : emptyDetailsText.getText();
        }

        public String getTitleText() {
            return titleLabel == null ? null : titleLabel.getText();
        }

        public String getDescriptionText() {
            return descriptionText == null ? null : descriptionText.getText();
        }

        public String getDismissButtonText() {
            return dismissButton == null ? null : dismissButton.getText();
        }

        public void invokeDismissButton() {
            // Needs an issue shown; on the placeholder path dismissButton is null.
            dismissButton.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public void invokeLocationLink() {
            // Runs onReselectIssue with the shown issue; needs an issue shown.
            locationLink.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }
    }
}
