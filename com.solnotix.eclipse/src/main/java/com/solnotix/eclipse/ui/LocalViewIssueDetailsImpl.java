/*
 * Builds an SWT panel that shows one issue's details. The panel holds a header with the title and
 * a server link, then common fields, related entries with an overflow popup, string fields and
 * data groups, the selected occurrence with navigation, and an upgrade recommendation with
 * severity counts. Each building setter appends new widgets to headerComposite or bodyComposite,
 * so the panel's vertical order is the order in which a caller invokes them. Occurrence state is
 * split across two calls: updateOccurrenceSectionHeader stores the header text, navigation flag
 * and count, and createOccurrencesComposite reads them later when updateSelectedOccurrenceInfo
 * builds the section. Click handlers live in fields and are read at click time, so actions
 * registered after the widgets exist still take effect.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.controller.services.analysis.Severity;
import com.solnotix.controller.v1.services.issues.Relationship;
import com.solnotix.core.issues.models.RemoteIssueDetails;
import com.solnotix.core.issues.views.RemoteDetailsView;
import com.solnotix.core.models.issues.CodeOccurrence;
import com.solnotix.core.models.issues.EventIcon;
import com.solnotix.core.models.issues.EventRemediation;
import com.solnotix.core.models.issues.IssueImpact;
import com.solnotix.core.models.issues.OccurrenceDetails;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.TextUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Details view used to display the details of an issue.
 */
public class LocalViewIssueDetailsImpl extends Composite implements RemoteDetailsView {

    /**
     * Exposes the enclosing panel's widgets, handler fields and stored state for tests. As a
     * non-static inner class it reads the live fields of the instance that created it. Widget
     * getters therefore return null, and the text getters throw NullPointerException, until the
     * setter that builds the matching widget has run.
     */
    public class TestAccessor {

        public Font getBoldFont() {
            return boldFont;
        }

        public Label getIssueDetailsTitle() {
            return issueDetailsTitle;
        }

        public String getServerUrl() { return serverUrl; }

        public Composite getHeaderComposite() {
            return headerComposite;
        }

        public Composite getBodyComposite() {
            return bodyComposite;
        }

        public Composite getCommonFieldsComposite() {
            return commonFields;
        }

        public Composite getCommonFieldsRightComposite() {
            return commonFieldsRight;
        }

        public Composite getCommonFieldsLeftComposite() {
            return commonFieldsLeft;
        }

        /**
         * Reads the label built by createRightRow, which shows severity.toString().
         */
        public String getSeverity() {
            return severityValue.getText();
        }

        public String getDetectedBy() {
            return detectedByValue.getText();
        }

        public String getScanDate() {
            return scanDateValue.getText();
        }

        public String getIssueId() {
            return issueIdValue.getText();
        }

        public String getRecommendationHeaderLabel() {
            return recommendationHeaderLabel.getText();
        }

        public String getHintIconLabel() {
            return hintIconLabel.getToolTipText();
        }

        public String getVersionLabel() {
            return versionLabel.getText();
        }

        public Composite getSeverityComposite() {
            return severityComposite;
        }

        public String getVulnerabilityCountsLabel() {
            return vulnerabilityCountsLabel.getText();
        }

        public Combo getOccurrenceDropDown() {
            return occurrenceDropDown;
        }

        public String getOccurrenceLabel() {
            return occurrenceLabel.getText();
        }

        /**
         * Image chosen by ImageUtils.getImageForEventIcon for the most recently built occurrence
         * section.
         */
        public Image getEventIcon() {
            return eventIconLabel.getImage();
        }

        /**
         * Stays null, or keeps an earlier section's link, when the latest occurrence had no local
         * file, because the field is only assigned in that branch.
         */
        public Link getLineNumberLink() {
            return lineNumberLink;
        }

        public String getFilePathLabel() {
            return filePathLabel.getText();
        }
        public ToolBar getPreviousOccurrenceBar() {
            return previousOccurrenceBar;
        }

        public ToolBar getNextOccurrenceBar() {
            return nextOccurrenceBar;
        }

        /**
         * These two values come from updateOccurrenceSectionHeader, not from the widgets.
         */
        public boolean isShowNavigationButtons() {
            return showNavigationButtons;
        }

        public int getNumberOfOccurrences() {
            return numberOfOccurrences;
        }

        public Composite getStringFieldsComposite() {
            return stringFieldsComposite;
        }

        public Runnable getOnLineLinkClicked() {
            return onLineLinkClicked;
        }

        public Runnable getOnOpenLinkClicked() {
            return onOpenLinkClicked;
        }

        public Consumer<Integer> getOnOccurrenceSelected() {
            return onOccurrenceSelected;
        }
    }
    /**
     * Bold variant of the panel's default font, shared by every heading label; it is disposed
     * together with this composite.
     */
    private final Font boldFont;
    //UI fields
    private Label issueDetailsTitle;
    private Composite headerComposite;
    private Composite bodyComposite;
    private Composite commonFields;
    private Composite commonFieldsRight;
    private Composite commonFieldsLeft;
    private Combo occurrenceDropDown;
    private Label occurrenceLabel;
    private ToolBar previousOccurrenceBar;
    private ToolBar nextOccurrenceBar;
    /**
     * Header text for the occurrence label, set by updateOccurrenceSectionHeader; it stays null
     * until then, and Label.setText rejects null.
     */
    private String occurrenceHeaderText;
    private Label eventIconLabel;
    private Label filePathLabel;
    private Link lineNumberLink;
	/**
	 * Set by updateOccurrenceSectionHeader and read by createOccurrencesComposite to decide
	 * whether the previous/next bars and the drop-down are built.
	 */
	private boolean showNavigationButtons;
    /**
     * Occurrence count from updateOccurrenceSectionHeader; it sizes the drop-down items and bounds
     * the next button, so it must be set before updateSelectedOccurrenceInfo runs.
     */
    private int numberOfOccurrences;
    private Composite stringFieldsComposite;
    private Label severityValue;
    private Label detectedByValue;
    private Label scanDateValue;
    private Label issueIdValue;
    private Label recommendationHeaderLabel;
    private Label hintIconLabel;
    private Label versionLabel;
    /**
     * Issue URL passed to setHeader; an empty string suppresses the view-on-server link and its
     * icon.
     */
    private String serverUrl;

    private Composite severityComposite;
    private StyledText vulnerabilityCountsLabel;

    // Events
    private Runnable onLineLinkClicked = new EmptyRunnable();
    /**
     * The handler fields start as EmptyRunnable/EmptyConsumer instances, so they are never null.
     * Widget listeners call through the field at click time, so replacing a handler later also
     * affects widgets that were already built.
     */
    private Runnable onOpenLinkClicked = new EmptyRunnable();
    private Consumer<Integer> onOccurrenceSelected = new EmptyConsumer();
    private Consumer<String> onGroupStringFieldClicked = new EmptyConsumer();

    //cweIds pop up
    private Shell popupShell;
    /**
     * Display-wide MouseMove filter that hides the overflow popup. It is installed with the first
     * popup, and removed and reset to null when that popup is disposed, so at most one is
     * registered at a time.
     */
    private Listener globalMouseMoveListener;
    /**
     * Width limit passed with a GC to TextUtils.rightTruncateString in createLeftRow; the full
     * issue id stays in the tooltip.
     */
    private int LABEL_MAX_WIDTH = 125 ;

    /**
     * Sets a one-column grid that fills the parent, derives the bold font and creates the empty
     * header and body containers; content arrives only through the later setters.
     */
    public LocalViewIssueDetailsImpl(Composite parent, int style) {
        super(parent, style);
        setLayout(new GridLayout(1, false));
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ThemeUtils.setCssClass(this, "preferences__background");

        // Only the first FontData entry is used: its name and height are kept and its style is
        // replaced with SWT.BOLD.
        FontData fontData = getFont().getFontData()[0];
        boldFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        // SWT fonts hold native resources that the garbage collector does not free, so the font is
        // disposed when this composite is.
        addDisposeListener(e -> boldFont.dispose());

        construct();
    }

    /**
     * Creates the two stacked containers that every setter writes into: headerComposite takes the
     * title row and server link, and bodyComposite takes everything else. Both use zero margins
     * and spacing so child rows control their own gaps; only the body grabs extra vertical space.
     */
    private void construct() {
        Composite issueDetailsContents = new Composite(this, SWT.None);
        issueDetailsContents.setLayout(new GridLayout(1, false));
        issueDetailsContents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        headerComposite = new Composite(issueDetailsContents, SWT.None);
        GridLayout headerCompositeLayout = new GridLayout(1, false);
        headerCompositeLayout.marginHeight = 0;
        headerCompositeLayout.marginWidth = 0;
        headerCompositeLayout.horizontalSpacing = 0;
        headerCompositeLayout.verticalSpacing = 0;
        headerComposite.setLayout(headerCompositeLayout);
        headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        bodyComposite = new Composite(issueDetailsContents, SWT.None);
        GridLayout bodyCompositeLayout = new GridLayout(1, false);
        bodyCompositeLayout.marginHeight = 0;
        bodyCompositeLayout.marginWidth = 0;
        bodyCompositeLayout.horizontalSpacing = 0;
        bodyCompositeLayout.verticalSpacing = 0;
        bodyComposite.setLayout(bodyCompositeLayout);
        bodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ThemeUtils.setCssClass(bodyComposite, "preferences__background");
    }

    public void hideOccurrencesPanel() {
        //No-op
    }

    /**
     * The given consumer is discarded; group links use the handler from
     * setGroupStringFieldLinkAction instead.
     */
    public void setStringFieldLinkAction(Consumer<String> onStringFieldLinkClicked) {
        //No-op
    }


    /**
     * Replaces the handler that createHyperlink's links call with their URL. Links read the field
     * when clicked, so this may be called before or after setStringFields.
     */
    public void setGroupStringFieldLinkAction(Consumer<String> onGroupStringFieldClicked) {
        this.onGroupStringFieldClicked = onGroupStringFieldClicked;
    }

    public void setUpgradeGuidanceVisibilities(boolean showParentPanel, boolean showShortTerm, boolean showLongTerm) {
        //No-op
    }


    /**
     * Builds the header inside the block passed to Fluent's then rather than directly. It appends
     * two rows to headerComposite: the severity icon with the bold title, then the server link
     * row. A null severity fails at severity.name().
     */
    public void setHeader(IssueImpact severity, String title, String viewInServerButtonText, String issueUrl, Runnable viewOnServer) {
        Fluent.beginOnMainThread().then(() -> {
            Composite issueLabelComposite = new Composite(headerComposite, SWT.None);
            RowLayout issueLabelRowLayout = new RowLayout(SWT.HORIZONTAL);
            issueLabelRowLayout.center = true;
            issueLabelComposite.setLayout(issueLabelRowLayout);

            Label severityLabel = new Label(issueLabelComposite, SWT.NONE);
            // The severity icon is looked up by the enum constant's name.
            severityLabel.setImage(UIUtils.getSeverityIcon(severity.name()));

            issueDetailsTitle = new Label(issueLabelComposite, SWT.NONE);
            issueDetailsTitle.setFont(boldFont);
            // The title goes through a StringBuilder unchanged; a null title shows as the text
            // "null", because append writes that for null.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(title);
            issueDetailsTitle.setText(stringBuilder.toString());

            //viewOnServer
            Composite viewOnServerComposite = new Composite(headerComposite, SWT.None);
            viewOnServerComposite.setLayout(new RowLayout());
            // serverUrl is stored even when it is empty, so the test accessor reports exactly what
            // was passed.
            serverUrl = issueUrl;
            // Because the literal is compared first, a null issueUrl does not throw: it still
            // shows the link, with a null tooltip.
            if (!"".equals(serverUrl)) {
                Link viewOnServerLink = new Link(viewOnServerComposite, SWT.NONE);
                // Wrapping the caption in <a> tags makes the whole text one clickable Link anchor.
                viewOnServerLink.setText(new StringBuilder("<a>").append(viewInServerButtonText).append("</a>").toString());
                viewOnServerLink.setToolTipText(serverUrl);
                viewOnServerLink.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent event) {
                        viewOnServer.run();
                    }
                });

                // The icon is a plain Label, so it gets a mouseUp listener that runs the same
                // viewOnServer action as the link.
                Label viewOnServerLinkIcon = new Label(viewOnServerComposite, SWT.NONE);
                ThemeUtils.setCssClass(viewOnServerLinkIcon, "preferences__background");
                viewOnServerLinkIcon.setImage(ImageUtils.getImage(ImageKey.EXTERNAL_LINK_ICON));
                viewOnServerLinkIcon.setToolTipText(issueUrl);
                viewOnServerLinkIcon.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseUp(MouseEvent e) {
                        viewOnServer.run();
                    }
                });
            }
            // Widgets are added after the header was first laid out, so a new layout is requested
            // to make them appear.
            requestLayout();
        });
    }

    /**
     * The model is ignored; all content arrives through the individual setters.
     */
    @Override
    public void setModel(RemoteIssueDetails model) {}

    /**
     * Adds the flat string fields first. Then, when additionalGroups is non-empty, it adds one
     * container holding every group. Groups are split by isCanCollapse, and all non-collapsible
     * ones are drawn before the collapsible ones whatever their order in the list; for example, [A
     * collapsible, B fixed] renders B then A. A null fields collection throws in addStringFields.
     */
    public void setStringFields(Collection<RemoteIssueDetails.StringDetail> fields, List<RemoteIssueDetails.DataGroup> additionalGroups) {
        addStringFields(fields);
        if (additionalGroups != null && !additionalGroups.isEmpty()) {
            Composite additionalGroupsComposite = UIUtils.createCompositeWithColumnsAndTopMargin(bodyComposite, 1, 10);
            // A FormToolkit is created for each call that has groups; the group builders share it
            // to make the expandable sections.
            FormToolkit toolkit = new FormToolkit(getDisplay());
            List<RemoteIssueDetails.DataGroup> collapsibleDataGroups = new ArrayList<>();
            List<RemoteIssueDetails.DataGroup> nonCollapsibleDataGroups = new ArrayList<>();
            for (RemoteIssueDetails.DataGroup dg : additionalGroups) {
                if (dg.isCanCollapse()) {
                    collapsibleDataGroups.add(dg);
                }else {
                    nonCollapsibleDataGroups.add(dg);
                }
            }
            createNonCollapsibleDataGroup(nonCollapsibleDataGroups, additionalGroupsComposite, toolkit);
            createCollapsibleDataGroup(collapsibleDataGroups, additionalGroupsComposite, toolkit);
        }
    }

    /**
     * Builds one ExpandableComposite per group, each starting collapsed and followed by a blank
     * spacer label. Children are recursed onto the same parent, so nested groups appear as a flat
     * sequence after their parent. Children are drawn collapsible regardless of their own
     * isCanCollapse flag, because the recursion does not check it.
     */
    private void createCollapsibleDataGroup(List<RemoteIssueDetails.DataGroup> dataGroups, Composite parent, FormToolkit toolkit) {
        if (dataGroups == null || dataGroups.isEmpty()) {
            return;
        }

        for (RemoteIssueDetails.DataGroup dataGroup : dataGroups) {
            ExpandableComposite expandableComposite = toolkit.createExpandableComposite(parent, ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT);
            expandableComposite.setText(dataGroup.getDisplayName());
            expandableComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

            // The client composite has to be a child of the ExpandableComposite itself;
            // setClient then places it in the expandable area.
            Composite childGroupsComposite = UIUtils.createCompositeWithColumnsAndMarginWidth(expandableComposite, 1, 10);
            expandableComposite.setClient(childGroupsComposite);
            populateStringDetails(childGroupsComposite, dataGroup.getDetails(), toolkit);
            // Groups open collapsed; the twistie expands them.
            expandableComposite.setExpanded(false);

            // An empty wrapped label acts as a vertical gap between consecutive groups.
            Label emptyLabel = new Label(parent, SWT.WRAP);
            emptyLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

            if (!dataGroup.getChildren().isEmpty()) {
                createCollapsibleDataGroup(dataGroup.getChildren(), parent, toolkit);
            }
        }
    }

    /**
     * Follows the same depth-first walk as createCollapsibleDataGroup, but each group gets a bold
     * heading label and an always-visible detail container. Child groups follow their parent in
     * the same composite and stay non-collapsible regardless of their own flag.
     */
    private void createNonCollapsibleDataGroup(List<RemoteIssueDetails.DataGroup> dataGroups, Composite parent, FormToolkit toolkit) {
        if (dataGroups == null || dataGroups.isEmpty()) {
            return;
        }

        for (RemoteIssueDetails.DataGroup dataGroup : dataGroups) {
            Label topLabel = new Label(parent, SWT.WRAP);
            topLabel.setText(dataGroup.getDisplayName());
            topLabel.setFont(boldFont);

            Composite childGroupsComposite = UIUtils.createCompositeWithColumnsAndMarginWidth(parent, 1, 10);

            populateStringDetails(childGroupsComposite, dataGroup.getDetails(), toolkit);

            Label emptyLabel = new Label(parent, SWT.WRAP);
            emptyLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

            if (!dataGroup.getChildren().isEmpty()) {
                createNonCollapsibleDataGroup(dataGroup.getChildren(), parent, toolkit);
            }
        }
    }


    /**
     * Each detail gets its own one-column container: a bold label when the label is non-empty,
     * then a link when a URL is present or read-only text otherwise. The details list must be
     * non-null, and a detail without a URL needs a non-null value, because StyledText.setText
     * rejects null.
     */
    private void populateStringDetails(Composite parent, List<RemoteIssueDetails.StringDetail> details, FormToolkit toolkit) {
        for (RemoteIssueDetails.StringDetail detail : details) {
            Composite childComposite = UIUtils.createCompositeWithColumnsAndMarginWidth(parent, 1, 10);
            if (detail.getLabel() != null && !detail.getLabel().isEmpty()) {
                Label label = new Label(childComposite, SWT.WRAP);
                label.setText(detail.getLabel());
                label.setFont(boldFont);
            }

            if (detail.getUrl() != null && !detail.getUrl().isEmpty()) {
               createHyperlink(childComposite, detail);
            } else {

                createStyledText(childComposite, detail.getValue());
            }
        }
    }

    /**
     * Shows the value as link text with the URL as tooltip; clicking passes the URL, not the
     * value, to onGroupStringFieldClicked. The trailing external-link icon has no listener, so it
     * does not respond to clicks.
     */
    private void createHyperlink(Composite parent, RemoteIssueDetails.StringDetail detail) {
        Composite linkComposite = new Composite(parent, SWT.NONE);
        linkComposite.setLayout(new RowLayout());

        Link link = new Link(linkComposite, SWT.NONE);
        link.setText(new StringBuilder("<a>").append(detail.getValue()).append("</a>").toString());
        link.setToolTipText(detail.getUrl());
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                onGroupStringFieldClicked.accept(detail.getUrl());
            }
        });

        Label linkIcon = new Label(linkComposite, SWT.NONE);
        ThemeUtils.setCssClass(linkIcon, "preferences__background");
        linkIcon.setImage(ImageUtils.getImage(ImageKey.EXTERNAL_LINK_ICON));
    }

    private void createStyledText(Composite parent, String value) {
        // A READ_ONLY StyledText instead of a Label lets the user select and copy the value while
        // long text wraps; the background is copied from this panel so the value blends in.
        StyledText valueText = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // A 15-pixel indent sets values off from their bold labels.
        gridData.horizontalIndent = 15;
        valueText.setLayoutData(gridData);
        valueText.setText(value);
        valueText.setBackground(getBackground());
    }

    /**
     * Builds a two-column block in the body. commonFieldsRight is created first, so it fills the
     * first grid column with severity and detected-by; commonFieldsLeft fills the second with scan
     * date and issue id.
     */
    public void setCommonFields(IssueImpact severity, String detectedBy, List<Relationship> relationships, String scanDate, String issueId, Consumer<Integer> relatedToAction, Runnable issueIdCopyAction) {
        commonFields = UIUtils.createMarginLessCompositeWithColumns(bodyComposite, 2);
        commonFieldsRight = UIUtils.createMarginLessCompositeWithColumns(commonFields, 1);
        commonFieldsLeft = UIUtils.createMarginLessCompositeWithColumns(commonFields, 1);
        createRightRow(severity, detectedBy, relationships, relatedToAction, commonFieldsRight);
        createLeftRow(scanDate, issueId, issueIdCopyAction, commonFieldsLeft);
    }

    /**
     * Fills two label/value rows in the given column, then adds the related-entries row. The
     * relationships list must be non-null; with an empty list the row composite is still created
     * but left empty. The indexes handed to relatedToAction are positions in relationships, for
     * both the inline links and the popup links.
     */
    public void createRightRow(IssueImpact severity, String detectedBy, List<Relationship> relationships, Consumer<Integer> relatedToAction, Composite commonFieldsRight) {
        Composite rightCompositeFirstRow = UIUtils.getCompositeWithMarginLessRowLayout(commonFieldsRight);
        Label severityLabel = new Label(rightCompositeFirstRow, SWT.NONE);
        severityLabel.setText(Messages.getMessage("RemoteIssueDetailsSeverity"));
        severityLabel.setFont(boldFont);
        severityValue = new Label(rightCompositeFirstRow, SWT.NONE);
        // Shown with toString(); the test accessor reads back this same text.
        severityValue.setText(severity.toString());

        Composite rightCompositeSecondRow = UIUtils.getCompositeWithMarginLessRowLayout(commonFieldsRight);
        Label detectedByLabel = new Label(rightCompositeSecondRow, SWT.NONE);
        detectedByLabel.setText(Messages.getMessage("RemoteIssueDetailsDetectedBy"));
        detectedByLabel.setFont(boldFont);
        detectedByValue = new Label(rightCompositeSecondRow, SWT.NONE);
        detectedByValue.setText(detectedBy);

        // This row is parented to bodyComposite, not commonFieldsRight, so it spans the body below
        // the two-column block.
        Composite rightCompositeThirdRow = UIUtils.getCompositeWithMarginLessRowLayout(bodyComposite);
        if(relationships.size()>0) {
            Label relatedToLabel = new Label(rightCompositeThirdRow, SWT.NONE);
            relatedToLabel.setText(Messages.getMessage("RemoteIssueDetailsRelatedTo"));
            relatedToLabel.setFont(boldFont);

            // At most two related entries are shown inline and the rest go behind a "+ N more"
            // label. With 5 entries, indexes 0 and 1 are inline and the label reads "+ 3 more".
            final int maxVisibleCWEs = 2 ;

            // Display logic
            int displayCount = Math.min(relationships.size(), maxVisibleCWEs);
            for (int i = 0; i < displayCount; i++){
                final Relationship rel = relationships.get(i);
                Link cweExternalLink = new Link(rightCompositeThirdRow, SWT.NONE);
                cweExternalLink.setText(new StringBuilder("<a>").append(rel.getDescription()).append("</a>").toString());
                cweExternalLink.setToolTipText(rel.getDescription());
                // Copies the loop index because the anonymous listener needs an effectively final
                // value.
                int finalLinkIndex = i;
                cweExternalLink.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent event) {
                        relatedToAction.accept(finalLinkIndex);
                    }
                });
            }

            if (relationships.size() > maxVisibleCWEs) {
                int hiddenCount = relationships.size() - maxVisibleCWEs;


                Label moreLabel = new Label(rightCompositeThirdRow, SWT.NONE);
                moreLabel.setText("+ " + hiddenCount + " more");


                // The hand cursor on the label signals that hovering it reveals the remaining
                // entries.
                moreLabel.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
                moreLabel.addMouseTrackListener(new MouseTrackAdapter() {
                    @Override
                    public void mouseEnter(MouseEvent e) {
                        // The popup is built lazily on the first hover and reused while it is not
                        // disposed. After focusLost disposes it, the next hover rebuilds it from
                        // the same list.
                        if (popupShell == null || popupShell.isDisposed()) {
                            Shell parentShell = moreLabel.getShell();
                            // NO_FOCUS, ON_TOP and TOOL make the popup a floating list that stays
                            // above its parent without taking focus when it is shown.
                            popupShell = new Shell(parentShell, SWT.NO_FOCUS | SWT.ON_TOP | SWT.TOOL);
                            popupShell.setLayout(new GridLayout(1, false));

                            // Popup links start at maxVisibleCWEs, so each one passes its true
                            // list index; with 5 entries they pass 2, 3 and 4. Clicking one runs
                            // the action and hides the popup without disposing it.
                            for (int j = maxVisibleCWEs; j < relationships.size(); j++) {
                                Relationship rel = relationships.get(j);
                                Link cweLink = new Link(popupShell, SWT.NONE);
                                cweLink.setText("<a>" + rel.getDescription() + "</a>");
                                cweLink.setToolTipText(rel.getDescription());
                                int finalLinkIndex = j;
                                cweLink.addSelectionListener(new SelectionAdapter() {
                                    @Override
                                    public void widgetSelected(SelectionEvent event) {
                                        relatedToAction.accept(finalLinkIndex);
                                        popupShell.setVisible(false);
                                    }
                                });
                            }
                            // pack sizes the shell to fit its links; that size is read below for
                            // placement.
                            popupShell.pack();

                            // Only one filter is installed. It stays while the popup lives, and it
                            // uses the moreLabel captured from the hover that created it.
                            if(globalMouseMoveListener == null) {
                                globalMouseMoveListener = event -> {

                                    // The filter sees every mouse move on the display and hides
                                    // the popup once the pointer is outside both the popup and the
                                    // label. Moving from the label into the popup therefore keeps
                                    // it open.
                                    if (popupShell != null && !popupShell.isDisposed() && popupShell.isVisible()) {
                                        Point mouse = getDisplay().getCursorLocation();

                                        // Get the popup bounds
                                        Rectangle popupBounds = popupShell.getBounds();

                                        // Get the label bounds in display coordinates.
                                        Rectangle labelBounds = moreLabel.getBounds();
                                        // getBounds is relative to the parent, so the origin is
                                        // replaced with display coordinates to match
                                        // getCursorLocation and the popup's bounds.
                                        Point labelLoc = moreLabel.toDisplay(0, 0);
                                        labelBounds.x = labelLoc.x;
                                        labelBounds.y = labelLoc.y;

                                        boolean inPopup = popupBounds.contains(mouse);
                                        boolean inLabel = labelBounds.contains(mouse);


                                        if (!inPopup && !inLabel) {
                                            popupShell.setVisible(false);
                                        }
                                    }
                                };

                                getDisplay().addFilter(SWT.MouseMove, globalMouseMoveListener);


                                // Removes the filter when the popup is disposed so the display
                                // stops calling it; the display checks skip the removal once the
                                // display itself is gone.
                                popupShell.addDisposeListener(disposeEvent -> {
                                    if (getDisplay() != null && !getDisplay().isDisposed()) {
                                        getDisplay().removeFilter(SWT.MouseMove, globalMouseMoveListener);
                                        globalMouseMoveListener = null;
                                    }
                                });
                            }
                        }
                        // The anchor point is one pixel in from the label's bottom-left corner, in
                        // display coordinates.
                        Point labelLocation = moreLabel.toDisplay(1, moreLabel.getSize().y);
                        Shell parentShell = moreLabel.getShell();
                        Rectangle shellBounds = parentShell.getBounds();
                        Point popupSize = popupShell.getSize();

                        // Measures the space left between the popup's bottom and the parent
                        // shell's bottom if the popup is shown below. Example: a shell at y 100
                        // with height 600 ends at 700; a label bottom at 650 and a popup height of
                        // 80 give 700 - 730 = -30, so the popup is placed with its bottom at the
                        // label's top instead.
                        int spaceBelow = (shellBounds.y + shellBounds.height) - (labelLocation.y + popupSize.y);

                        if (spaceBelow >= 0) {
                            popupShell.setLocation(labelLocation);
                        } else {
                            // Not enough space below, position above the label
                            Point aboveLocation = moreLabel.toDisplay(1, -popupSize.y);
                            popupShell.setLocation(aboveLocation);
                        }
                        popupShell.setVisible(true);
                    }
                    // Leaving the label hides the popup unless the pointer moved into it; later
                    // exits from the popup are caught by the display filter.
                    @Override
                    public void mouseExit(MouseEvent e) {

                        if (popupShell != null && !popupShell.isDisposed()) {
                            Point mouse = popupShell.getDisplay().getCursorLocation();

                            Rectangle popupBounds = popupShell.getBounds();


                            if (!popupBounds.contains(mouse)) {
                                popupShell.setVisible(false);
                            }
                        }
                    }
                });


                // Losing focus disposes the popup entirely, which also removes the mouse filter
                // through the dispose listener attached when the filter was installed.
                moreLabel.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusLost(FocusEvent e) {
                        if (popupShell != null && !popupShell.isDisposed()) {
                            popupShell.dispose();
                        }
                    }
                });

                // The popup is parented to the label's shell, so it is not disposed with this
                // panel; disposing the label disposes it explicitly.
                moreLabel.addDisposeListener(e -> {
                    if (popupShell != null && !popupShell.isDisposed()) {
                        popupShell.dispose();
                    }
                });
            }

            // The external-link icon follows the last inline link or the "+ N more" label, and it
            // has no listener.
            Label cweExternalLinkIcon = new Label(rightCompositeThirdRow, SWT.NONE);
            cweExternalLinkIcon.setImage(ImageUtils.getImage(ImageKey.EXTERNAL_LINK_ICON));
        }
    }

    /**
     * Builds the scan date and issue id rows in the given column, plus a copy icon that runs
     * issueIdCopyAction on mouse down.
     */
    public void createLeftRow(String scanDate, String issueId, Runnable issueIdCopyAction, Composite commonFieldsLeft) {
        Composite leftCompositFirstRow = UIUtils.getCompositeWithMarginLessRowLayout(commonFieldsLeft);
        Label scanDateLabel = new Label(leftCompositFirstRow, SWT.NONE);
        scanDateLabel.setText(Messages.getMessage("RemoteIssueDetailsScanDate"));
        scanDateLabel.setFont(boldFont);
        scanDateValue = new Label(leftCompositFirstRow, SWT.NONE);
        scanDateValue.setText(scanDate);

        Composite leftCompositSecondRow = UIUtils.getCompositeWithMarginLessRowLayout(commonFieldsLeft);
        Label issueIdLabel = new Label(leftCompositSecondRow, SWT.NONE);
        issueIdLabel.setText(Messages.getMessage("RemoteIssueDetailsIssueID"));
        issueIdLabel.setFont(boldFont);

        issueIdValue = new Label(leftCompositSecondRow, SWT.NONE);
        // A GC on the label measures text in its font. It is created for each call and disposed in
        // finally, so the native context is released even if truncation throws.
        GC gc = new GC(issueIdValue);
        try {
            final String displayText = TextUtils.rightTruncateString(issueId, gc, LABEL_MAX_WIDTH);
            issueIdValue.setToolTipText(issueId);
            issueIdValue.setText(displayText);
        } finally {
            gc.dispose();
        }

        Label copyIcon = new Label(leftCompositSecondRow, SWT.NONE);

        // The icon starts with the background CSS class and swaps to the hover class while the
        // pointer is over it.
        ThemeUtils.changeCssClass(copyIcon, "issue_details__background");
        copyIcon.setImage(ImageUtils.getImage(ImageKey.COPY_BUTTON_ICON));
        copyIcon.setToolTipText(Messages.getMessage("RemoteIssueDetailCopyIssueId"));
        copyIcon.addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                issueIdCopyAction.run();
            }
        });

        copyIcon.addMouseTrackListener(new MouseTrackAdapter() {

            @Override
            public void mouseEnter(MouseEvent e) {
                // setCursor is called on this panel rather than on the icon; passing null on exit
                // restores the default cursor.
                setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
                ThemeUtils.changeCssClass(copyIcon, "issue_details__button_hover");
            }
            @Override
            public void mouseExit(MouseEvent e) {
                setCursor(null);
                ThemeUtils.changeCssClass(copyIcon, "issue_details__background");
            }
        });
    }

    /**
     * Stores the handlers that the drop-down, the arrow buttons, the line link and the events link
     * call at click time.
     */
    public void setupOccurrencePanelActions(Consumer<Integer> selectOccurrenceAction, Consumer<String> urlLinkAction,
                                            Runnable lineNumberLinkAction, Runnable openContributingEventsAction) {
        onOccurrenceSelected = selectOccurrenceAction;
        onLineLinkClicked = lineNumberLinkAction;
        onOpenLinkClicked = openContributingEventsAction;
    }

    /**
     * Appends the selected occurrence section: the occurrence header row, a location row with
     * icon, file path and line number, and the contributing-events link. It relies on
     * updateOccurrenceSectionHeader having run first, because the header row reads the text,
     * navigation flag and count that call stores; index is zero-based.
     */
    public void updateSelectedOccurrenceInfo(int index, String filepath, String fullFilePath, EventIcon icon, String lineNumber, int eventListSize, boolean localFileFound, boolean hideLocation, boolean showUpgradeRecommendationsTable, OccurrenceDetails details, List<EventRemediation> eventRemediations) {
        Composite selectedOccurrenceComposite = UIUtils.createCompositeWithColumnsAndTopMargin(bodyComposite, 1, 10);

        createOccurrencesComposite(selectedOccurrenceComposite, index);

         Composite locationLinksComposite = UIUtils.createCompositeWithColumnsAndMarginWidth(selectedOccurrenceComposite, 3, 15);
         eventIconLabel = new Label(locationLinksComposite, SWT.NONE);
         eventIconLabel.setImage(ImageUtils.getImageForEventIcon(icon));
         filePathLabel = new Label(locationLinksComposite, SWT.NONE);
         filePathLabel.setText(filepath);

         // When the file exists locally, the line number is a link with the full path as tooltip,
         // and clicking it runs onLineLinkClicked. Otherwise the line number is appended to the
         // path as plain text and a warning icon is added; for path "src/A.java" and line "12" the
         // label reads "src/A.java 12".
         if (localFileFound) {
             lineNumberLink = new Link(locationLinksComposite, SWT.NONE);
             lineNumberLink.setText(new StringBuilder("<a>").append(lineNumber).append("</a>").toString());
             lineNumberLink.setToolTipText(fullFilePath);
             lineNumberLink.addSelectionListener(new SelectionAdapter() {
                 @Override
                 public void widgetSelected(SelectionEvent e) {
                     onLineLinkClicked.run();
                 }
             });
         } else {
             filePathLabel.setText(filepath.concat(" ").concat(lineNumber));
             addLocationWarningLabels(locationLinksComposite, Messages.getMessage("IssueDetailComponentFileNotFound"));
         }

        addEventsLink(selectedOccurrenceComposite, eventListSize);
    }

    /**
     * Formats the event count into the localized link text with MessageFormat, so a count such as
     * 1234 may show locale grouping like 1,234. Clicking the link runs onOpenLinkClicked.
     */
    private void addEventsLink(Composite parent, int eventListSize) {
        Composite eventsLinkComposite = UIUtils.createCompositeWithColumnsAndMarginWidth(parent, 3, 15);
        String eventsLinkText = MessageFormat.format(Messages.getMessage("IssueDetailComponentEventsLinkLabel"), eventListSize);
        Link eventsLink = new Link(eventsLinkComposite, SWT.NONE);
        eventsLink.setText(eventsLinkText);
        UIUtils.createHintIcon(eventsLinkComposite, Messages.getMessage("IssuesDetailComponentContributingDetailsHelpLabelTooltip"));
        eventsLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                onOpenLinkClicked.run();
            }
        });
    }

    /**
     * Replaces stringFieldsComposite with a new one-column container and stacks each field as a
     * bold label over an indented, wrapping, read-only value. Label and value must be non-null,
     * since both setText calls reject null.
     */
    private void addStringFields(Collection<RemoteIssueDetails.StringDetail> stringFields) {
        stringFieldsComposite = UIUtils.createCompositeWithColumnsAndTopMargin(bodyComposite, 1, 10);
        for (RemoteIssueDetails.StringDetail stringField : stringFields) {
            Label label = new Label(stringFieldsComposite, SWT.WRAP);
            label.setText(stringField.getLabel());
            label.setFont(boldFont);
            final StyledText valueLabel = new StyledText(stringFieldsComposite, SWT.WRAP | SWT.READ_ONLY);
            GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
            gridData.horizontalIndent = 15;
            valueLabel.setLayoutData(gridData);
            valueLabel.setText(stringField.getValue());
            valueLabel.setBackground(getBackground());
        }
    }

    /**
     * The five grid columns hold the header label, previous bar, drop-down, next bar and hint
     * icon; without navigation only the label is created. The buttons' enabled state is fixed when
     * they are built, so their listeners recheck bounds against the drop-down's current selection.
     */
    private void createOccurrencesComposite(Composite parent, int currentOccurrenceIndex) {
        Composite occurrencesComposite = new Composite(parent, SWT.WRAP);
        GridLayout occurrencesCompositeLayout = new GridLayout(5, false);
        occurrencesCompositeLayout.marginHeight = 0;
        occurrencesCompositeLayout.marginWidth = 0;
        occurrencesComposite.setLayout(occurrencesCompositeLayout);
        GridData occurrencesCompositeData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        occurrencesComposite.setLayoutData(occurrencesCompositeData);

        occurrenceLabel = new Label(occurrencesComposite, SWT.WRAP);
        occurrenceLabel.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, true, true));
        occurrenceLabel.setText(occurrenceHeaderText);
        occurrenceLabel.setFont(boldFont);
        if (showNavigationButtons) {
            previousOccurrenceBar = new ToolBar(occurrencesComposite, SWT.NONE);
            final ToolItem previousOccurrenceButton = new ToolItem(previousOccurrenceBar, SWT.FLAT);
            previousOccurrenceButton.setImage(UIUtils.getPreviousIcon());
            previousOccurrenceButton.setEnabled(currentOccurrenceIndex > 0);

            occurrenceDropDown = new Combo(occurrencesComposite, SWT.READ_ONLY);
            occurrenceDropDown.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
            // Items are 1-based labels while the selection index stays 0-based: with 3 occurrences
            // the items are 1, 2, 3, and index 2 selects "3". Combo.select ignores an out-of-range
            // index, leaving nothing selected.
            String[] items = IntStream.range(1, numberOfOccurrences + 1)
                    .mapToObj(String::valueOf)
                    .toArray(String[]::new);
            occurrenceDropDown.setItems(items);
            occurrenceDropDown.select(currentOccurrenceIndex);

            occurrenceDropDown.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The zero-based selection index is passed straight to the handler.
                    onOccurrenceSelected.accept(occurrenceDropDown.getSelectionIndex());
                }
            });

            nextOccurrenceBar = new ToolBar(occurrencesComposite, SWT.NONE);
            final ToolItem nextOccurrenceButton = new ToolItem(nextOccurrenceBar, SWT.FLAT);
            nextOccurrenceButton.setImage(UIUtils.getNextIcon());
            // With 3 occurrences, index 0 disables previous and index 2 disables next.
            nextOccurrenceButton.setEnabled(currentOccurrenceIndex < numberOfOccurrences - 1);

            UIUtils.createHintIcon(occurrencesComposite, Messages.getMessage("IssueDetailComponentOccurrencesHelpLabelTooltip"));

            previousOccurrenceButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    final int selectedOccurrence = occurrenceDropDown.getSelectionIndex();
                    // Handlers receive the neighbour of the drop-down's current selection, not of
                    // the index this section was built with. With no selection the index is -1,
                    // and previous does nothing.
                    if (selectedOccurrence > 0) {
                        onOccurrenceSelected.accept(selectedOccurrence - 1);
                    }
                }
            });

            nextOccurrenceButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    final int selectedOccurrence = occurrenceDropDown.getSelectionIndex();
                    // With no selection (index -1), this passes 0 to the handler.
                    if (selectedOccurrence < numberOfOccurrences - 1) {
                        onOccurrenceSelected.accept(selectedOccurrence + 1);
                    }
                }
            });
        }
    }

    /**
     * Adds the warning icon, with the reason as its tooltip, in the third column of the location
     * row.
     */
    private void addLocationWarningLabels(Composite composite, String toolTipText) {
		 Label locationWarningIconLabel = new Label(composite, SWT.NONE);
		 locationWarningIconLabel.setImage(UIUtils.WARN_ALERT_ICON);
		 locationWarningIconLabel.setToolTipText(toolTipText);
    }

    /**
     * Appends a three-column header (bold title, hint icon, version text) and an eleven-column
     * row. The row holds the counts text plus an icon and a number for each of five severities, 1
     * + 5 × 2 = 11, so every present severity sits on one line, in order from Critical to Audit.
     */
    public void setupRecommendation(RemoteIssueDetails.UpgradeRecommendation recommendation, String titleText, String helpTooltipText, String versionText, String vulnerabilityCountsLabelText, boolean showCounts, String criticalCount, String highCount, String mediumCount, String lowCount, String auditCount) {
        Composite recommendationHeaderComposite = UIUtils.createCompositeWithColumnsAndTopMargin(bodyComposite, 3, 10);
        recommendationHeaderLabel = new Label(recommendationHeaderComposite, SWT.NONE);
        recommendationHeaderLabel.setText(titleText);
        recommendationHeaderLabel.setFont(boldFont);

        hintIconLabel = new Label(recommendationHeaderComposite, SWT.NONE);
        hintIconLabel.setImage(ImageUtils.getImage(ImageKey.HINT_ICON));
        hintIconLabel.setToolTipText(helpTooltipText);

        versionLabel = new Label(recommendationHeaderComposite, SWT.NONE);
        versionLabel.setText(versionText);

        severityComposite = UIUtils.createCompositeWithColumnsAndMarginWidth(bodyComposite, 11, 15);
        vulnerabilityCountsLabel = new StyledText(severityComposite, SWT.NONE);
        vulnerabilityCountsLabel.setText(vulnerabilityCountsLabelText);
        vulnerabilityCountsLabel.setBackground(getBackground());
        createSeverityIcon(criticalCount, severityComposite, Severity.Critical.name());
        createSeverityIcon(highCount, severityComposite, Severity.High.name());
        createSeverityIcon(mediumCount, severityComposite, Severity.Medium.name());
        createSeverityIcon(lowCount, severityComposite, Severity.Low.name());
        createSeverityIcon(auditCount, severityComposite, Severity.Audit.name());
    }

    /**
     * Adds an icon and the count only when the count parses above zero: "3" adds both, "0" adds
     * nothing. The string must be a decimal integer, since Integer.parseInt throws
     * NumberFormatException on anything else, including null.
     */
    private void createSeverityIcon(String severityCount, Composite parent, String severity) {
        if(Integer.parseInt(severityCount) > 0) {
            Label severityIcon = new Label(parent, SWT.NONE);
            severityIcon.setImage(UIUtils.getSeverityIcon(severity));
            Label countLabel = new Label(parent, SWT.NONE);
            countLabel.setText(severityCount);
        }
    }

    /**
     * Stores the header text, navigation flag and count for the next createOccurrencesComposite.
     * It builds no widgets, so a section that is already shown is not refreshed.
     */
    public void updateOccurrenceSectionHeader(String headerText, boolean showNavigationButtons, int numberOfOccurrences, List<CodeOccurrence> occurrences) {
        occurrenceHeaderText = headerText;
        this.showNavigationButtons = showNavigationButtons;
        this.numberOfOccurrences = numberOfOccurrences;
    }

    public void updateOccurrenceDetails(String header, Collection<RemoteIssueDetails.StringDetail> topFields, Collection<Relationship> cves, Collection<RemoteIssueDetails.StringDetail> additionalFields) {
        //No-op
    }

    /**
     * Each call returns a new accessor, but all of them read the same panel's fields.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }
}
