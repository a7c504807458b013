/*
 * Shows one selected Sigma issue as a scrollable SWT details pane, or a centred bold message when
 * no issue is selected. setModel is the entry point: a null model builds the empty label, and any
 * other model builds, in order, a header with severity icon, title and dismiss button, then the
 * description, occurrence navigation, location and events links, remediation and checker text, and
 * an info block with dates and identifiers. User actions are not handled here; each listener hands
 * the issue or an occurrence index to a callback field that starts as a no-op and can be replaced
 * through the public setters. The widget fields double as the state read by the TestAccessor inner
 * class, and they stay null for any part that was never built.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.controller.services.analysis.Event;
import com.solnotix.core.models.issues.IssueDetailsInfo;
import com.solnotix.core.models.issues.SigmaIssue;
import com.solnotix.core.models.utils.ViewUtils;
import com.solnotix.core.models.view.SigmaIssueDetailsView;
import com.solnotix.core.utils.MessageUtils;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.core.utils.html.HtmlUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.text.MessageFormat;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * SigmaDetailsViewImpl implements the {@link SigmaIssueDetailsView}. It provides an empty pane if no issue is
 * selected and provides the issue's details otherwise.
 */
public class SigmaDetailsViewImpl extends Composite implements SigmaIssueDetailsView {
    /**
     * The widget fields below are set only by the build methods, so each stays null until setModel
     * builds the part that owns it; the occurrence controls also stay null for issues with fewer
     * than two occurrences.
     */
    private Link lineNumberLink;
    private Label emptyDetailsText;
    private StyledText issueDescription;
    private StyledText checkerText;
    private Button dismissButton;
    private StyledText remediationText;
    private Combo occurrenceDropDown;
    private ToolItem previousOccurrenceButton;
    private ToolItem nextOccurrenceButton;
    private Label openEventsHelpLabel;
    private Label occurrencesHelpLabel;
    private IssueDetailsInfoComponent issueDetailsInfoComponent;
    /**
     * Callbacks start as no-op adapters so a click before any setter is called does nothing
     * instead of failing; listeners read these fields at click time, so a setter called after the
     * pane is built still takes effect.
     */
    private Consumer<Integer> onOccurrenceSelected = new EmptyConsumer();
    private Consumer<SigmaIssue> onIssueDismissed = new EmptyConsumer();
    private Consumer<SigmaIssue> onIssueLocationLinkSelected = new EmptyConsumer();
    private Runnable onContributingDetailsLinkClicked = new EmptyRunnable();

    /**
     * Shared by the empty-pane message, the header title, section headings and the occurrences
     * label.
     */
    private final Font boldFont;

    /**
     * Horizontal indent in pixels for section content, double the 5-pixel indent given to section
     * headings, so content sits to the right of its heading.
     */
    private static final int contentIndent = 10;

    /**
     * Constructs a new instance of a SigmaDetailsViewImpl given its parent and a style value describing its behavior
     * and appearance.
     *
     * @param parent
     *            the parent composite of this object
     * @param style
     *            the style of widget to construct
     */
    public SigmaDetailsViewImpl(Composite parent, int style) {
        super(parent, style);
        // The pane fills its parent's grid cell in both directions and lays its own children out
        // in a single column.
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setLayout(new GridLayout(1, false));

        // The bold font returned here belongs to this composite and is released when the composite
        // is disposed, so widgets using it must not outlive the pane.
        boldFont = UIUtils.getFontWithStyle(this, SWT.BOLD);
        addDisposeListener(e -> boldFont.dispose());
    }

    /**
     * Constructs the empty details pane shown when no issue is selected.
     */
    private void constructEmptyPane() {
        // Wraps so a long message breaks across lines instead of widening the pane.
        emptyDetailsText = new Label(this, SWT.WRAP);
        emptyDetailsText.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
        emptyDetailsText.setText(Messages.getMessage("EmptyIssueComponentText"));
        emptyDetailsText.setFont(boldFont);
    }

    /**
     * Constructs a populated Sigma issue details view.
     *
     * @param issue
     *            the selected issue
     */
    private void construct(SigmaIssue issue) {
        // scrolled composite
        ScrolledComposite issueDetailsScrolled = new ScrolledComposite(this, SWT.V_SCROLL);
        // The scrolled composite takes the whole pane, so only the content scrolls while the pane
        // keeps its size.
        issueDetailsScrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        issueDetailsScrolled.setLayout(new GridLayout(1, false));
        // With both expand flags on, the content is stretched to fill the visible area when it is
        // smaller than the viewport.
        issueDetailsScrolled.setExpandHorizontal(true);
        issueDetailsScrolled.setExpandVertical(true);
        ThemeUtils.setCssClass(issueDetailsScrolled, "products__tab__background");

        // issue details content
        Composite issueDetailsContents = new Composite(issueDetailsScrolled, SWT.NONE);
        issueDetailsContents.setLayout(new GridLayout(1, false));
        issueDetailsContents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ThemeUtils.setCssClass(issueDetailsContents, "products__tab__background");
        // The content composite must be a child of the scrolled composite and be registered with
        // setContent, or nothing is shown inside the scroll area.
        issueDetailsScrolled.setContent(issueDetailsContents);

        // issue details header: contains severity icon, issue title and dismiss
        // button
        Composite detailsAndButtons = new Composite(issueDetailsContents, SWT.NONE);
        // Three columns hold the severity icon, the title label and the button composite, in the
        // order they are created.
        GridLayout gl_detailsAndButtons = new GridLayout(3, false);
        gl_detailsAndButtons.marginHeight = 0;
        detailsAndButtons.setLayout(gl_detailsAndButtons);
        detailsAndButtons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
        ThemeUtils.setCssClass(detailsAndButtons, "products__tab__background");

        createIssueDetailsTitle(detailsAndButtons, issue);

        Composite buttons = new Composite(detailsAndButtons, SWT.NONE);
        buttons.setLayout(new GridLayout(1, true));
        buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));

        // The dismiss button toggles: its text depends on the issue's dismissed state when the
        // pane is built, and a click passes the same issue object to onIssueDismissed.
        dismissButton = new Button(buttons, SWT.NONE);
        dismissButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        setDismissButtonText(dismissButton, issue);

        dismissButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onIssueDismissed.accept(issue);
            }
        });

        Composite descriptionComposite = new Composite(issueDetailsContents, SWT.NONE);
        // Two equal columns, but the description spans both, so it takes the full width.
        GridLayout gl_descriptionComposite = new GridLayout(2, true);
        gl_descriptionComposite.marginHeight = 2;
        descriptionComposite.setLayout(gl_descriptionComposite);
        descriptionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        issueDescription = new StyledText(descriptionComposite, SWT.WRAP);
        GridData gd_issueDescription = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd_issueDescription.horizontalSpan = 2;
        issueDescription.setLayoutData(gd_issueDescription);
        issueDescription.setEditable(false);

        // StyledText shows plain text, so HTML markup is removed from the description before
        // display.
        issueDescription.setText(HtmlUtils.stripHtml(issue.getDescription()));
        // Removing the caret keeps the read-only text from showing a blinking cursor.
        issueDescription.setCaret(null);

        // Section order below sets the visual order: occurrence navigation, file location, events
        // link, then remediation and checker.
        createHorizontalSeparator(issueDetailsContents, 1);
        createOccurrencesComposite(issueDetailsContents, issue);
        addLocationLink(issueDetailsContents, issue);
        addEventsLink(issueDetailsContents, issue);
        createHorizontalSeparator(issueDetailsContents, 1);
        remediationText = createIssueDetailsLabelWithText(issueDetailsContents,
                Messages.getMessage("IssueDetailComponentRemediationLabelText"), issue.getIssueDetailsRemediation());
        // The checker name comes from the selected occurrence's type, so a different occurrence
        // can show a different checker.
        checkerText = createIssueDetailsLabelWithText(issueDetailsContents,
                Messages.getMessage("IssueDetailComponentCheckerLabelText"),
                issue.getSelectedOccurrence().getType().getCheckerName());

        createHorizontalSeparator(issueDetailsContents, 1);

        // Both dates go through the shared ViewUtils formatter, and the component gets this pane's
        // background so it matches the surrounding widgets.
        issueDetailsInfoComponent = new IssueDetailsInfoComponent(issueDetailsContents, SWT.NONE,
                IssueDetailsInfo.Builder.newInstance()
                .setFirstDetected(ViewUtils.DATETIME_FORMATTER.format(issue.getFirstDetected()))
                .setLastDetected(ViewUtils.DATETIME_FORMATTER.format(issue.getLastDetected()))
                .setId(issue.getIssueId()).setExternalId(issue.getExternalId())
                .setDetectedBy(Messages.getMessage("IssueDetailComponentDetectedBySigma")).build(),
                getBackground());

        // color the components
        ThemeUtils.setCssClass(buttons, "products__tab__background");
        ThemeUtils.setCssClass(descriptionComposite, "products__tab__background");

        ThemeUtils.setCssClass(issueDescription, "products__tab__background");
        // Wires repainting of the scrolled area to its content composite; it runs last so that all
        // children already exist.
        UIUtils.addScrollPaintListener(issueDetailsScrolled, issueDetailsContents);
    }

    /**
     * Adds two widgets to the parent, the severity icon and then the bold title, filling the first
     * two columns of the header grid. The title is a fixed message followed by a space and the
     * selected occurrence's type title.
     */
    private void createIssueDetailsTitle(Composite parent, SigmaIssue issue) {
        Label impact = new Label(parent, SWT.NONE);
        impact.setImage(UIUtils.getSeverityIcon(issue.getImpact()));
        ThemeUtils.setCssClass(impact, "products__tab__background");
        StringBuilder title = new StringBuilder();
        title.append(Messages.getMessage("IssueDetailComponentTitleLabelText"));
        title.append(" ");
        title.append(issue.getSelectedOccurrence().getType().getTypeTitle());

        Label issueDetailsTitle = new Label(parent, SWT.NONE);
        issueDetailsTitle.setLayoutData(
                new GridData(SWT.LEFT, SWT.CENTER, true, false));
        issueDetailsTitle.setText(title.toString());
        ThemeUtils.setCssClass(issueDetailsTitle, "products__tab__background");
        issueDetailsTitle.setFont(boldFont);
    }

    /**
     * Adds a bold heading and, under it, a read-only wrapping text holding the given value; the
     * text is returned so the caller can keep it in a field for the TestAccessor.
     */
    private StyledText createIssueDetailsLabelWithText(Composite issueDetails, String label,
            String text) {
        Composite currentComposite = createIssueDetailsLabel(issueDetails, label, 2);
        StyledText currentText = new StyledText(currentComposite, SWT.WRAP | SWT.MULTI);
        currentText.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        currentText.setEditable(false);
        ThemeUtils.setCssClass(currentText, "products__tab__background");
        currentText.setText(text);
        currentText.setCaret(null);
        return currentText;
    }

    /**
     * Creates a bold heading label and a content composite with the given number of columns, both
     * added to the parent in that order, and returns the composite for the caller to fill.
     */
    private Composite createIssueDetailsLabel(Composite issueDetails, String label, int columns) {
        Label currentLabel = new Label(issueDetails, SWT.NONE);
        GridData gd_currentLabel = new GridData(SWT.LEFT, SWT.FILL, true, false);
        gd_currentLabel.horizontalIndent = 5;
        currentLabel.setLayoutData(gd_currentLabel);
        ThemeUtils.setCssClass(currentLabel, "products__tab__background");
        currentLabel.setText(label);
        currentLabel.setFont(boldFont);
        Composite currentComposite = new Composite(issueDetails, SWT.WRAP);
        GridData gd_currentComposite = new GridData(SWT.LEFT, SWT.FILL, true, false);
        gd_currentComposite.horizontalIndent = contentIndent;
        currentComposite.setLayoutData(gd_currentComposite);
        currentComposite.setLayout(new GridLayout(columns, false));
        ThemeUtils.setCssClass(currentComposite, "products__tab__background");

        return currentComposite;
    }

    /**
     * Builds a three-column row of event icon, link and hint icon. A click runs
     * onContributingDetailsLinkClicked, which the caller sets, and passes it no data.
     */
    private void addEventsLink(Composite issueDetailsContents, SigmaIssue issue) {
        Composite eventsLinkComposite = new Composite(issueDetailsContents, SWT.NONE);
        GridData gd_eventsLinkComposite = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd_eventsLinkComposite.horizontalIndent = contentIndent;
        eventsLinkComposite.setLayoutData(gd_eventsLinkComposite);
        eventsLinkComposite.setLayout(new GridLayout(3, false));
        ThemeUtils.setCssClass(eventsLinkComposite, "products__tab__background");

        // The events count is put into the message pattern, so an issue with 4 events gives the
        // pattern with 4 in place of its argument.
        final String eventsLinkText = MessageFormat.format(
                Messages.getMessage("IssueDetailComponentEventsLinkLabel"),
                issue.getEventsList().size());

        // The icon depends on whether the issue is dismissed, so dismissed issues show a different
        // events icon.
        Link eventsLink = createLinkWithIcon(eventsLinkComposite, eventsLinkText,
                UIUtils.getEventIcon(Event.Type.Event, issue.isDismissed()));

        openEventsHelpLabel = UIUtils.createHintIcon(eventsLinkComposite,
                Messages.getMessage("IssuesDetailComponentContributingDetailsHelpLabelTooltip"));
        ThemeUtils.setCssClass(openEventsHelpLabel, "products__tab__background");

        eventsLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                onContributingDetailsLinkClicked.run();
            }
        });
    }

    /**
     * Adds an icon label and then a link to the parent, so they take two neighbouring grid cells;
     * only the link is returned, since only it needs a listener.
     */
    private Link createLinkWithIcon(Composite parent, String linkText, Image icon) {
        Label iconLabel = new Label(parent, SWT.NONE);
        iconLabel.setImage(icon);
        ThemeUtils.setCssClass(iconLabel, "products__tab__background");
        Link currentLink = new Link(parent, SWT.NONE);
        ThemeUtils.setCssClass(currentLink, "products__tab__background");
        currentLink.setText(linkText);

        return currentLink;
    }

    /**
     * Builds the location row: an icon, the main event's file name, and a link that shows the
     * issue's line number.
     */
    private void addLocationLink(Composite issueDetailsContents, SigmaIssue issue) {
        Composite locationLinksComposite = new Composite(issueDetailsContents, SWT.NONE);
        GridData gd_locationLinksComposite = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd_locationLinksComposite.horizontalIndent = contentIndent;
        locationLinksComposite.setLayoutData(gd_locationLinksComposite);
        locationLinksComposite.setLayout(new GridLayout(5, false));
        ThemeUtils.setCssClass(locationLinksComposite, "products__tab__background");

        // location icon
        Label iconLabel = new Label(locationLinksComposite, SWT.NONE);
        ThemeUtils.setCssClass(iconLabel, "products__tab__background");
        iconLabel.setImage(UIUtils.getEventsButtonIcon(issue.isDismissed()));

        Label filePathLabel = new Label(locationLinksComposite, SWT.NONE);
        ThemeUtils.setCssClass(filePathLabel, "products__tab__background");
        // The file name text comes from the main event's file path, not from the selected
        // occurrence.
        filePathLabel.setText(MessageUtils.getSASTIssueFileNameText(issue.getMainEventFilePath(),
                true));

        lineNumberLink = new Link(locationLinksComposite, SWT.NONE);
        ThemeUtils.setCssClass(lineNumberLink, "products__tab__background");

        // The link pattern gets null as its first argument and the formatted line-number text as
        // its second; only the text goes through the inner message format.
        String lineNumberLinkText = MessageFormat.format(
                UIUtils.getLinkPattern(),
                null,
                MessageFormat.format(Messages.getMessage("IssueDetailComponentIssueLineNumberText"),
                        issue.getIssueLineNumber()));

        lineNumberLink.setText(lineNumberLinkText);
        lineNumberLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Passes the issue captured when the pane was built, so the callback gets the same
                // object even if the model changes elsewhere.
                onIssueLocationLinkSelected.accept(issue);
            }
        });
    }

    /**
     * Builds the occurrence navigator only when the issue has at least two occurrences; with zero
     * or one it returns at once and the dropdown and both buttons stay null.
     */
    private void createOccurrencesComposite(Composite parent, final SigmaIssue issue) {
        final int occurrenceCount = issue.getOccurrences().size();
        if (occurrenceCount <= 1) {
            return;
        }

        Composite occurrencesComposite = new Composite(parent, SWT.WRAP);
        GridLayout gl_occurrencesComposite = new GridLayout(5, false);
        gl_occurrencesComposite.marginHeight = 0;
        gl_occurrencesComposite.marginTop = 5;
        occurrencesComposite.setLayout(gl_occurrencesComposite);
        GridData gd_occurrencesComposite = new GridData(SWT.LEFT, SWT.FILL, false, false);
        occurrencesComposite.setLayoutData(gd_occurrencesComposite);
        ThemeUtils.setCssClass(occurrencesComposite, "products__tab__background");

        // the occurrences label
        Label occurrenceLabel = new Label(occurrencesComposite, SWT.NONE);
        occurrenceLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
        ThemeUtils.setCssClass(occurrenceLabel, "products__tab__background");
        occurrenceLabel.setText(MessageFormat.format(
                Messages.getMessage("IssueDetailComponentOccurrencesLabel"),
                occurrenceCount));
        occurrenceLabel.setFont(boldFont);

        // Zero-based index used for the dropdown selection and for enabling the arrow buttons.
        int currentOccurrenceIndex = issue.getSelectedOccurrenceIndex();

        // the previous toggle button
        ToolBar previousOccurrenceBar = new ToolBar(occurrencesComposite, SWT.NONE);
        ThemeUtils.setCssClass(previousOccurrenceBar, "products__tab__background");
        previousOccurrenceButton = new ToolItem(previousOccurrenceBar, SWT.FLAT);
        previousOccurrenceButton.setImage(UIUtils.getPreviousIcon());
        // Disabled on the first occurrence; with 3 occurrences and index 0, previous is off and
        // next is on.
        previousOccurrenceButton.setEnabled(currentOccurrenceIndex > 0);

        // the toggle dropdown
        occurrenceDropDown = new Combo(occurrencesComposite, SWT.READ_ONLY);
        occurrenceDropDown.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

        // Labels are one-based while indexes are zero-based: 3 occurrences give items 1, 2 and 3,
        // and index 1 shows 2.
        String[] items = IntStream.range(1, occurrenceCount + 1).mapToObj(String::valueOf)
                .toArray(String[]::new);
        occurrenceDropDown.setItems(items);
        occurrenceDropDown.select(currentOccurrenceIndex);

        occurrenceDropDown.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Passes the zero-based index of the chosen item. The pane does not rebuild itself
                // here; showing the chosen occurrence is left to the callback.
                onOccurrenceSelected.accept(occurrenceDropDown.getSelectionIndex());
            }
        });

        // the next toggle button
        ToolBar nextOccurrenceBar = new ToolBar(occurrencesComposite, SWT.NONE);
        ThemeUtils.setCssClass(nextOccurrenceBar, "products__tab__background");
        nextOccurrenceButton = new ToolItem(nextOccurrenceBar, SWT.FLAT);
        nextOccurrenceButton.setImage(UIUtils.getNextIcon());
        // Disabled on the last occurrence: with 3 occurrences this is off only at index 2.
        nextOccurrenceButton.setEnabled(currentOccurrenceIndex < occurrenceCount - 1);

        // the occurrences help label
        occurrencesHelpLabel = UIUtils.createHintIcon(occurrencesComposite,
                Messages.getMessage("IssueDetailComponentOccurrencesHelpLabelTooltip"));
        ThemeUtils.setCssClass(occurrencesHelpLabel, "products__tab__background");

        previousOccurrenceButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The step starts from the dropdown's current selection rather than the index
                // saved at build time, so it follows any change the user made in the dropdown.
                int selectedOccurrence = occurrenceDropDown.getSelectionIndex();

                // Guards the lower bound as well, because the enabled state is set only at build
                // time and is not updated when the selection changes.
                if (selectedOccurrence > 0) {
                    onOccurrenceSelected.accept(selectedOccurrence - 1);
                }
            }
        });

        nextOccurrenceButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int selectedOccurrence = occurrenceDropDown.getSelectionIndex();

                // Upper bound check matching the previous button: no index at or past
                // occurrenceCount is ever passed on.
                if (selectedOccurrence < occurrenceCount - 1) {
                    onOccurrenceSelected.accept(selectedOccurrence + 1);
                }
            }
        });
    }

    /**
     * Adds a thin horizontal line that fills the width of the single-column content.
     */
    private void createHorizontalSeparator(Composite parent, int horizontalSpan) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);

        GridData gd_separator = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd_separator.horizontalSpan = 2;
        separator.setLayoutData(gd_separator);
    }

    /**
     * Picks the undismiss text and tooltip for a dismissed issue and the dismiss pair otherwise; a
     * null issue leaves the button unchanged.
     */
    private void setDismissButtonText(Button dismissButton, SigmaIssue issue) {
        if (issue == null) {
            return;
        }

        if (issue.isDismissed()) {
            dismissButton.setText(Messages.getMessage("IssueDetailComponentUndismissButtonText"));
            dismissButton.setToolTipText(Messages
                    .getMessage("IssueDetailComponentUndismissButtonTooltip"));
        } else {
            dismissButton.setText(Messages.getMessage("IssueDetailComponentDismissButtonText"));
            dismissButton.setToolTipText(Messages
                    .getMessage("IssueDetailComponentDismissButtonTooltip"));
        }
    }

    /**
     * Builds the pane for the given model and then asks for a layout, because children are added
     * after the pane was shown and would otherwise not be sized or placed.
     */
    @Override
    public void setModel(SigmaIssue model) {
        if (model == null) {
            constructEmptyPane();
        } else {
            construct(model);
        }

        requestLayout();
    }

    /**
     * Allows the setting of a callback that is run when an occurrence is selected.
     *
     * @param callback
     *            the function that will be run
     */
    public void setOnOccurrenceSelected(Consumer<Integer> callback) {
        // Receives a zero-based occurrence index from the dropdown and from both arrow buttons.
        onOccurrenceSelected = callback;
    }

    /**
     * Allows the setting of a callback that is run when the dismiss button is clicked.
     *
     * @param callback
     *            the function that will be run
     */
    public void setOnIssueDismissed(Consumer<SigmaIssue> callback) {
        onIssueDismissed = callback;
    }

    /**
     * Allows the setting of a callback that is run when the issue location link is clicked.
     *
     * @param consumer
     *            the function that will be run
     */
    public void setOnReselectIssue(Consumer<SigmaIssue> consumer) {
        // Fires when the line-number link in the location row is clicked, receiving the displayed
        // issue.
        onIssueLocationLinkSelected = consumer;
    }

    /**
     * Only has an effect after setModel has been called with a non-null issue, since the info
     * component is created only then; before that the callback is dropped without notice.
     */
    public void setOnInstalledVersionTextClicked(Runnable callback) {
        if (issueDetailsInfoComponent == null) {
            return;
        }

        issueDetailsInfoComponent.setOnInstalledVersionClicked(callback);
    }

    /**
     * Stored in a field and read at click time, so it can be set before or after the pane is
     * built.
     */
    public void setOnContributingDetailsLinkClicked(Runnable onContributingDetailsLinkClicked) {
        this.onContributingDetailsLinkClicked = onContributingDetailsLinkClicked;
    }

    /**
     * Provides a class that allows tests to access the pane's public API and internal objects.
     *
     * @return An instance of {@link TestAccessor}
     */
    public TestAccessor getTestAccessor() {
        // Each call returns a new accessor, but every accessor reads the live fields of this pane,
        // so values reflect the current widgets.
        return new TestAccessor();
    }

    /**
     * TestAccessor allows tests to access information within a {@link SigmaDetailsViewImpl}.
     */
    public class TestAccessor {
        public String getLineNumberLinkText() {
            // Requires a non-null model to have been set; otherwise lineNumberLink is null.
            return SigmaDetailsViewImpl.this.lineNumberLink.getText();
        }

        public void invokeLineNumberLink() {
            // Sends a selection event straight to the link's listeners, running
            // onIssueLocationLinkSelected as a real click would.
            SigmaDetailsViewImpl.this.lineNumberLink.notifyListeners(SWT.Selection,
                    new org.eclipse.swt.widgets.Event());
        }

        /**
         * @return The text within the empty issue message. If {@link SigmaIssue} == null, returns empty issue message;
         *         otherwise, returns null.
         */
        public String getEmptyDetailsText() {
            // Non-null only after setModel was called with null, since only the empty pane creates
            // this label.
            return SigmaDetailsViewImpl.this.emptyDetailsText == null ? null : SigmaDetailsViewImpl.this.emptyDetailsText
                    .getText();
        }

        /**
         * @return The text within the issue details description. If {@link SigmaIssue} == null, returns null; otherwise,
         *         returns issue details text.
         */
        public String getIssueDetailsText() {
            // Returns the description after HTML stripping, not the raw issue description.
            return SigmaDetailsViewImpl.this.issueDescription == null ? null
                    : SigmaDetailsViewImpl.this.issueDescription.getText();
        }

        /**
         * @return The text within the dismiss button. If {@link SigmaIssue} == null, returns null; otherwise, returns
         *         dismiss button text.
         */
        public String getDismissButtonText() {
            return SigmaDetailsViewImpl.this.dismissButton == null ? null
                    : SigmaDetailsViewImpl.this.dismissButton.getText();
        }

        public Label getOpenEventsHelpLabel() {
            // Null unless a non-null model was set, since the hint is made only with the events
            // link.
            return openEventsHelpLabel;
        }

        public Label getOccurrencesHelpLabel() {
            // Null unless the issue had at least two occurrences.
            return occurrencesHelpLabel;
        }

        public String getDismissButtonToolTipText() {
            return SigmaDetailsViewImpl.this.dismissButton == null ? null
                    : SigmaDetailsViewImpl.this.dismissButton.getToolTipText();
        }

        public void invokeDismissButton() {
            // Requires a built issue pane; it runs onIssueDismissed with the displayed issue.
            SigmaDetailsViewImpl.this.dismissButton.notifyListeners(SWT.Selection,
                    new org.eclipse.swt.widgets.Event());
        }

        public String getRemediationText() {
            return SigmaDetailsViewImpl.this.remediationText == null ? null
                    : SigmaDetailsViewImpl.this.remediationText.getText();
        }

        public IssueDetailsInfoComponent getIssueDetailsInfoComponent() {
            return SigmaDetailsViewImpl.this.issueDetailsInfoComponent;
        }

        public boolean isOccurrenceDropdownInstantiated() {
            // Lets tests check whether the occurrence navigator was built, which happens only for
            // two or more occurrences.
            if (occurrenceDropDown != null) {
                return true;
            }
            return false;
        }

        public int getOccurrenceDropdownSelectionIndex() {
            // Requires the dropdown to exist, so only call this after
            // isOccurrenceDropdownInstantiated returns true.
            return occurrenceDropDown.getSelectionIndex();
        }

        public void setOccurrenceDropdownSelectionIndex(int index) {
            // Selecting the item alone does not fire listeners, so a selection event is sent
            // afterwards to run onOccurrenceSelected with the new index.
            occurrenceDropDown.select(index);
            occurrenceDropDown.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public ToolItem getPreviousOccurrenceButton() {
            return previousOccurrenceButton;
        }

        public void invokePreviousOccurrenceButton() {
            // Runs the button's listener, which steps back from the dropdown's current selection
            // and does nothing at index 0.
            previousOccurrenceButton.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public ToolItem getNextOccurrenceButton() {
            return nextOccurrenceButton;
        }

        public void invokeNextOccurrenceButton() {
            // Runs the button's listener, which steps forward and does nothing on the last
            // occurrence.
            nextOccurrenceButton.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public String getCheckerText() {
            // Returns the selected occurrence's checker name, or null when no issue pane was
            // built.
            return checkerText == null ? null : checkerText.getText();
        }
    }
}
