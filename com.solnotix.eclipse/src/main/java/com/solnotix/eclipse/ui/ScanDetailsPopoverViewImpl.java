/*
 * Builds and drives an SWT popover that shows the outcome of a scan. The header holds a status
 * line and a close label, and below it sits a scrollable body with description, more-details,
 * remediation and show-issues sections. The more-details section holds the log path, copy and
 * open-folder buttons, and export logs. A controller first registers callbacks through the setter
 * methods, then calls one state method (success, failed, cancelled, in progress or
 * hideFeedbackUI). Each state method swaps the header icon and text, collapses or shows sections,
 * and requests a relayout of the body. The scroll area's minimum height is recomputed whenever the
 * popover resizes or a child view reports a size change, so the vertical scroll bar tracks the
 * body's real content height.
 */
package com.solnotix.eclipse.ui;

import static com.solnotix.eclipse.ui.util.ImageUtils.getImage;
import static com.solnotix.eclipse.ui.util.StyledTextUtil.StyledTextContentBuilder.newBuilder;

import com.solnotix.core.models.view.ExportLogsView;
import com.solnotix.core.models.view.RemediationView;
import com.solnotix.core.models.view.ScanDetailsPopoverView;
import com.solnotix.core.scan.view.ScanDetailsModel;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.components.StatusComposite;
import com.solnotix.eclipse.ui.util.ControlUtils;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * All widgets are created in the constructor, so the interface setters can be called as soon as
 * the instance exists. Widget fields are assigned once and never replaced.
 */
public class ScanDetailsPopoverViewImpl extends Composite implements ScanDetailsPopoverView {
	/**
	 * Every composite and label that needs the popover's themed background gets this CSS class, so
	 * a new widget added to any section needs it as well to match.
	 */
	private static final String CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND = "products__tab__background";

	// Header section
	private StatusComposite headerStatusComposite;

	// Root: Body section
	private ScrolledComposite scrolledComposite;
	/**
	 * Sole content of scrolledComposite; its computed height at its current width drives the
	 * scroll area's minimum height.
	 */
	private Composite bodyComposite;

	// Description Section
	private Composite descriptionComposite;
	private StyledText descriptionText;

	// More Details section
	private Composite moreDetailsComposite;
	/**
	 * Three-column grid holding the log path text, copy button and open button; the fourth child,
	 * the copy confirmation, wraps onto a second row.
	 */
	private Composite logPathComposite;
	private Label copyLogPathButton;
	private Label openLogPathButton;
	private EclipseExportLogsView exportLogsView;

	// Remediation section
	private RemediationViewImpl remediationView;

	// Show Issues section
	private Composite showIssuesComposite;

	private Label closeButtonLabel;

	private Label moreDetailsIntroLabel;
	private StyledText logPathText;
	private StyledText showIssuesText;

	/**
	 * Callbacks start as EmptyRunnable/EmptyConsumer instances rather than null, so a click that
	 * arrives before the controller registers a handler has a non-null target.
	 */
	private Runnable onCloseAction = new EmptyRunnable();
	private Consumer<String> onCopyLogPathClicked = new EmptyConsumer();
	private Consumer<String> onOpenLogPathClicked = new EmptyConsumer();
	private Runnable doShowOldIssues = new EmptyRunnable();

	/*
	 * Recomputes the scrolled composite min height when a child section changes
	 * size
	 */
	private Runnable onHandleResizeAction = new Runnable() {

		@Override
		public void run() {
			// Shared with the export logs view and the remediation view. Either one can trigger a
			// recomputation when its own content grows or shrinks, which a resize of the popover
			// alone would not catch.
			updateScrolledCompositeMinHeight();
		}
	};

	/**
	 * Until a state method runs, every section is visible except show-issues, which
	 * createShowIssuesSection hides.
	 */
	public ScanDetailsPopoverViewImpl(Composite parent, int style) {
		super(parent, style);

		/*
		 * Fill the whole pop over composite
		 */
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setLayout(new GridLayout(1, false));

		// Header is created before the main section, so it becomes the first row of this
		// one-column grid and stays outside the scroll area.
		createContent();
		layout();
	}

	private void createContent() {
		createHeaderSection(this);
		createMainSection(this);

		// The recomputation is posted to the display's event queue instead of running inside the
		// resize event. The pending layout can then give bodyComposite its new width before its
		// height is measured.
		addListener(SWT.Resize, event -> getDisplay().asyncExec(() -> {
			updateScrolledCompositeMinHeight();
		}));
	}

	/***********************************************************************************************
	 * HEADER SECTION
	 ************************************************************************************************/

	private void createHeaderSection(Composite parent) {
		Composite topComposite = new Composite(parent, SWT.NONE);
		// Two columns: the status composite grabs the spare width on the left, pushing the close
		// label to the right edge.
		topComposite.setLayout(new GridLayout(2, false));
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		ThemeUtils.setCssClass(topComposite, CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);

		headerStatusComposite = new StatusComposite(topComposite, CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND,
				25, false);
		headerStatusComposite.setLayout(new GridLayout(2, false));
		headerStatusComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		// The status text gets the title-2 font so the header stands out from the section titles,
		// which use title 3.
		headerStatusComposite.getStatusText().setFont(UIUtils.getFontTitle2(headerStatusComposite.getStatusText()));
		ThemeUtils.setCssClass(headerStatusComposite, CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);

		// The label calls closeAction, which reads onCloseAction when clicked. A handler set later
		// through setOnCloseAction therefore takes effect without rewiring the label.
		closeButtonLabel = UIUtils.createCloseButtonLabel(topComposite, this::closeAction);
	}

	/***********************************************************************************************
	 * MAIN SECTION - ROOT body + sections
	 ************************************************************************************************/

	private void createMainSection(Composite parent) {

		/* SCROLLED COMPOSITE */
		this.scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		GridData scrolledCompositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);

		// Indents the whole scrollable body 30 pixels relative to the header row.
		scrolledCompositeGridData.horizontalIndent = 30;
		scrolledComposite.setLayoutData(scrolledCompositeGridData);
		// With both expand flags set, the body is stretched to the viewport. Scroll bars only
		// appear once the viewport is smaller than the min size, which is why the min height must
		// be kept current.
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		ThemeUtils.setCssClass(scrolledComposite, CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);

		/* BODY */
		bodyComposite = new Composite(scrolledComposite, SWT.NONE);
		bodyComposite.setLayout(new GridLayout(1, false));
		bodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ThemeUtils.setCssClass(bodyComposite, CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);
		// Without setContent the scrolled composite would not manage or scroll bodyComposite.
		scrolledComposite.setContent(bodyComposite);

		/* SUB SECTIONS */
		createDescriptionSection(bodyComposite);
		createMoreDetailsSection(bodyComposite);
		createRemediationSection(bodyComposite);
		createShowIssuesSection(bodyComposite);
	}

	/***********************************************************************************************
	 * DESCRIPTION SECTION
	 ************************************************************************************************/
	private void createDescriptionSection(Composite parent) {
		descriptionComposite = new Composite(parent, SWT.NONE);
		descriptionComposite.setLayout(new GridLayout(1, false));
		descriptionComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		ThemeUtils.setCssClass(descriptionComposite, CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);

		descriptionText = new StyledText(descriptionComposite, SWT.NONE);
		descriptionText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));

		// Spacer row below the description text, with its font derived through
		// UIUtils.getFontWithSizeAndStyle.
		Label spacerLabel = new Label(descriptionComposite, SWT.NONE);
		spacerLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		spacerLabel.setFont(UIUtils.getFontWithSizeAndStyle(spacerLabel, SWT.NONE, 0.1));
	}

	/***********************************************************************************************
	 * MORE DETAILS SECTION
	 ************************************************************************************************/
	private void createMoreDetailsSection(Composite parent) {
		moreDetailsComposite = new Composite(parent, SWT.NONE);
		moreDetailsComposite.setLayout(new GridLayout(1, false));
		moreDetailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		ThemeUtils.setCssClass(moreDetailsComposite, CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);

		/* HEADER */
		Label moreDetailsLabel = new Label(moreDetailsComposite, SWT.NONE);
		moreDetailsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		moreDetailsLabel.setFont(UIUtils.getFontTitle3WithStyle(moreDetailsLabel, SWT.BOLD));
		ThemeUtils.setCssClass(moreDetailsLabel, CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);
		moreDetailsLabel.setText(Messages.getMessage("ScanDetailsPopoverMoreDetails"));

		/* BODY */
		Composite moreDetailsBodyContainerComposite1 = new Composite(moreDetailsComposite, SWT.NONE);
		// Two plain wrapper composites nest the bordered box; each GridLayout adds its default
		// margins, insetting the border from the section edges.
		moreDetailsBodyContainerComposite1.setLayout(new GridLayout(1, false));
		moreDetailsBodyContainerComposite1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		ThemeUtils.setCssClass(moreDetailsBodyContainerComposite1, CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);

		Composite moreDetailsBodyContainerComposite2 = new Composite(moreDetailsBodyContainerComposite1, SWT.NONE);
		moreDetailsBodyContainerComposite2.setLayout(new GridLayout(1, false));
		moreDetailsBodyContainerComposite2.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		ThemeUtils.setCssClass(moreDetailsBodyContainerComposite2, CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);

		// Only this innermost composite has SWT.BORDER, so the log path, separator and export logs
		// appear inside one framed box.
		Composite moreDetailsBodyComposite = new Composite(moreDetailsBodyContainerComposite2, SWT.BORDER);
		moreDetailsBodyComposite.setLayout(new GridLayout(1, false));
		moreDetailsBodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		ThemeUtils.setCssClass(moreDetailsBodyComposite, CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);

		// Text is set by the state methods: one message while in progress, another for the
		// finished states, and empty after hideFeedbackUI.
		moreDetailsIntroLabel = new Label(moreDetailsBodyComposite, SWT.NONE);
		moreDetailsIntroLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		ThemeUtils.setCssClass(moreDetailsIntroLabel, CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);

		logPathComposite = new Composite(moreDetailsBodyComposite, SWT.NONE);
		logPathComposite.setLayout(new GridLayout(3, false));
		logPathComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		ThemeUtils.setCssClass(logPathComposite, CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);

		logPathText = new StyledText(logPathComposite, SWT.NONE);
		logPathText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));

		copyLogPathButton = UIUtils.createButtonLabel(logPathComposite, ImageKey.COPY_BUTTON_ICON,
				"ScanDetailsPopoverCopyClipboardToolTip", CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);
		openLogPathButton = UIUtils.createButtonLabel(logPathComposite, ImageKey.OPEN_FOLDER_ICON,
				"ScanDetailsPopoverOpenFolderToolTip", CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);

		// Confirmation shown after copying. It is a local variable referenced only by the copy
		// listener, so nothing in this class collapses it again once it has appeared.
		StatusComposite copyLogPathTextStatusComposite = new StatusComposite(logPathComposite,
				CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND, 16, false);
		copyLogPathTextStatusComposite.setCompletedState(getImage(ImageKey.THUMBS_UP_ICON),
				Messages.getMessage("ScanDetailsPopoverCopyResponseText"));
		ControlUtils.setControlCollapsed(copyLogPathTextStatusComposite, true);

		copyLogPathButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The path is read from the widget at click time, so the consumer receives
				// whatever setLogPath last stored.
				onCopyLogPathClicked.accept(logPathText.getText());
				ControlUtils.setControlCollapsed(copyLogPathTextStatusComposite, false);
				// Uncollapsing the confirmation changes the row's size, so the log path row must
				// be laid out again for it to show.
				logPathComposite.requestLayout();
			}
		});

		openLogPathButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Receives the same displayed path as the copy handler; what opening means is left
				// to the registered consumer.
				onOpenLogPathClicked.accept(logPathText.getText());
			}
		});
		Label separator = new Label(moreDetailsBodyComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Export logs is placed under the separator inside the same bordered box.
		createExportLogsSection(moreDetailsBodyComposite);

		ThemeUtils.setCssClass(moreDetailsBodyComposite, CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);
	}

	private void createExportLogsSection(Composite parent) {
		exportLogsView = new EclipseExportLogsView(parent, SWT.NONE, false,
				Messages.getMessage("ScanDetailsPopOverExportLogsButtonText"));
		// Growth of the export logs area, such as when it shows an exported location, would
		// otherwise leave the scroll area's min height stale.
		exportLogsView.setOnSizeChanged(onHandleResizeAction);
		// The hint label is hidden here because the popover uses its own button text passed to the
		// constructor.
		exportLogsView.setExportLogsHintLabelVisbility(false);
	}

	/***********************************************************************************************
	 * REMEDIATION SECTION
	 **********************************************************************************************/
	private void createRemediationSection(Composite parent) {
		// The resize action is passed in so remediation content changes also update the scroll
		// height.
		remediationView = new RemediationViewImpl(parent, SWT.NONE, onHandleResizeAction);
	}

	/***********************************************************************************************
	 * SHOW ISSUES SECTION
	 **********************************************************************************************/

	private void createShowIssuesSection(Composite parent) {
		showIssuesComposite = new Composite(parent, SWT.NONE);
		showIssuesComposite.setLayout(new GridLayout(1, false));
		showIssuesComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		ThemeUtils.setCssClass(showIssuesComposite, CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);

		Composite showIssuesBodyComposite = new Composite(showIssuesComposite, SWT.NONE);
		showIssuesBodyComposite.setLayout(new GridLayout(1, false));
		showIssuesBodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		ThemeUtils.setCssClass(showIssuesBodyComposite, CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);

		// WRAP lets the link text reflow to the body width. READ_ONLY together with a null caret
		// keeps the link from looking like an editable field.
		showIssuesText = new StyledText(showIssuesBodyComposite, SWT.WRAP | SWT.READ_ONLY);
		showIssuesText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		showIssuesText.setCaret(null);
		ThemeUtils.setCssClass(showIssuesText, CSS_CLASSNAME_PRODUCTS_TAB_BACKGROUND);

		// Stays hidden until setSuccessContent or setScanCancelledContent uncollapses it.
		showIssuesComposite.setVisible(false);
		showIssuesComposite.requestLayout();
	}

	/**
	 * Exposes the concrete SWT subview so callers can configure the export logs view directly.
	 */
	public EclipseExportLogsView getExportLogsView() {
		return this.exportLogsView;
	}

	public RemediationViewImpl getRemediationView() {
		return this.remediationView;
	}

	/* ============================== PUBLIC APIs ================================ */

	/*
	 * Resizes the scrollable area to fit the current content of the body
	 */
	private void updateScrolledCompositeMinHeight() {
		// Runs asynchronously after a resize, so the widgets may already be disposed
		if (scrolledComposite.isDisposed() || bodyComposite.isDisposed()) {
			return;
		}

		// Measures the body at its current width with unconstrained height, which accounts for
		// wrapped text. For example, a 400-pixel-wide body needing 900 pixels sets minHeight 900,
		// so a 600-pixel viewport scrolls by 300.
		scrolledComposite.setMinHeight(bodyComposite.computeSize(bodyComposite.getBounds().width, SWT.DEFAULT).y);
	}

	private void closeAction() {
		// The field is read on every call, so the most recently registered handler runs.
		this.onCloseAction.run();
	}

	@Override
	public void setOnCloseAction(Runnable onCloseAction) {
		// Must not be null, or the next click on the close label throws NullPointerException in
		// closeAction.
		this.onCloseAction = onCloseAction;
	}

	@Override
	public void setCloseButtonVisible(boolean isVisible) {
		// Hiding only makes the label invisible; its grid cell is kept, so the header layout does
		// not shift.
		this.closeButtonLabel.setVisible(isVisible);
	}

	@Override
	public void setModel(ScanDetailsModel model) {
	}

	@Override
	public void setOnCopyClicked(Consumer<String> onCopyAction) {
		// The consumer receives the log path text displayed when the copy button is clicked.
		this.onCopyLogPathClicked = onCopyAction;
	}

	/**
	 * Run when the link built by the success or cancelled state is clicked; the field is read at
	 * click time.
	 */
	public void setShowOldIssuesAction(Runnable action) {
		this.doShowOldIssues = action;
	}

	@Override
	public void setLogPath(String logPath) {
		// SWT's StyledText.setText rejects null, so logPath must be non-null.
		this.logPathText.setText(logPath);
		// Both the text and its three-column row are relaid out, since a longer path widens the
		// row that holds the buttons.
		this.logPathText.requestLayout();
		this.logPathComposite.requestLayout();
	}

	@Override
	public void onCloseButtonClicked() {
	}

	@Override
	public void setOnScanPathFolderClicked(Consumer<String> openFilePath) {
		this.onOpenLogPathClicked = openFilePath;
	}

	@Override
	public void addExportLogsView(ExportLogsView exportLogsView) {
	}

	@Override
	public void setOnCommandCopyClicked(Runnable copyCommandAction) {
	}

	@Override
	public void addRemediationView(RemediationView remediationView) {
	}

	@Override
	public void addDescription(String content) {
		// Rendered as one unstyled run; the description section is only uncollapsed by
		// setFailedScanContent.
		newBuilder().addUnstyledText(content).apply(this.descriptionText);
	}

	@Override
	public void setSuccessContent(String titleText) {
		this.headerStatusComposite.setCompletedState(getImage(ImageKey.CHECK_ICON_LARGE), titleText);
		this.moreDetailsIntroLabel.setText(Messages.getMessage("ScanDetailsPopoverFileTitleNotInProgressMessage"));

		// The link's id argument is ignored; any click runs doShowOldIssues.
		newBuilder()
				.addLink(Messages.getMessage("ScanDetailsPopoverShowIssuesText"), "viewIssuesTableLink",
						id -> doShowOldIssues.run())
				.apply(showIssuesText);

		// On success only the show-issues link is shown; description and remediation are
		// collapsed.
		ControlUtils.setControlCollapsed(this.descriptionComposite, true);
		ControlUtils.setControlCollapsed(this.remediationView, true);
		ControlUtils.setControlCollapsed(this.showIssuesComposite, false);

		// One layout request on the body covers all the collapsed and shown sections.
		this.bodyComposite.requestLayout();
	}

	@Override
	public void setFailedScanContent(String titleText) {
		// Failure is the only state that shows description and remediation. showIssuesText is not
		// rebuilt here, but its section is collapsed.
		this.headerStatusComposite.setCompletedState(getImage(ImageKey.ERROR_MESSAGE_ICON), titleText);
		this.moreDetailsIntroLabel.setText(Messages.getMessage("ScanDetailsPopoverFileTitleNotInProgressMessage"));

		ControlUtils.setControlCollapsed(this.descriptionComposite, false);
		ControlUtils.setControlCollapsed(this.remediationView, false);
		ControlUtils.setControlCollapsed(this.showIssuesComposite, true);
		this.bodyComposite.requestLayout();
	}

	@Override
	public void setScanCancelledContent(String titleText) {
		this.headerStatusComposite.setCompletedState(getImage(ImageKey.SCAN_STATUS_CANCELLED_ICON), titleText);
		this.moreDetailsIntroLabel.setText(Messages.getMessage("ScanDetailsPopoverFileTitleNotInProgressMessage"));

		// Same layout as success, but the link text refers to the last successful scan's issues.
		newBuilder()
				.addLink(Messages.getMessage("ScanDetailsPopoverShowLastSuccessfulIssuesText"), "viewIssuesTableLink",
						id -> doShowOldIssues.run())
				.apply(showIssuesText);

		ControlUtils.setControlCollapsed(this.descriptionComposite, true);
		ControlUtils.setControlCollapsed(this.remediationView, true);
		ControlUtils.setControlCollapsed(this.showIssuesComposite, false);

		this.bodyComposite.requestLayout();
	}

	@Override
	public void setScanInProgressContent(String titleText) {
		// While in progress the header shows its in-progress state and all three optional sections
		// are collapsed; only more details stays visible.
		this.headerStatusComposite.setInProgressState(titleText);
		this.moreDetailsIntroLabel.setText(Messages.getMessage("ScanDetailsPopoverFileTitleMessage"));

		ControlUtils.setControlCollapsed(this.descriptionComposite, true);
		ControlUtils.setControlCollapsed(this.remediationView, true);
		ControlUtils.setControlCollapsed(this.showIssuesComposite, true);
		this.bodyComposite.requestLayout();
	}

	@Override
	public void hideFeedbackUI() {
		// Resets the header and intro text and delegates to exportLogsView. The more-details
		// section itself is not collapsed here; hideMoreDetails does that.
		this.headerStatusComposite.setEmptyState();
		this.moreDetailsIntroLabel.setText("");

		ControlUtils.setControlCollapsed(this.descriptionComposite, true);
		ControlUtils.setControlCollapsed(this.remediationView, true);
		ControlUtils.setControlCollapsed(this.showIssuesComposite, true);
		this.exportLogsView.hideFeedbackUI();

		this.bodyComposite.requestLayout();
	}

	@Override
	public void setSuccessStatusIcon() {
	}

	@Override
	public void setFailureStatusIcon() {
	}

	@Override
	public void setInProgressStatusIcon() {
	}

	@Override
	public void setCancelledIcon() {
	}

	@Override
	public void setOnRefreshUI(Runnable action) {
	}

	@Override
	public void hideMoreDetails() {
		// Remediation is collapsed together with more details, independent of the current scan
		// state.
		ControlUtils.setControlCollapsed(this.moreDetailsComposite, true);
		ControlUtils.setControlCollapsed(this.remediationView, true);
	}

	@Override
	public void showMoreDetails() {
		// This also uncollapses remediation, even after a success or cancelled state had collapsed
		// it. Final visibility depends on whether this or a state method ran last.
		ControlUtils.setControlCollapsed(this.moreDetailsComposite, false);
		ControlUtils.setControlCollapsed(this.remediationView, false);
	}

	/**
	 * Each call returns a new accessor, but it reads the live widget fields, so values always
	 * reflect the current state.
	 */
	public TestAccessor getTestAccessor() {
		return new TestAccessor();
	}

	public class TestAccessor {

		/**
		 * The private constructor means instances come only from getTestAccessor.
		 */
		private TestAccessor() {
		}

		public boolean isInProgressState() {
			return headerStatusComposite.getTestAcccessor().isInProgressState();
		}

		public boolean isCompletedState() {
			return headerStatusComposite.getTestAcccessor().isCompletedState();
		}

		public Label getHeaderStatusIcon() {
			return headerStatusComposite.getTestAcccessor().getStatusIcon();
		}

		public String getHeaderStatusText() {
			return headerStatusComposite.getTestAcccessor().getStatusText().getText();
		}

		public boolean isDescriptionSectionVisible() {
			// getVisible reports the composite's own flag, not whether its ancestors are showing.
			return descriptionComposite.getVisible();
		}

		public String getDescriptionText() {
			return descriptionText.getText();
		}

		public boolean isMoreDetailsSectionVisible() {
			// Unlike the other checks, isVisible also returns false when any ancestor, including
			// the popover itself, is hidden.
			return moreDetailsComposite.isVisible();
		}

		public String getMoreDetailsIntroText() {
			return moreDetailsIntroLabel.getText();
		}

		public String getLogPathText() {
			return logPathText.getText();
		}

		public String getCopyLogPathTooltipText() {
			return copyLogPathButton.getToolTipText();
		}

		public String getOpenLogPathTooltipText() {
			return openLogPathButton.getToolTipText();
		}

		public boolean isExportLogsLocationSectionVisible() {
			// Delegates to the export logs view's own accessor rather than reading a widget here.
			return exportLogsView.getTestAccessor().isExportedLogsLocationSectionVisible();
		}

		public String getExportLogsButtonText() {
			return exportLogsView.getTestAccessor().getExportLogsButtonText();
		}

		public boolean isRemediationSectionVisible() {
			// Reads the remediation view's own visibility flag as set by setControlCollapsed.
			return remediationView.getVisible();
		}

		public boolean isShowIssuesSectionVisible() {
			return showIssuesComposite.getVisible();
		}

		public String getShowIssuesText() {
			return showIssuesText.getText();
		}

	}
}
