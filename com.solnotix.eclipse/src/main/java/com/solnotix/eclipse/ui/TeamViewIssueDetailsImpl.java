/*
 * Builds an SWT panel that shows the details of one remote issue: a header row with a severity
 * icon, a bold title and a view-on-server link, plus a body that grows as sections are added. Each
 * public setup method appends new widgets to headerComposite or bodyComposite and never removes
 * earlier ones, so the order in which the caller invokes them is the order the sections appear in.
 * Click handling is indirect: listeners read callback fields at event time, and the caller fills
 * those fields through setupOccurrencePanelActions and setGroupStringFieldLinkAction.
 * updateOccurrenceSectionHeader stores the header text, navigation flag and occurrence count that
 * updateSelectedOccurrenceInfo later reads, so it has to run first. TestAccessor exposes the live
 * widgets and state for inspection.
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

public class TeamViewIssueDetailsImpl extends Composite implements RemoteDetailsView {
  /**
   * Bold variant of this composite's default font, created in the constructor and disposed
   * together with the composite; shared by every heading label.
   */
  private final Font boldFont;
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
   * Set only by updateOccurrenceSectionHeader and read by createOccurrencesComposite.
   */
  private String occurrenceHeaderText;
  private Label eventIconLabel;
  private Label filePathLabel;
  private Link lineNumberLink;
  /**
   * Together with numberOfOccurrences, decides whether createOccurrencesComposite builds the
   * previous/next buttons and the 1..n drop-down.
   */
  private boolean showNavigationButtons;
  private int numberOfOccurrences;

  private Composite stringFieldsComposite;
  private Label severityValue;
  private Label detectedByValue;
  private Label scanDateValue;
  private Label issueIdValue;

  private Label recommendationHeaderLabel;
  private Label hintIconLabel;
  private Label versionLabel;
  private Composite severityComposite;
  private StyledText vulnerabilityCountsLabel;
  /**
   * Callback fields start as placeholder adapters and are replaced by the setup methods; listeners
   * dereference these fields when an event fires, not when the widget is built, so a callback
   * installed after the widgets exist still takes effect.
   */
  private Runnable onLineLinkClicked = new EmptyRunnable();
  private Runnable onOpenLinkClicked = new EmptyRunnable();
  private Consumer<Integer> onOccurrenceSelected = new EmptyConsumer();
  private Consumer<String> onGroupStringFieldClicked = new EmptyConsumer();
  /**
   * Lazily created hover popup listing the relationships beyond the first two; as a field it is
   * shared by every "+ more" label this view creates.
   */
  private Shell popupShell;
  /**
   * Display-wide MouseMove filter that hides popupShell; kept in a field so it is registered at
   * most once and can be removed when the popup is disposed.
   */
  private Listener globalMouseMoveListener;

  public TeamViewIssueDetailsImpl(Composite parent, int style) {
    super(parent, style);

    setLayout(new GridLayout(1, false));
    setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    ThemeUtils.setCssClass(this, "preferences__background");
    // font related init
    FontData fontData = getFont().getFontData()[0];
    boldFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
    // The Font is an OS resource that SWT does not release on its own, so it is tied to the
    // composite's lifetime here.
    addDisposeListener(e -> boldFont.dispose());

    this.construct();
  }

  /**
   * Creates the two fixed containers that all later calls append to: headerComposite on top and
   * bodyComposite below. Both use zero margins and spacing so that the children control their own
   * padding, and only the body grabs extra vertical space.
   */
  private void construct() {
    Composite issueDetailsContents = new Composite(this, SWT.NONE);
    issueDetailsContents.setLayout(new GridLayout(1, false));
    issueDetailsContents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    headerComposite = new Composite(issueDetailsContents, SWT.NONE);
    GridLayout headerCompositeLayout = new GridLayout(1, false);
    headerCompositeLayout.marginHeight = 0;
    headerCompositeLayout.marginWidth = 0;
    headerCompositeLayout.horizontalSpacing = 0;
    headerCompositeLayout.verticalSpacing = 0;
    headerComposite.setLayout(headerCompositeLayout);
    headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    bodyComposite = new Composite(issueDetailsContents, SWT.NONE);
    GridLayout bodyCompositeLayout = new GridLayout(1, false);
    bodyCompositeLayout.marginHeight = 0;
    bodyCompositeLayout.marginWidth = 0;
    bodyCompositeLayout.horizontalSpacing = 0;
    bodyCompositeLayout.verticalSpacing = 0;
    bodyComposite.setLayout(bodyCompositeLayout);
    bodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    ThemeUtils.setCssClass(bodyComposite, "preferences__background");
  }

  @Override
  public void setModel(RemoteIssueDetails model) {
  }

  public void setHeader(IssueImpact severity, String title, String viewInServerButtonText, String issueUrl, Runnable viewOnServer) {
    // All widget creation for the header goes through Fluent.beginOnMainThread, because SWT
    // widgets may only be created on the display thread; the other setup methods build their
    // widgets directly.
    Fluent.beginOnMainThread().then(() -> {
      Composite issueLabelComposite = new Composite(headerComposite, SWT.NONE);
      RowLayout issueLabelRowLayout = new RowLayout(SWT.HORIZONTAL);
      issueLabelRowLayout.center = true;
      issueLabelComposite.setLayout(issueLabelRowLayout);

      Label impact = new Label(issueLabelComposite, SWT.NONE);
      impact.setImage(UIUtils.getSeverityIcon(severity.name()));
      issueDetailsTitle = new Label(issueLabelComposite, SWT.NONE);
      issueDetailsTitle.setFont(boldFont);
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(title);
      // The title is copied unchanged through the StringBuilder, so the label shows exactly the
      // title argument.
      issueDetailsTitle.setText(stringBuilder.toString());

      Composite viewOnServerComposite = new Composite(headerComposite, SWT.NONE);
      viewOnServerComposite.setLayout(new org.eclipse.swt.layout.RowLayout());
      Link viewOnServerLink = new Link(viewOnServerComposite, SWT.NONE);
      // SWT Link renders only text inside <a> tags as a clickable anchor, so the whole button text
      // is wrapped to make it one link.
      viewOnServerLink.setText("<a>" + viewInServerButtonText + "</a>");
      viewOnServerLink.setToolTipText(issueUrl);
      viewOnServerLink.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
          viewOnServer.run();
        }
      });

      // The external-link icon is a plain Label, so it gets its own mouseUp listener that runs the
      // same viewOnServer action as the link text; both show issueUrl as a tooltip.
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

      // The header widgets are added after the parent was laid out, and they would stay unsized
      // until a layout pass is requested.
      this.requestLayout();
    });
  }

  @Override
  public void setStringFields(Collection<RemoteIssueDetails.StringDetail> fields, List<RemoteIssueDetails.DataGroup> additionalGroups) {
    addStringFields(fields);
    // iterate through additional details.
    if (additionalGroups != null && !additionalGroups.isEmpty()) {
      Composite additionalGroupsComposite = UIUtils.createCompositeWithColumnsAndTopMargin(bodyComposite, 1, 10);
      FormToolkit toolkit = new FormToolkit(getDisplay());
      List<RemoteIssueDetails.DataGroup> collapsibleDataGroups = new ArrayList<>();
      List<RemoteIssueDetails.DataGroup> nonCollapsibleDataGroups = new ArrayList<>();
      // create non collapsible groups and collapsible groups
      for (RemoteIssueDetails.DataGroup dg : additionalGroups) {
        if (dg.isCanCollapse()) {
          collapsibleDataGroups.add(dg);
        } else {
          nonCollapsibleDataGroups.add(dg);
        }
      }
      createNonCollapsibleDataGroup(nonCollapsibleDataGroups, additionalGroupsComposite, toolkit);
      createCollapsibleDataGroup(collapsibleDataGroups, additionalGroupsComposite, toolkit);
    }
  }

  /**
   * Renders each group as a collapsed twistie whose client holds the group's details, then an
   * empty wrapping label as a spacer. Children are added to the same parent rather than inside the
   * expandable section, so the tree is flattened depth first: group, its spacer, its children,
   * then the next sibling.
   */
  private void createCollapsibleDataGroup(List<RemoteIssueDetails.DataGroup> groups, Composite parent, FormToolkit toolkit) {
    if (groups != null && !groups.isEmpty()) {
      for (RemoteIssueDetails.DataGroup dataGroup : groups) {
        ExpandableComposite expandableComposite = toolkit.createExpandableComposite(parent,
                ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT);
        expandableComposite.setText(dataGroup.getDisplayName());
        expandableComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        Composite childGroupsComposite = UIUtils.createCompositeWithColumnsAndMarginWidth(expandableComposite, 1, 10);
        // ExpandableComposite shows and hides only the control registered as its client, so the
        // details composite has to be set as the client before expansion works.
        expandableComposite.setClient(childGroupsComposite);
        // walk the tree and populate the details
        populateStringDetails(childGroupsComposite, dataGroup.getDetails(), toolkit);
        // Every section starts collapsed; the user expands each one individually.
        expandableComposite.setExpanded(false);

        // separator
        Label separator = new Label(parent, SWT.WRAP);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        //recursively call for children of the group
        if(!dataGroup.getChildren().isEmpty()) {
          createCollapsibleDataGroup(dataGroup.getChildren(), parent, toolkit);
        }
      }
    }
  }

  /**
   * Same depth-first flattening as the collapsible variant, but each group gets a bold heading
   * label and its details are always visible. Child groups appear directly after their parent's
   * spacer, at the same indentation.
   */
  private void createNonCollapsibleDataGroup(List<RemoteIssueDetails.DataGroup> groups, Composite parent, FormToolkit toolkit) {
    if (groups != null && !groups.isEmpty()) {
      for (RemoteIssueDetails.DataGroup dataGroup : groups) {

        Label topLabel = new Label(parent, SWT.WRAP);
        topLabel.setText(dataGroup.getDisplayName());
        topLabel.setFont(boldFont);

        Composite childGroupsComposite = UIUtils.createCompositeWithColumnsAndMarginWidth(parent, 1, 10);
        // walk the tree and populate the details
        populateStringDetails(childGroupsComposite, dataGroup.getDetails(), toolkit);
        // separator
        Label separator = new Label(parent, SWT.WRAP);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        //recursively call for children of the group
        if(!dataGroup.getChildren().isEmpty()) {
          createNonCollapsibleDataGroup(dataGroup.getChildren(), parent, toolkit);
        }
      }
    }
    }

  /**
   * Each detail gets its own one-column composite with a 10-pixel margin. The bold label is added
   * only when it is non-null and non-empty. A detail with a non-empty URL becomes a link that
   * shows its value; any other detail becomes read-only wrapping text that shows its value.
   */
  private void populateStringDetails(Composite parent, List<RemoteIssueDetails.StringDetail> details, FormToolkit toolkit) {
    for (RemoteIssueDetails.StringDetail detail : details) {
      Composite childComposite = UIUtils.createCompositeWithColumnsAndMarginWidth(parent, 1, 10);
      if(detail.getLabel() != null && !detail.getLabel().isEmpty()) {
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
   * The link text is the detail's value and the URL appears only as the tooltip. A click hands the
   * URL to onGroupStringFieldClicked, which keeps its placeholder until
   * setGroupStringFieldLinkAction replaces it. The trailing icon is decorative and has no
   * listener.
   */
  private void createHyperlink(Composite parent, RemoteIssueDetails.StringDetail detail) {
    Composite linkComposite = new Composite(parent, SWT.NONE);
    linkComposite.setLayout(new org.eclipse.swt.layout.RowLayout());
    Link link = new Link(linkComposite, SWT.NONE);
    link.setText("<a>" + detail.getValue() + "</a>");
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
    // A read-only StyledText is used instead of a Label so the value wraps inside the grid cell
    // and its text can be selected.
    StyledText valueText = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    gridData.horizontalIndent = 15;
    valueText.setLayoutData(gridData);
    valueText.setText(value);
    // Copies this composite's background so the text area blends into the panel instead of showing
    // the StyledText's own default background.
    valueText.setBackground(getBackground());
  }

  public void setCommonFields(
          IssueImpact severity,
          String detectedBy,
          List<Relationship> relationships,
          String scanDate,
          String issueId,
          Consumer<Integer> relatedToAction,
          Runnable issueIdCopyAction) {

    // Two-column block: commonFieldsRight is created first, so GridLayout places it in the first
    // (left) column and commonFieldsLeft in the second column.
    this.commonFields = UIUtils.createMarginLessCompositeWithColumns(bodyComposite, 2);
    this.commonFieldsRight = UIUtils.createMarginLessCompositeWithColumns(this.commonFields, 1);
    this.commonFieldsLeft = UIUtils.createMarginLessCompositeWithColumns(this.commonFields, 1);
    createRightRow(severity, detectedBy, relationships, relatedToAction, this.commonFieldsRight);
    createLeftRow(scanDate, issueId, issueIdCopyAction, this.commonFieldsLeft);
  }

  /**
   * Adds the severity and detected-by rows to the given composite. The related-to row is attached
   * to bodyComposite instead, so it spans the full width below the two-column block. If
   * relationships is empty, that row is created but stays empty, and no icon is added.
   */
  public void createRightRow(IssueImpact severity, String detectedBy, List<Relationship> relationships, Consumer<Integer> relatedToAction, Composite commonFieldsRight) {
    Composite rightCompositeFirstRow = UIUtils.getCompositeWithMarginLessRowLayout(commonFieldsRight);
    Label severityLabel = new Label(rightCompositeFirstRow, SWT.NONE);
    severityLabel.setText(Messages.getMessage("RemoteIssueDetailsSeverity"));
    severityLabel.setFont(this.boldFont);
    this.severityValue = new Label(rightCompositeFirstRow, SWT.NONE);
    this.severityValue.setText(severity.toString());

    Composite rightCompositeSecondRow = UIUtils.getCompositeWithMarginLessRowLayout(commonFieldsRight);
    Label detectedByLabel = new Label(rightCompositeSecondRow, SWT.NONE);
    detectedByLabel.setText(Messages.getMessage("RemoteIssueDetailsDetectedBy"));
    detectedByLabel.setFont(this.boldFont);
    this.detectedByValue = new Label(rightCompositeSecondRow, SWT.NONE);
    this.detectedByValue.setText(detectedBy);

    Composite rightCompositeThirdRow = UIUtils.getCompositeWithMarginLessRowLayout(bodyComposite);
    if (relationships.size() > 0) {
      Label relatedToLabel = new Label(rightCompositeThirdRow, SWT.NONE);
      relatedToLabel.setText(Messages.getMessage("RemoteIssueDetailsRelatedTo"));
      relatedToLabel.setFont(boldFont);
      int maxVisibleCWEs = 2;
      // At most two relationships are shown inline. With five relationships, links for indices 0
      // and 1 are shown, followed by "+ 3 more", and the popup holds indices 2, 3 and 4.
      int displayCount = Math.min(relationships.size(), maxVisibleCWEs);

      for (int i = 0; i < displayCount; i++) {
        Relationship rel = relationships.get(i);
        Link cweExternalLink = new Link(rightCompositeThirdRow, SWT.NONE);
        cweExternalLink.setText("<a>" + rel.getDescription() + "</a>");
        cweExternalLink.setToolTipText(rel.getDescription());
        // The loop variable is copied into an effectively final local so the anonymous listener
        // can capture it; each link reports its own index in the full relationships list.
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
        moreLabel.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));

        // Tracks hover to show popup with remaining CWEs
        moreLabel.addMouseTrackListener(new MouseTrackAdapter() {

          public void mouseEnter(MouseEvent e) {
            // The popup is built on the first hover and then reused. Later hovers only reposition
            // it and make it visible again, until focusLost or disposal of the label destroys it
            // and the next hover builds a new one.
            if (popupShell == null || popupShell.isDisposed()) {
              // Create popup shell under the "+ more" label
              Shell parentShell = moreLabel.getShell();
              popupShell = new Shell(parentShell, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
              popupShell.setLayout(new GridLayout(1, false));

              for (int j = maxVisibleCWEs; j < relationships.size(); j++) {
                Relationship rel = relationships.get(j);
                Link cweLink = new Link(popupShell, SWT.NONE);
                cweLink.setText("<a>" + rel.getDescription() + "</a>");
                cweLink.setToolTipText(rel.getDescription());
                // Popup links report j, the index in the full list, not the position inside the
                // popup, so relatedToAction sees the same numbering as the inline links.
                int finalLinkIndex = j;
                cweLink.addSelectionListener(new SelectionAdapter() {
                  @Override
                  public void widgetSelected(SelectionEvent event) {
                    relatedToAction.accept(finalLinkIndex);
                    popupShell.setVisible(false);
                  }
                });
              }
              popupShell.pack();

              // Listen globally to mouse move events and close popup if mouse leaves
              if (globalMouseMoveListener == null) {
                globalMouseMoveListener = event -> {
                  if (popupShell != null && !popupShell.isDisposed() && popupShell.isVisible()) {
                    Point mouse = getDisplay().getCursorLocation();
                    Rectangle popupBounds = popupShell.getBounds();
                    // getBounds is relative to the label's parent, while the cursor location is in
                    // display coordinates, so x and y are replaced with the label's display origin
                    // before the containment test.
                    Rectangle labelBounds = moreLabel.getBounds();
                    Point labelLoc = moreLabel.toDisplay(0, 0);
                    labelBounds.x = labelLoc.x;
                    labelBounds.y = labelLoc.y;

                    if (!popupBounds.contains(mouse) && !labelBounds.contains(mouse)) {
                      popupShell.setVisible(false);
                    }
                  }
                };
                // Add filter for mouse move on display
                getDisplay().addFilter(SWT.MouseMove, globalMouseMoveListener);

                // Remove filter when popupShell is disposed
                popupShell.addDisposeListener(disposeEvent -> {
                  if (getDisplay() != null && !getDisplay().isDisposed()) {
                    getDisplay().removeFilter(SWT.MouseMove, globalMouseMoveListener);
                    globalMouseMoveListener = null;
                  }
                });
              }
            }

            // Target position is just under the label's bottom-left corner, shifted one pixel
            // right, in display coordinates.
            Point labelLocation = moreLabel.toDisplay(1, moreLabel.getSize().y);
            Shell parentShell = moreLabel.getShell();
            Rectangle shellBounds = parentShell.getBounds();
            Point popupSize = popupShell.getSize();

            // Space left in the parent shell below the popup. For example, with the shell at y=100
            // and height 600 (bottom 700), the label bottom at 650 and a popup 80 high, the result
            // is 700 - 730 = -30, so the popup opens above the label at its top minus 80.
            int spaceBelow = shellBounds.y + shellBounds.height - (labelLocation.y + popupSize.y);

            if (spaceBelow >= 0) {
              // Enough space below — show popup below label
              popupShell.setLocation(labelLocation);
            } else {
              // Not enough space below — show popup above label
              Point aboveLocation = moreLabel.toDisplay(1, -popupSize.y);
              popupShell.setLocation(aboveLocation);
            }
            popupShell.setVisible(true);
          }

          // Leaving the label hides the popup, but only when the cursor has not moved into the
          // popup itself; otherwise the global filter decides later.
          public void mouseExit(MouseEvent e) {
            if (popupShell != null && !popupShell.isDisposed()) {
              // Check if mouse is inside popup bounds
              Point mouse = popupShell.getDisplay().getCursorLocation();
              Rectangle popupBounds = popupShell.getBounds();

              if (!popupBounds.contains(mouse)) {
                popupShell.setVisible(false);
              }
            }
          }
        });

        // Losing focus disposes the popup rather than hiding it, which also triggers removal of
        // the global mouse filter.
        moreLabel.addFocusListener(new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent e) {
            if (popupShell != null && !popupShell.isDisposed()) {
              popupShell.dispose();
            }
          }
        });

        // The popup is a separate Shell and is not a child of the label, so it would outlive the
        // label without this listener.
        moreLabel.addDisposeListener(e -> {
          if (popupShell != null && !popupShell.isDisposed()) {
            popupShell.dispose();
          }
        });
      }
      Label cweExternalLinkIcon = new Label(rightCompositeThirdRow, SWT.NONE);
      cweExternalLinkIcon.setImage(ImageUtils.getImage(ImageKey.EXTERNAL_LINK_ICON));
    }
  }

  /**
   * Adds the scan-date row and the issue-id row to the given composite. The id is shown shortened,
   * with the full value as its tooltip, and is followed by a copy icon that runs issueIdCopyAction
   * on mouse down.
   */
  public void createLeftRow(String scanDate, String issueId, Runnable issueIdCopyAction, Composite commonFieldsLeft) {
    Composite leftCompositFirstRow = UIUtils.getCompositeWithMarginLessRowLayout(commonFieldsLeft);
    Label scanDateLabel = new Label(leftCompositFirstRow, SWT.NONE);
    scanDateLabel.setText(Messages.getMessage("RemoteIssueDetailsScanDate"));
    scanDateLabel.setFont(this.boldFont);
    this.scanDateValue = new Label(leftCompositFirstRow, SWT.NONE);
    this.scanDateValue.setText(scanDate);

    Composite leftCompositSecondRow = UIUtils.getCompositeWithMarginLessRowLayout(commonFieldsLeft);
    Label issueIdLabel = new Label(leftCompositSecondRow, SWT.NONE);
    issueIdLabel.setText(Messages.getMessage("RemoteIssueDetailsIssueID"));
    issueIdLabel.setFont(this.boldFont);
    this.issueIdValue = new Label(leftCompositSecondRow, SWT.NONE);
    String displayText = getEllipsedText(issueId);
    this.issueIdValue.setToolTipText(issueId);
    this.issueIdValue.setText(displayText);

    // Add a button for copying the text
    Label copyIcon = new Label(leftCompositSecondRow, SWT.NONE);
    ThemeUtils.changeCssClass(copyIcon, "issue_details__background");
    copyIcon.setImage(ImageUtils.getImage(ImageKey.COPY_BUTTON_ICON));
    copyIcon.setToolTipText(Messages.getMessage("RemoteIssueDetailCopyIssueId"));
    copyIcon.addMouseListener(
            new MouseAdapter() {
              @Override
              public void mouseDown(MouseEvent e) {
                issueIdCopyAction.run();
              }
            });
    // The hand cursor is set on this whole details composite, not on the icon, and is reset to the
    // default on exit; the CSS class swap gives the icon its hover look.
    copyIcon.addMouseTrackListener(new MouseTrackAdapter() {
      public void mouseEnter(MouseEvent e) {
        setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        ThemeUtils.changeCssClass(copyIcon, "issue_details__button_hover");
      }

      public void mouseExit(MouseEvent e) {
        setCursor(null);
        ThemeUtils.changeCssClass(copyIcon, "issue_details__background");
      }
    });
  }

  @Deprecated(forRemoval = true)
  private String getEllipsedText(String text) {
    if (text.length() > 8) {
      String ellipsis = "...";
      int length = text.length();
      length /= 2;
      text = text.substring(0, length);
      return text + ellipsis;
    }
    return text;
  }

  /**
   * Stores the occurrence callbacks into the fields that the occurrence widgets read when clicked;
   * urlLinkAction is not stored.
   */
  public void setupOccurrencePanelActions(Consumer<Integer> selectOccurrenceAction, Consumer<String> urlLinkAction, Runnable lineNumberLinkAction, Runnable openContributingEventsAction) {
    this.onOccurrenceSelected = selectOccurrenceAction;
    this.onLineLinkClicked = lineNumberLinkAction;
    this.onOpenLinkClicked = openContributingEventsAction;
  }

  /**
   * Appends one occurrence section: the occurrence header row, a three-column location row (event
   * icon, file path, then a line link or a warning icon), and the contributing-events link.
   * updateOccurrenceSectionHeader must have run first, because the header row reads the text, flag
   * and count it stores.
   */
  public void updateSelectedOccurrenceInfo(int index, String filepath, String fullFilePath, EventIcon icon, String lineNumber, int eventListSize, boolean localFileFound,
                                           boolean hideLocation, boolean showUpgradeRecommendationsTable, OccurrenceDetails details, List<EventRemediation> eventRemediations) {
    Composite selectedOccurrenceComposite = UIUtils.createCompositeWithColumnsAndTopMargin(bodyComposite, 1, 10);
    createOccurrencesComposite(selectedOccurrenceComposite, index);

    Composite locationLinksComposite = UIUtils.createCompositeWithColumnsAndMarginWidth(selectedOccurrenceComposite, 3, 15);
    this.eventIconLabel = new Label(locationLinksComposite, SWT.NONE);
    this.eventIconLabel.setImage(ImageUtils.getImageForEventIcon(icon));
    this.filePathLabel = new Label(locationLinksComposite, SWT.NONE);
    filePathLabel.setText(filepath);
    // A found local file makes the line number a link that runs onLineLinkClicked with the full
    // path as tooltip. Otherwise the line number is appended to the path label and a
    // file-not-found warning icon takes the third cell.
    if (localFileFound) {
      lineNumberLink = new Link(locationLinksComposite, SWT.NONE);
      lineNumberLink.setText("<a>" + lineNumber + "</a>");
      lineNumberLink.setToolTipText(fullFilePath);
      lineNumberLink.addSelectionListener(new SelectionAdapter() {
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
   * The event count is substituted into the localized message with MessageFormat, and the result
   * is used directly as the Link markup, so any anchor in that message runs onOpenLinkClicked.
   */
  private void addEventsLink(Composite parent, int eventListSize) {
    Composite eventsLinkComposite = UIUtils.createCompositeWithColumnsAndMarginWidth(parent, 3, 15);
    String eventsLinkText = MessageFormat.format(Messages.getMessage("IssuesDetailComponentContributingDetailsTextWithReferences"), eventListSize);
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
   * Each field becomes a bold label followed by indented read-only text in a fresh one-column
   * composite; the label is used as is, even when it is empty.
   */
  private void addStringFields(Collection<RemoteIssueDetails.StringDetail> fields) {
    this.stringFieldsComposite = UIUtils.createCompositeWithColumnsAndTopMargin(bodyComposite, 1, 10);
    for (RemoteIssueDetails.StringDetail detail : fields) {
      Label topLabel = new Label(stringFieldsComposite, SWT.WRAP);
      topLabel.setText(detail.getLabel());
      topLabel.setFont(boldFont);

      StyledText valueText = new StyledText(stringFieldsComposite, SWT.WRAP | SWT.READ_ONLY);
      GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
      gridData.horizontalIndent = 15;
      valueText.setLayoutData(gridData);
      valueText.setText(detail.getValue());
      valueText.setBackground(getBackground());
    }
  }

  /**
   * Five-column row: header label, previous button, drop-down, next button and hint icon. When
   * navigation is off, only the label is created, and the toolbar and drop-down fields keep
   * whatever they held before.
   */
  private void createOccurrencesComposite(Composite parent, int currentOccurrenceIndex) {
    Composite occurrencesComposite = new Composite(parent, SWT.WRAP);
    GridLayout occurrencesCompositeLayout = new GridLayout(5, false);
    occurrencesCompositeLayout.marginHeight = 0;
    occurrencesCompositeLayout.marginWidth = 0;
    occurrencesComposite.setLayout(occurrencesCompositeLayout);
    GridData occurrencesCompositeData = new GridData(SWT.LEFT, SWT.FILL, false, false);
    occurrencesComposite.setLayoutData(occurrencesCompositeData);

    this.occurrenceLabel = new Label(occurrencesComposite, SWT.WRAP);
    this.occurrenceLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));
    // SWT rejects null text, so occurrenceHeaderText must have been set before this runs.
    this.occurrenceLabel.setText(this.occurrenceHeaderText);
    this.occurrenceLabel.setFont(this.boldFont);

    if (showNavigationButtons) {
      previousOccurrenceBar = new ToolBar(occurrencesComposite, SWT.NONE);
      ToolItem previousOccurrenceButton = new ToolItem(previousOccurrenceBar, SWT.FLAT);
      previousOccurrenceButton.setImage(UIUtils.getPreviousIcon());
      // Indices are zero-based: with 3 occurrences and index 2, previous is enabled and next is
      // disabled, because 2 is not below 3 - 1.
      previousOccurrenceButton.setEnabled(currentOccurrenceIndex > 0);
      occurrenceDropDown = new Combo(occurrencesComposite, SWT.READ_ONLY);
      occurrenceDropDown.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
      // Drop-down items are the one-based labels "1" to numberOfOccurrences, so item position
      // equals the zero-based occurrence index passed to the callback.
      String[] items = IntStream.range(1, numberOfOccurrences + 1).mapToObj(String::valueOf).toArray(String[]::new);
      occurrenceDropDown.setItems(items);
      occurrenceDropDown.select(currentOccurrenceIndex);
      occurrenceDropDown.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          onOccurrenceSelected.accept(occurrenceDropDown.getSelectionIndex());
        }
      });
      nextOccurrenceBar = new ToolBar(occurrencesComposite, SWT.NONE);
      ToolItem nextOccurrenceButton = new ToolItem(nextOccurrenceBar, SWT.FLAT);
      nextOccurrenceButton.setImage(UIUtils.getNextIcon());
      nextOccurrenceButton.setEnabled(currentOccurrenceIndex < (numberOfOccurrences - 1));
      UIUtils.createHintIcon(occurrencesComposite, Messages.getMessage("IssueDetailComponentOccurrencesHelpLabelTooltip"));

      // The arrow buttons leave the drop-down selection unchanged; they read the current selection
      // and report only the neighboring index to onOccurrenceSelected, and they do nothing at
      // either end.
      previousOccurrenceButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          int selectedOccurrence = occurrenceDropDown.getSelectionIndex();
          if (selectedOccurrence > 0) {
            onOccurrenceSelected.accept(selectedOccurrence - 1);
          }
        }
      });

      nextOccurrenceButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          int selectedOccurrence = occurrenceDropDown.getSelectionIndex();
          if (selectedOccurrence < (numberOfOccurrences - 1)) {
            onOccurrenceSelected.accept(selectedOccurrence + 1);
          }
        }
      });
    }
  }

  private void addLocationWarningLabels(Composite composite, String toolTipText) {
    Label locationWarningIconLabel = new Label(composite, SWT.NONE);
    locationWarningIconLabel.setImage(UIUtils.WARN_ALERT_ICON);
    locationWarningIconLabel.setToolTipText(toolTipText);
  }

  /**
   * Adds a three-column header (title, hint icon, version text) and then a row of severity counts.
   * The row is eleven columns: one for the counts label plus an icon and a number for each of the
   * five severities, in fixed order from Critical to Audit.
   */
  public void setupRecommendation(RemoteIssueDetails.UpgradeRecommendation recommendation, String titleText, String helpTooltipText, String versionText, String vulnerabilityCountsLabelText,
                                  boolean showCounts, String criticalCount, String highCount, String mediumCount, String lowCount, String auditCount) {
    Composite recommendationHeaderComposite = UIUtils.createCompositeWithColumnsAndTopMargin(bodyComposite, 3, 10);
    this.recommendationHeaderLabel = new Label(recommendationHeaderComposite, SWT.NONE);
    this.recommendationHeaderLabel.setText(titleText);
    this.recommendationHeaderLabel.setFont(boldFont);
    this.hintIconLabel = new Label(recommendationHeaderComposite, SWT.NONE);
    this.hintIconLabel.setImage(ImageUtils.getImage(ImageKey.HINT_ICON));

    this.hintIconLabel.setToolTipText(helpTooltipText);
    this.versionLabel = new Label(recommendationHeaderComposite, SWT.NONE);
    this.versionLabel.setText(versionText);

    this.severityComposite = UIUtils.createCompositeWithColumnsAndMarginWidth(bodyComposite, 11, 15);
    this.vulnerabilityCountsLabel = new StyledText(severityComposite, SWT.NONE);
    this.vulnerabilityCountsLabel.setText(vulnerabilityCountsLabelText);
    this.vulnerabilityCountsLabel.setBackground(getBackground());
    createSeverityIcon(criticalCount, severityComposite, Severity.Critical.name());
    createSeverityIcon(highCount, severityComposite, Severity.High.name());
    createSeverityIcon(mediumCount, severityComposite, Severity.Medium.name());
    createSeverityIcon(lowCount, severityComposite, Severity.Low.name());
    createSeverityIcon(auditCount, severityComposite, Severity.Audit.name());
  }

  /**
   * Adds an icon and its count only when the count is positive, so severities with zero take no
   * cells. Each count must be a decimal integer string, or Integer.parseInt throws
   * NumberFormatException.
   */
  private void createSeverityIcon(String severityCount, Composite parent, String severity) {
    if (Integer.parseInt(severityCount) > 0) {
      Label severityIcon = new Label(parent, SWT.NONE);
      severityIcon.setImage(UIUtils.getSeverityIcon(severity));
      Label countLabel = new Label(parent, SWT.NONE);
      countLabel.setText(severityCount);
    }
  }

  /**
   * Only records state; no widgets change here. The values take effect the next time
   * updateSelectedOccurrenceInfo builds an occurrence header.
   */
  public void updateOccurrenceSectionHeader(String headerText, boolean showNavigationButtons, int numberOfOccurrences, List<CodeOccurrence> occurrences) {
    this.occurrenceHeaderText = headerText;
    this.showNavigationButtons = showNavigationButtons;
    this.numberOfOccurrences = numberOfOccurrences;

  }


  public void updateOccurrenceDetails(String header, Collection<RemoteIssueDetails.StringDetail> topFields, Collection<Relationship> cves, Collection<RemoteIssueDetails.StringDetail> additionalFields) {

  }


  public void hideOccurrencesPanel() {

  }


  public void setStringFieldLinkAction(Consumer<String> onStringFieldLinkClicked) {

  }

  @Override
  public void setGroupStringFieldLinkAction(Consumer<String> onGroupStringFieldClicked) {
    // Read by hyperlinks in group details when they are clicked, so this can be set before or
    // after setStringFields.
    this.onGroupStringFieldClicked = onGroupStringFieldClicked;
  }


  public void setUpgradeGuidanceVisibilities(boolean showParentPanel, boolean showShortTerm, boolean showLongTerm) {

  }


  /**
   * Each call returns a new accessor, but all of them read the same live fields of this view.
   */
  public TestAccessor getTestAccessor() {
    return new TestAccessor();
  }

  /**
   * Getters that call getText, getImage or getToolTipText on a widget throw NullPointerException
   * if the setup method that creates that widget has not run; the getters that return a widget or
   * composite return null in that case.
   */
  public class TestAccessor {
    public Font getBoldFont() {
      return boldFont;
    }

    public Label getIssueDetailsTitle() {
      return issueDetailsTitle;
    }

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

    public Image getEventIcon() {
      return eventIconLabel.getImage();
    }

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

}
