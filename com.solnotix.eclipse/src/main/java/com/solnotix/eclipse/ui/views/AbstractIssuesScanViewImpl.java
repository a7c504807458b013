/*
 * Builds the shared SWT issues panel behind a scan view. It holds a header, a stacked area that
 * shows one of four layers (a warning composite, the JFace-backed issues table, a startup-failure
 * notice, or a status cover used during and after scans), and a details container beside them in a
 * sash. Subclasses supply the last-scan widgets, the scan type and the scan mode through abstract
 * getters. This base renders those widgets from state written by updateLastManualScanResult,
 * startScan, cancelScan and setScanRunning, and truncates the text again on every width change.
 * Callers plug in behaviour through setters that replace no-op consumers and runnables.
 * Model-driven widget updates mostly hop to the UI thread through Fluent.beginOnMainThread, and
 * setModel must run before anything that reads the model or the sorter.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.controller.services.analysis.FilterItem;
import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.issues.IssuesSortState;
import com.solnotix.core.models.scan.ManualScanType;
import com.solnotix.core.models.scan.ScanMode;
import com.solnotix.core.models.scan.ScanResult;
import com.solnotix.core.models.utils.ViewUtils;
import com.solnotix.core.models.view.DetailViewComponent;
import com.solnotix.core.models.view.IssuesColumnState;
import com.solnotix.core.models.view.IssuesModel;
import com.solnotix.core.models.view.IssuesModelImpl;
import com.solnotix.core.models.view.IssuesScanView;
import com.solnotix.core.models.view.WarningMessageView;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.services.EclipseOpenPreferencePageService;
import com.solnotix.eclipse.ui.EclipsePopoverDisplayingView;
import com.solnotix.eclipse.ui.components.RunCancelButton;
import com.solnotix.eclipse.ui.components.StatusComposite;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.TextUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * @param <TIssue> the specific issue type contained in the model
 */
public abstract class AbstractIssuesScanViewImpl<TIssue extends Issue> extends EclipsePopoverDisplayingView<IssuesModel<TIssue>> implements IssuesScanView<TIssue> {
    /**
     * Used to warn about column names with no enum mapping and about selected rows that cannot be
     * copied.
     */
    private static final CSLogger logger = Logger.getLogger(AbstractIssuesScanViewImpl.class.getName());
    
    /**
     * JFace wrapper over issuesTable; it owns content and label providers and is refreshed after
     * input or sort changes.
     */
    private TableViewer issuesTableViewer;
    private Table issuesTable;
    /**
     * Assigned only in setModel and read by selection, copy, count and async selection code, so
     * those paths need setModel to have run first.
     */
    private IssuesModel<TIssue> model;
    
    /**
     * Set by startScan and setScanRunning(true), cleared by cancelScan and setScanRunning(false);
     * it switches the last-scan text between the in-progress message, a plain message and a
     * clickable link, and it controls whether the cover shows a details link.
     */
    protected boolean manualScanRunning = false;
    
    // Last scan result fields
    private ScanResult lastScanResult = null;
    private String lastScanMessage;
    /**
     * Shown as the tooltip of both the status icon and the last-scan text, with HTML line breaks
     * already turned into newline characters.
     */
    private String lastScanDetailedMessage;
    /**
     * Relative time appended in italics after a dash when the message fits with room to spare;
     * updated alone by updateLastScanFuzzyTime.
     */
    private String lastScanFuzzyTime;
    
    // UI components
    protected Label lastScannedLabel;
    /**
     * Kept here and pushed to manualScanButton by updateJobIdToCancel, so the button can cancel
     * the right job.
     */
    protected String jobIdToCancel;
    protected Label lastScanStatusIcon;
    protected Label searchBoxIcon;
    protected Label filterIcon;
    
    protected StyledText lastScanText;
    
    /**
     * Injected clock held final for subclasses to read.
     */
    protected final Supplier<Instant> currentTimeProvider;
    
    // Callback actions
    protected Consumer<String> updateUserSearchFilterAction = new EmptyConsumer();
    protected Consumer<ManualScanType> runScanAction = new EmptyConsumer();
    protected Consumer<String> cancelScanAction = new EmptyConsumer();
    /**
     * Suppliers are evaluated only when the icon is redrawn, so a reassignment here or a theme
     * change takes effect on the next updateLastScanStatusIcon.
     */
    protected Supplier<Image> lastScanIconSupplier = () -> UIUtils.INFO_ALERT_ICON;
    /**
     * Overlay image for the error cover; only the FAILED and CANCELLED results replace it, so a
     * SUCCEEDED result keeps whatever overlay was set before.
     */
    protected Supplier<Image> lastScanOverlaySupplier = () -> ImageUtils.getImage(ImageKey.SCAN_STATUS_CANCELLED_ICON);
    protected Supplier<Image> coverIssueTableStatusIconSupplier = () -> ImageUtils.getImage(ImageKey.EMPTY_ICON);
	/**
	 * Rebuilt in the theme listener so the auto-mode icon is fetched again for the new theme.
	 */
	protected Supplier<Image> lastScanAutoModeIconSupplier = () -> ImageUtils.getImage(ImageKey.SCAN_STATUS_AUTO_ICON);
    /**
     * Run from the show-old-issues link that updateIssueTableCoverStatusTextError puts on the
     * cover.
     */
    private Runnable showOldIssuesAction = new EmptyRunnable();
    /**
     * Run from the last-scan link and from the cover's scan-details link; set through
     * setOpenScanDetailsPopoverAction.
     */
    private Runnable viewScanDetailsAction = new EmptyRunnable();
    
    protected Consumer<String> copyToClipboard = new EmptyConsumer();
    /**
     * Created in setModel from the model's sort action; header clicks and setSortState call it, so
     * sorting before setModel would dereference null.
     */
    private IssuesTableSorter tableSorter;
    
    private Composite issueDetailsContainer;
    /**
     * Stack layer shown while a scan runs (in-progress state) or after one fails or is cancelled
     * (completed state with overlay and link).
     */
    private StatusComposite coverIssuesTableComposite;
    /**
     * Stack layer with the startup-failure header and a link to the troubleshooting preference
     * page; made the top layer by setSigmaWarningTop.
     */
    private Composite  sigmaStartupWarning;
    
    protected Consumer<FilterItem.FilterType> updateScopeAction = new EmptyConsumer();
    /**
     * Receives model.getIssues().size() each time updateIssuesCount runs.
     */
    private Consumer<Integer> onIssueCountChange = new EmptyConsumer();
    protected Label singleFileLabel;
	protected Label allScannedFilesLabel;
    protected Label dismissedLabel;

    protected Text searchBox;
    /**
     * Package-private flag read by getFilterImageIcon and written on the UI thread by
     * updateFilterEnablement.
     */
    boolean isFilterEnabled;
    
	private Composite issuesViewComposite;
	protected Composite filterComposite;

    /**
     * Parent of the four stacked layers; its StackLayout topControl decides which one is visible.
     */
    private Composite warningOrTableComposite;

    /**
     * Exposed through getWarningOrTableLayout; several methods set topControl directly and rely on
     * the paint listener or an explicit layout call to apply it.
     */
    private StackLayout warningOrTableLayout;
    
    private Composite warningMessageComposite;

    /**
     * Holds the last-scan label, icon and text; hidden whenever the scan mode is REMOTE.
     */
    private Composite lastScannedComposite;

    // Callback when column order/visibility changes
    private Consumer<List<IssuesColumnState>> onColumnsChange = new EmptyConsumer();
    
    /**
     * Indexed by IssuesViewColumnsEnum ordinal; setupIssuesColumns creates TableColumns in the
     * same order, so one ordinal indexes both this array and issuesTable.getColumns().
     */
    private final ColumnInfo[] columnInfoList;
	protected Composite headerComposite;
    
    /**
     * Marker strings stored as widget data on the scope labels; the test accessor compares them by
     * reference, so the same constant instances must be stored.
     */
    protected static final String FILTER_STRING = "filter";
    protected static final String SELECTED_STRING = "selected";
    protected Color selectedButtonColor;

    protected Color selectedColor;
    private Domain domain;
    /**
     * System colour and cursor belong to the Display and are not disposed here, unlike the colours
     * and fonts created in the constructor.
     */
    protected final Color deselectedColor = getDisplay().getSystemColor(SWT.COLOR_WHITE);
    protected final Cursor handCursor = getDisplay().getSystemCursor(SWT.CURSOR_HAND);
    protected Font boldFont;
    protected Font largeBoldFont;

    /**
     * Zero means not yet measured; the first positive measured height plus padding becomes the
     * height of every row.
     */
    private int tableRowHeight = 0;
    
    /**
     * Extra pixels added to the first measured row height, e.g. 18 becomes 22.
     */
    private static final int TABLE_ROW_VERTICAL_PADDING = 4;

    /**
     * Cached width of the last scan text. 
     */
    private int lastScanTextWidth;
    protected RunCancelButton manualScanButton;
    protected Composite manualScansComposite;
	protected GridData manualScansControlData;
    
    /**
     * Relies on issuesTable already existing when setupIssuesColumns is reached, since that method
     * calls isDisposed on it.
     */
    public AbstractIssuesScanViewImpl(Composite parent, Domain domain, Supplier<Instant> currentTimeProvider) {
        super(parent, SWT.NONE);
        this.currentTimeProvider = currentTimeProvider;
        this.domain = domain;

        // Colours and the bold font created here are released by the dispose listener below.
        selectedColor = new Color(getDisplay(), 215, 245, 255);
        selectedButtonColor = new Color(getDisplay(), 32, 137, 248);
        
        // Derives the bold font from the first FontData of the control's current font, keeping
        // name and height.
        FontData fontData = getFont().getFontData()[0];
        boldFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        
        // Frees the resources this class allocates; largeBoldFont is created in
        // createIssuesViewComposite and manualScanButton is assigned by a subclass, so both must
        // exist by the time the control is disposed.
        addDisposeListener(e -> {
            selectedColor.dispose();
            selectedButtonColor.dispose();
            boldFont.dispose();
            largeBoldFont.dispose();
            manualScanButton.getSpinner().dispose();
        });

        // Column descriptors must exist before setupIssuesColumns creates TableColumns from them;
        // createColumns reads getDomain, which is why domain is assigned above.
        columnInfoList = createColumns();
        setupIssuesColumns();
        
        // After a theme switch the search icon and the auto-mode supplier are refreshed and the
        // status icon redrawn so the new images appear.
        ThemeUtils.addListenerForControl(this, new ThemeUtils.IThemeChangeListener() {
            @Override
            public void onThemeChange() {
                searchBoxIcon.setImage(ImageUtils.getImage(ImageKey.SEARCH_ICON));
                lastScanAutoModeIconSupplier = () -> ImageUtils.getImage(ImageKey.SCAN_STATUS_AUTO_ICON);
                updateLastScanStatusIcon();
            }
        });
    }

    @Override
    public void doCreateContent(Composite parent) {
		// Tags the view with a CSS class so the Eclipse theme engine styles it.
		ThemeUtils.setCssClass(this, "org.eclipse.e4.ui.css.id");
    	
    	// Two-column grid with no vertical spacing; only baseComposite is added here and it fills
    	// the space.
    	GridLayout layout = new GridLayout(2, false);
    	layout.verticalSpacing = 0;
    	this.setLayout(layout);
    	
    	Composite baseComposite = new Composite(this, SWT.NONE);
    	baseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    	baseComposite.setLayout(UIUtils.createMarginlessLayout(1, false));
    	// The popover stack must exist before getTablePopoverStack is used as the parent of the
    	// issues view and the popover; setTopControl then shows the issues view first.
    	createTablePopoverStack(baseComposite);
    	
    	createIssuesViewComposite(getTablePopoverStack());
    	
    	// Create the popover composite
		createPopoverComposite(getTablePopoverStack());

    	setTopControl(issuesViewComposite);
    }

	/**
	 * Builds the sash split, header, stacked table area with its layers, and the details
	 * container, in the order their SWT parents require.
	 */
	private void createIssuesViewComposite(Composite parent) {
		
		// Create the main issues view
		issuesViewComposite = new Composite(parent, SWT.NONE);
		issuesViewComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		issuesViewComposite.setLayout(UIUtils.createMarginlessLayout(1, false));
		// The sash holds the view body on the left and issueDetailsContainer on the right; weights
		// are set once both children exist.
		SashForm sashForm = new SashForm(issuesViewComposite, SWT.HORIZONTAL);
		sashForm.setLayout(new GridLayout(1, false));
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
		Composite viewBody = new Composite(sashForm, SWT.NONE);
		viewBody.setLayout(new GridLayout(1, false));
		viewBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// define the header
		headerComposite = new Composite(viewBody, SWT.NONE);
		
		// define the table
		warningOrTableComposite = new Composite(viewBody, SWT.NONE);
		// StackLayout shows only topControl; zero margin width lets the table span the full width.
		warningOrTableLayout = new StackLayout();
		warningOrTableLayout.marginWidth = 0;
		warningOrTableComposite.setLayout(warningOrTableLayout);
		warningOrTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
		// Stacked composites in the issue table area
		warningMessageComposite = new Composite(warningOrTableComposite, SWT.BORDER);
		warningMessageComposite.setLayout(new GridLayout(1, false));
		warningMessageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Top-control changes are often made without a layout call; while a non-table layer is on
		// top, each paint requests a layout so the change becomes visible.
		addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				// If we're showing something other than the issues table, request that it gets laid out
				if (warningOrTableLayout.topControl != issuesTable) {
					warningOrTableComposite.requestLayout();
				}
			}
		});
		
		// SWT.VIRTUAL creates items lazily, so a TableItem may have no data yet; copyRow falls
		// back to the model for that case.
		issuesTable = new Table(warningOrTableComposite, SWT.MULTI | SWT.UP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		issuesTable.setHeaderVisible(true);
		issuesTable.setLinesVisible(true);
		issuesTable.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Make sure the row height is consistent
		issuesTable.addListener(SWT.MeasureItem, event -> {
	        if (tableRowHeight == 0 && event.height > 0) {
	            tableRowHeight = event.height + TABLE_ROW_VERTICAL_PADDING;
	        }
	        event.height = tableRowHeight;
		});
		
		// The copy shortcut on the table runs copyRow, which writes the selected rows as
		// tab-separated text.
		UIUtils.addCopyListenerToControl(issuesTable, this::copyRow);
		
		// Overrides association so null elements or items are never linked, which keeps blank
		// virtual rows free of data.
		issuesTableViewer = new TableViewer(issuesTable) {
			@Override
			protected void associate(Object element, Item item) {
				// Avoid JFace marking blank elements as having data
				if(element != null && item != null) {
					super.associate(element, item);
				}
			}	
		};
			
		// Hash lookup maps elements to items faster on refresh; it requires stable equals and
		// hashCode on issues.
		issuesTableViewer.setUseHashlookup(true);
		issuesTableViewer.setContentProvider(new ArrayContentProvider());
		
		// Set the initial width of the columns (adjust width of Type/Location columns when table size changes) 
		issuesTableViewer.getControl().addControlListener(new ControlListener() {

			public void controlMoved(ControlEvent e) {
				// do nothing
			}

			public void controlResized(ControlEvent arg0) {
				Rectangle rect = issuesTableViewer.getTable().getClientArea();

				int width =  rect.width;
				if (width > 0) {
					int impactWidth = IssuesViewColumnsEnum.COLUMN_IMPACT.getDefaultWidth();
					int extraSpace = width - impactWidth;
					
					TableColumn firstDetected = null;
					TableColumn dismissedOn = null;
					
					TableColumn[] columns = issuesTable.getColumns();
					for (int i = 0; i < columns.length; i++) {
						TableColumn tc = columns[i];
						String tcColName = tc.getText();
						// The impact column is the only one with an empty header, so an empty
						// header identifies it.
						if ("".equals(tcColName)) {
							tc.setWidth(impactWidth);
						} else if (IssuesModelImpl.COLUMN_TYPE.equals(tcColName) || IssuesModelImpl.SCA_COLUMN_TYPE.equals(tcColName)) {							
							tc.setWidth(extraSpace / 3);
						} else if (IssuesModelImpl.COLUMN_LOCATION.equals(tcColName)) {
							tc.setWidth(extraSpace / 3);
						} else if (IssuesModelImpl.COLUMN_FIRST_DETECTED.equals(tcColName)) {
							// Defer width configuration until later
							firstDetected = tc;
						} else if (IssuesModelImpl.COLUMN_DISMISSED_ON.equals(tcColName)) {
							// Defer width configuration until later
							dismissedOn = tc;						
						}
					}
					
					// Dismissed On counts as visible only when its current width is positive;
					// otherwise First Detected takes the full third.
					if (dismissedOn != null && firstDetected != null && dismissedOn.getWidth() > 0) {
						firstDetected.setWidth(extraSpace / 6);
						dismissedOn.setWidth(extraSpace / 6);
					} else if (firstDetected != null ) {
						firstDetected.setWidth(extraSpace / 3);
					}			
				}
			}
        });
		
		// Create the Sigma startup warning
		sigmaStartupWarning = new Composite(warningOrTableComposite, SWT.BORDER);
		GridLayout sigmaGL = new GridLayout(2, false);
		sigmaGL.marginHeight = 10;
		sigmaGL.marginWidth = 10;
		sigmaStartupWarning.setLayout(sigmaGL);
		sigmaStartupWarning.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label sigmaWarningIcon = new Label(sigmaStartupWarning, SWT.NONE);
		sigmaWarningIcon.setImage(ImageUtils.getImage(ImageKey.ERROR_MESSAGE_ICON));
		Label sigmaHeaderLabel = new Label(sigmaStartupWarning, SWT.NONE);
		
		FontData fontData = sigmaHeaderLabel.getFont().getFontData()[0];
		// Two points larger than the label font and bold; disposed in the constructor's dispose
		// listener.
		largeBoldFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight() + 2, SWT.BOLD));
		sigmaHeaderLabel.setFont(largeBoldFont);
		sigmaHeaderLabel.setText(Messages.getMessage("notificationPopupSigmaFailedToStart"));
		
		// Empty label fills the first grid cell so the link lines up under the header rather than
		// under the icon.
		new Label(sigmaStartupWarning, SWT.NONE);
		StyledText sigmaExportLogs = new StyledText(sigmaStartupWarning, SWT.READ_ONLY | SWT.WRAP | SWT.TRANSPARENT);
        // Removing the caret keeps the read-only link text from showing a text cursor.
        sigmaExportLogs.setCaret(null); // Ensures the text cursor is not present
		// Clicking the link opens the troubleshooting preference page by its page id.
		StyledTextUtil.StyledTextContentBuilder.newBuilder()
			.addLink(Messages.getMessage("notificationPopupExportLogsLink"), "exportLogs", aVoid -> EclipseOpenPreferencePageService.openPreferencePage("com.solnotix.eclipse.pages.EclipseTroubleshootingPreferencePage"))
			.apply(sigmaExportLogs);
		
		// Create the file issueDetailsContainer 
		issueDetailsContainer = new Composite(sashForm, SWT.NONE);
		issueDetailsContainer.setLayout(new GridLayout(1, false));
		issueDetailsContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// The body gets 3 of 5 parts (60%) of the sash width and the details pane 2 of 5.
		sashForm.setWeights(new int[] {3, 2});
		
		// Composite to cover the issues table while we run a scan
		coverIssuesTableComposite = new StatusComposite(warningOrTableComposite, "products__tab__background", SWT.BORDER, 32, true);
	}

    /**
     * Returns early on a disposed table so a late call after disposal does nothing.
     */
    private void setupIssuesColumns(){
        
        if (issuesTable.isDisposed()) {
			return;
		}

        for (int i = 0; i < columnInfoList.length; i++) {

            ColumnInfo col = columnInfoList[i];

            // Only the impact column is centred; its header text is empty and it shows an icon.
            TableColumn column = new TableColumn(issuesTable, i == IssuesViewColumnsEnum.COLUMN_IMPACT.ordinal() ? SWT.CENTER : SWT.LEFT);
            column.setText(col.getName());
            column.setAlignment(i == IssuesViewColumnsEnum.COLUMN_IMPACT.ordinal() ? SWT.CENTER : SWT.LEFT);
            
            // Every column except impact can be resized by the user.
            boolean canResize = i != IssuesViewColumnsEnum.COLUMN_IMPACT.ordinal() || i == IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal();
            column.setResizable(canResize);
            column.setMoveable(true);
            // Dismissed On starts at width 0 to stay hidden; setColumnVisible later restores the
            // descriptor width.
            boolean hideColumn = i == IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal();
            column.setWidth(hideColumn ? 0 : col.getWidth());

            // Header clicks toggle sorting; Move events report the new column order and widths
            // through onColumnsChange.
            column.addSelectionListener(getSelectionAdapter(column));
            column.addListener(SWT.Move, getColumnsOrderChangeListener());
            TableViewerColumn tcol = new TableViewerColumn(issuesTableViewer, column);
            // Each TableViewerColumn takes its text, image and tooltip from its ColumnInfo
            // descriptor.
            tcol.setLabelProvider(new ColumnInfoViewLabelProvider(col));
        }
		// Tooltips are shown only after tooltip support is enabled for the viewer.
		ColumnViewerToolTipSupport.enableFor(issuesTableViewer);
        issuesTable.layout();
        issuesTable.pack();
    }
    
    /**
     * Builds one descriptor per enum constant, stored at that constant's ordinal so array and
     * table order match.
     */
    private ColumnInfo[] createColumns()  {
		ColumnInfo[] columns = new ColumnInfo[IssuesViewColumnsEnum.values().length];

		// Impact shows a severity icon and no text; the raw impact string becomes the tooltip and
		// is also what copyRow copies.
		columns[IssuesViewColumnsEnum.COLUMN_IMPACT.ordinal()] = new ColumnInfo("", IssuesViewColumnsEnum.COLUMN_IMPACT.getDefaultWidth()) {

			@Override
			public String getColumnText(Object element) {
				return null;
			}

			@Override
			public Image getImage(Object element) {
				if (element instanceof Issue) {
					return UIUtils.getSeverityIcon(((Issue) element).getImpact());
				}
				return null;
			}

			@Override
			 public String getToolTipText(Object element) {
                if (element instanceof Issue)
                    return ((Issue) element).getImpact();                    
                return null;
            }
		};

		// The header text depends on the domain: SAST uses the plain type header and every other
		// domain the SCA one, which the resize listener also recognises.
		String columnType = getDomain() == Domain.SAST ? IssuesModelImpl.COLUMN_TYPE : IssuesModelImpl.SCA_COLUMN_TYPE;
		columns[IssuesViewColumnsEnum.COLUMN_TYPE.ordinal()] = new ColumnInfo(columnType, IssuesViewColumnsEnum.COLUMN_TYPE.getDefaultWidth()) {

			@Override
			public String getColumnText(Object element) {
				if (element instanceof Issue) {
                    Issue issue = (Issue) element;
                    return issue.getTypeDisplayText();
                }
				return null;
			}

			@Override
			public String getToolTipText(Object element) {
                return getColumnText(element);
            }
		};
		
		// Location cell shows the short display text; the tooltip gives the full file path with
		// line number.
		columns[IssuesViewColumnsEnum.COLUMN_LOCATION.ordinal()] = new PathColumnInfo(IssuesModelImpl.COLUMN_LOCATION, IssuesViewColumnsEnum.COLUMN_LOCATION.getDefaultWidth()) {

			@Override
			public String getColumnText(Object element) {

				if (element instanceof Issue) {
					return ((Issue) element).getLocationDisplayText();
				}
				return null;
			}
			
			@Override
	        public String getToolTipText(Object element) {
	            if (element instanceof Issue) {
	                return ((Issue) element).getIssueFilePathWithLineNo();                    
	            }
	            return null;
	        }
		};
		
		
		// Cell shows time elapsed since first detection; the tooltip shows the exact instant
		// formatted with the shared formatter.
		columns[IssuesViewColumnsEnum.COLUMN_FIRST_DETECTED.ordinal()] = new ColumnInfo(IssuesModelImpl.COLUMN_FIRST_DETECTED, IssuesViewColumnsEnum.COLUMN_FIRST_DETECTED.getDefaultWidth()) {

			@Override
			public String getColumnText(Object element) {
				if (element instanceof Issue) {
					Duration duration = ((Issue) element).getCurrentFirstDetectedTimeDelta();
					return ViewUtils.getElapsedTimeUntilNow(duration);
				}

				return null;
			}

			@Override
	        public String getToolTipText(Object element) {
	            if (element instanceof Issue) {
	                Instant firstDetected = ((Issue) element).getFirstDetectedInstant();
	                return ViewUtils.DATETIME_FORMATTER.format(firstDetected);                    
	            }
	            return null;
	        }
		};
		
		// Text is produced only while this column's descriptor has a positive width and the issue
		// has a dismissal duration; otherwise the cell is blank.
		columns[IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal()] = new ColumnInfo(IssuesModelImpl.COLUMN_DISMISSED_ON, IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.getDefaultWidth()) {

			@Override
			public String getColumnText(Object element) {
				if (element instanceof Issue && columnInfoList[IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal()].getWidth() > 0) {
					Duration duration = ((Issue) element).getCurrentDismissedOnTimeDelta();
					if(duration != null) {
						return ViewUtils.getElapsedTimeUntilNow(duration);
					}
				}
				
				return null;
			}

			@Override
			public String getToolTipText(Object element) {
				if (element instanceof Issue) {
					Instant dateDismissed = ((Issue) element).getDismissedOnInstant();							
					if (dateDismissed != null) {
						return ViewUtils.DATETIME_FORMATTER.format(dateDismissed);
					}
				}

				return null;
			}
		};
		
		
		return columns;
	}
    
    /**
     * A tooltip is set only when scanning is disabled; enabling leaves the button's disabled
     * tooltip as it was.
     */
    protected void updateDisabledManualScanToolTip(boolean toolEnabled) {
        if (!toolEnabled) {
            manualScanButton.setDisabledToolTip(getScanningDisabledToolTip());
        }
    }
    
    // Helper methods for managing the last scanned section
    protected void createLastScannedSection() {
        // Requires manualScansComposite from the subclass; the separator is added first so it sits
        // before the last-scanned section in the parent.
        Composite separatorComp = new Composite(manualScansComposite, SWT.NONE);
        
        lastScannedComposite = new Composite(manualScansComposite, SWT.NONE);
        
        // Use GridData for the preferred width
        GridData lastScannedData = new GridData(SWT.FILL, SWT.FILL, true, false);
        // The preferred width equals the width of the no-scans message rendered in this
        // composite's font.
        lastScannedData.widthHint = TextUtils.getStringWidth(getNoScansMessage(), lastScannedComposite);
        lastScannedComposite.setLayoutData(lastScannedData);
        GridLayout lastScannedLayout = new GridLayout(1, false);
        
        lastScannedLayout.horizontalSpacing = 0;
        lastScannedLayout.verticalSpacing = 3;
        lastScannedLayout.marginWidth = 0;
        lastScannedLayout.marginHeight = 0;
        lastScannedComposite.setLayout(lastScannedLayout);
        
        // Composite holding a vertical separator, sized to the height of the last scanned section
        GridData separatorData = new GridData(SWT.FILL, SWT.FILL, false, false);
		// The separator height is taken from the section's computed size at this point in
		// construction.
		separatorData.heightHint = lastScannedComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        separatorComp.setLayoutData(separatorData);
        GridLayout separatorLayout = new GridLayout(1, false);
        separatorLayout.marginHeight = 0;
        separatorComp.setLayout(separatorLayout);
        new Label(separatorComp, SWT.SEPARATOR | SWT.VERTICAL);
        
        // Last used sections
		lastScannedLabel = new Label(lastScannedComposite, SWT.BOLD);
		lastScannedLabel.setText(Messages.getMessage("IssuesViewLastScanLabel"));
		
		Composite lastScannedIconAndText = new Composite(lastScannedComposite, SWT.NONE);
		lastScannedIconAndText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		lastScannedLayout = new GridLayout(2, false);
		lastScannedIconAndText.setLayout(lastScannedLayout);
		lastScanStatusIcon = new Label(lastScannedIconAndText, SWT.NONE);
		// Sets the initial icon right away from the current scan mode and suppliers.
		updateLastScanStatusIcon();
		
		// Cannot use a normal Label because the text may need to be rich (e.g. italic
		// for fuzzy time)
		lastScanText = new StyledText(lastScannedIconAndText, SWT.MULTI | SWT.READ_ONLY | SWT.TRANSPARENT);
		lastScanText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        lastScanText.setCaret(null); // Ensures the text cursor is not present
        lastScanText.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW)); // Override cursor, so it's consistent with the base Label
		updateLastScanMessage();
		
		// Match the parent background
		lastScanText.setBackground(lastScanText.getParent().getBackground());
		// Caches the new client width and re-renders the message so truncation always fits the
		// current width.
		lastScanText.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event e) {
				lastScanTextWidth = lastScanText.getClientArea().width;
				updateLastScanMessage();
			}
		});
    }
    
    // Helper methods for running, cancelling, and viewing last scan results
    protected void startScan() {
        manualScanRunning = true;
		updateLastScanMessage();
		warningOrTableLayout.topControl = coverIssuesTableComposite;
		runScanAction.accept(getScanTypeToRun());
    }
    
    /**
     * Clears the flag before forwarding the job id, so the UI no longer treats a manual scan as
     * running.
     */
    protected void cancelScan(String jobIdToCancel) { 
        manualScanRunning = false;
        cancelScanAction.accept(jobIdToCancel);
	}
	
    protected void showOldIssues() {
        showOldIssuesAction.run();
	}
	
    /**
     * Subclasses supply the last-scan widgets and scan settings; updateLastScanMessage and
     * updateLastScanStatusIcon read them on every render.
     */
    protected abstract Label getLastScanLabel();
    protected abstract Label getLastScanStatusIcon();
    protected abstract StyledText getLastScanText();
    protected abstract ManualScanType getScanTypeToRun();
    protected abstract String getNoScansMessage();
    protected abstract String getScanningDisabledToolTip();
	protected abstract ScanMode getCurrentScanMode();

    @Override
    public void setModel(IssuesModel<TIssue> model) {
        this.model = model;
        updateIssues();
        updateColumns(model.getColumnsOrder());
        issuesTable.setSelection(this.model.getSelectedIssueIndex());
        tableSorter = new IssuesTableSorter(this.model.getSortAction());
    }

	public void hideWarningMessage() {
        // Runs on the UI thread; after a cancelled scan the table stays covered, and the stack is
        // laid out either way.
        Fluent.beginOnMainThread().thenAsync(ignored -> {
        	// If we previously cancelled there could still be an error message displaying, so make sure we override that
        	if (lastScanResult != ScanResult.CANCELLED) {
        		showIssueTable();
        	}
    		
    		warningOrTableComposite.layout();
    		return Futures.immediateVoidFuture();
    	});
	}

	public void updateIssuesCount() {
        // Reports the model's issue count, not the table's item count, to the registered listener.
        onIssueCountChange.accept(model.getIssues().size());
    }
    
    public void setOnIssueCountChanged(Consumer<Integer> onIssueCountChange) {
        this.onIssueCountChange = onIssueCountChange;
    }
    
    public void setOnIssueSelectionAction(final Consumer<TIssue> onIssueSelection) {
        // Mouse selection uses the table's current selection index directly.
        issuesTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent event) {
                int index = issuesTable.getSelectionIndex();
                invokeIssueSelection(index, onIssueSelection);
            }
        });
        issuesTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {

                // The target row is derived from the current selection and clamped, e.g. Down on
                // the last of 5 rows stays at index 4; End on an empty table uses 0.
                if (event.keyCode == SWT.ARROW_DOWN) {
                    int index = issuesTable.getSelectionIndex();
                    if (index < (issuesTable.getItems().length - 1)) {
                        index++;
                    }
                    invokeIssueSelection(index, onIssueSelection);
                } else if (event.keyCode == SWT.ARROW_UP) {
                    int index = issuesTable.getSelectionIndex();
                    if (index > 0) {
                        index--;
                    }
                    invokeIssueSelection(index, onIssueSelection);
                } else if (event.keyCode == SWT.END) {
                    int length = issuesTable.getItems().length;
                    invokeIssueSelection(length > 0 ? length - 1 : 0, onIssueSelection);
                } else if (event.keyCode == SWT.HOME) {
                    invokeIssueSelection(0, onIssueSelection);
                }

            }
        });
    }

    /**
     * Double click and Enter (CR or LF) both run the same action.
     */
    public void setOnIssueDoubleClickAction(final Runnable onIssueDoubleClick) {
        // Use a MouseListener to handle the double click event
        issuesTable.addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent event) {
                onIssueDoubleClick.run();
            }
        });

        // Treat Enter like a double click
        issuesTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                if (event.keyCode == SWT.CR || event.keyCode == SWT.LF) { // Enter, return (on full keyboard)
                    onIssueDoubleClick.run();
                }
            }

        });
    }

    /** @see com.solnotix.core.models.view.IssuesScanView#setSelectedIssueAsync */
    public ListenableFuture<Void> setSelectedIssueAsync() {
        // With no stored selection (-1) there is nothing to restore, so an already-completed
        // future is returned.
        if (model.getSelectedIssueIndex() == -1) {
            return Futures.immediateVoidFuture();
        }

        return Fluent
                .beginOnMainThread()
                .thenAsync(ignored -> {
                    // Only select when the table has a vertical bar
                    if (issuesTable.getVerticalBar() != null) {
                        issuesTable.setSelection(model.getSelectedIssueIndex());
                    }
                    
                    return Futures.immediateVoidFuture();
                })
                .toFuture();
    }

    public void setSortState(IssuesSortState sortState) {
        // A null state is ignored; otherwise the sorter set in setModel is updated and the header
        // indicator is matched to it on the UI thread.
        if (sortState != null) {
            Fluent
                .beginOnMainThread()
                .thenAsync(ignored -> {
                    tableSorter.setSortOrder(sortState.sortField(), sortState.isAscending());
                    updateSortUI(getColumn(tableSorter.getSortColumn()), tableSorter.getDirection());
                    return Futures.immediateVoidFuture();
                });
        }
    }

    /**
     * Finds a column by header text; returns null when no header matches.
     */
    private TableColumn getColumn(String columnName) {
        for (TableColumn column : issuesTable.getColumns()) {
            if (column.getText().equals(columnName)) {
                return column;
            }
        }

        return null;
    }

    /**
     * Maps header text to its enum constant; the SCA type header is not among the checked names,
     * so it yields null with a logged warning.
     */
    private IssuesViewColumnsEnum getIssuesViewColumnsEnum(String columnName) {
        if (columnName.compareTo(IssuesModelImpl.COLUMN_DISMISSED_ON) == 0) {
            return IssuesViewColumnsEnum.COLUMN_DISMISSED_ON;
        }

        if (columnName.compareTo(IssuesModelImpl.COLUMN_FIRST_DETECTED) == 0) {
            return IssuesViewColumnsEnum.COLUMN_FIRST_DETECTED;
        }

        if (columnName.compareTo("") == 0) {
            return IssuesViewColumnsEnum.COLUMN_IMPACT;
        }

        if (columnName.compareTo(IssuesModelImpl.COLUMN_LOCATION) == 0) {
            return IssuesViewColumnsEnum.COLUMN_LOCATION;
        }

        if (columnName.compareTo(IssuesModelImpl.COLUMN_TYPE) == 0) {
            return IssuesViewColumnsEnum.COLUMN_TYPE;
        }

        logger.warn(String.format("columnName: \"%s\", has no IssuesViewColumnsEnum conversion", columnName));
        return null;
    }
    
    private void invokeIssueSelection(int index, Consumer<TIssue> onIssueSelection) {
        // Only a row the model can resolve is stored as the selection and passed to the callback,
        // in that order.
        TIssue modelIssue = model.getIssue(index);
        if (modelIssue != null) {
            model.setSelectedIssueIndex(index);
            onIssueSelection.accept(modelIssue);
        }
    }

    public void setColumnVisible(String identifier, boolean visible) {
        // Does nothing when the column is already in the requested state, e.g. hiding a width-0
        // column; showing uses the descriptor width, hiding sets 0 and disables resizing.
        Fluent.beginOnMainThread().thenAsync(ignored -> {
            IssuesViewColumnsEnum column = getIssuesViewColumnsEnum(identifier);
            if (column != null) {
                int index = column.ordinal();
                TableColumn tableColumn = issuesTable.getColumns()[index];
                int width = visible ? columnInfoList[index].getWidth() : 0;
                if (width == 0 && tableColumn.getWidth() == 0) {
                    return Futures.immediateVoidFuture();
                }

                if(width > 0 && tableColumn.getWidth() > 0) {
                    return Futures.immediateVoidFuture();
                }

                tableColumn.setWidth(width);
                tableColumn.setResizable(visible);
            }

            return Futures.immediateVoidFuture();
        });
    }
    
    public void updateFilterEnablement(boolean enableFilter) {
    	Fluent
        .beginOnMainThread()
        .thenAsync(ignored -> {
        	
        	// The flag feeds getFilterImageIcon; the hand cursor is shown only while filtering is
        	// enabled.
        	isFilterEnabled = enableFilter;
            if(isFilterEnabled) {
            	filterComposite.setCursor(handCursor);
            } else {
            	filterComposite.setCursor(null);
            }
            
            return Futures.immediateVoidFuture();
        });
	}
    
    protected Image getFilterImageIcon() {
    	return isFilterEnabled ? ImageUtils.getImage(ImageKey.FILTER_ICON) : ImageUtils.getImage(ImageKey.FILTER_ICON_DISABLED);
    }
    
	public void updateIssues() {
		 // Reloads the viewer with the model's issues on the UI thread, then lays out and packs
		 // the table.
		 Fluent
	        .beginOnMainThread()
	        .thenAsync(ignored -> {
	        	setIssues(model.getIssues());
				issuesTable.layout();
				issuesTable.pack();
	            return Futures.immediateVoidFuture();
	        });
    }
    
    public void updateIssueLineNumber(List<Issue> issues) {
        // Unsupported in this view; any call throws.
        throw new UnsupportedOperationException();
    }
    
    public void setOnColumnsChangedAction(Consumer<List<IssuesColumnState>> onColumnsChange) {
        this.onColumnsChange = onColumnsChange;
    }

    /** @see com.solnotix.core.models.view.IssuesScanView#isIssuesTableEmptyAsync */
    public ListenableFuture<Boolean> isIssuesTableEmptyAsync() {
        return Fluent
                .beginOnMainThread()
                .thenAsync(ignored -> {
                    // A null or disposed table counts as empty, alongside a table with zero items.
                    return Futures.immediateFuture(
                            issuesTable == null || issuesTable.isDisposed() || issuesTable.getItemCount() == 0);
                })
                .toFuture();
	}
    
    /**
     * Starts from the current order and writes each saved column's index at its saved position,
     * e.g. Location (index 2) with order 0 gives order[0] = 2; saved widths are applied too, and
     * an empty list changes nothing.
     */
    private void updateColumns(List<IssuesColumnState> issuesColumnStates) {
        if (issuesColumnStates.isEmpty()) {
            return;
        }

        TableColumn[] columns = issuesTable.getColumns();
        int[] updatedColumnOrder = issuesTable.getColumnOrder();
        for (int i = 0; i < columns.length; i++) {
            for (IssuesColumnState state : issuesColumnStates) {
                if (StringUtils.equals(columns[i].getText(), state.getName())) {
                    int order = state.getOrder();
                    updatedColumnOrder[order] = i;
                    columns[i].setWidth(state.getWidth());
                    break;
                }
            }
        }

        issuesTable.setColumnOrder(updatedColumnOrder);
    }
    
    protected void invokeFilterAction() {
        updateUserSearchFilterAction.accept(searchBox.getText());
    }
    
    private void setIssues(Collection<TIssue> issues) {
        // Returns when the view is disposed or the viewer is not yet built.
        if (isDisposed() || issuesTableViewer == null) {
        	return;
        }

        if (issues == null) {
        	issuesTableViewer.setInput(null);
        } else {
            // Redraw is suspended while the input is replaced and refreshed, and the finally block
            // turns it back on even if the viewer throws.
            try {
                issuesTable.setRedraw(false);
				// The viewer gets its own list, so later changes to the passed collection do not
				// reach the table.
				issuesTableViewer.setInput(new ArrayList<TIssue>(issues));
                issuesTableViewer.refresh();
            } finally {
                issuesTable.setRedraw(true);
            }
        }
    }
    
    public Composite getDetailsParent() {
        return issueDetailsContainer;
	}
	
    public boolean isManualScanRunning() {
        return manualScanRunning;
    }
    
    public StatusComposite getCoverIssuesTableComposite() {
		return coverIssuesTableComposite;
	}
    
    public Composite getWarningMessageComposite() {
		return warningMessageComposite;
	}
    
    public Composite getSigmaStartupWarningComposite() {
        return sigmaStartupWarning;
    }
    
    public StackLayout getWarningOrTableLayout() {
		return warningOrTableLayout;
	}
    
    /**
     * Walks the visual order: position i shows column order[i], so each state pairs that column's
     * header and width with its display position.
     */
    private Listener getColumnsOrderChangeListener() {
        return (e -> {
            List<IssuesColumnState> issuesColumnStates = new ArrayList<>();
            TableColumn[] columns = issuesTable.getColumns();
            int[] order = issuesTable.getColumnOrder();
            for (int i = 0; i < order.length; i++) {
                IssuesColumnState columnState = new IssuesColumnState(columns[order[i]].getText(), columns[order[i]].getWidth(), i);
                
                issuesColumnStates.add(columnState);
            }

            onColumnsChange.accept(issuesColumnStates);
        });
    }

    private SelectionAdapter getSelectionAdapter(final TableColumn column) {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Toggles sorting on the clicked header's text, then updates the header arrow and
                // refreshes rows.
                tableSorter.toggleSortOrder(column.getText());
                updateSortUI(column, tableSorter.getDirection());
            }
        };
    }

    private void updateSortUI(TableColumn column, int direction) {
        // The direction is set before the sort column, then refresh re-applies the viewer's
        // sorting to the rows.
        issuesTable.setSortDirection(direction);
        issuesTable.setSortColumn(column);
        issuesTableViewer.refresh();
    }
    
    private void copyRow() {
        // Each selected row becomes one line of tab-separated fields (raw impact, type, location,
        // exact first-detected time, and dismissed time only while that column is visible); lines
        // are joined by newline with none at the end.
        Fluent
            .beginOnMainThread()
            .thenAsync(ignored -> {
                StringBuilder stringBuilder = new StringBuilder();
                TableItem[] selection = issuesTable.getSelection();
                for (int i = 0; i < selection.length; i++) {
                    TableItem selectedRow = selection[i];
                    if (selectedRow == null) {
                        logger.warn("Error occurred while copying row " + (i + 1) + " of " + selection.length + " - selected row is null");
                        continue;
                    }
                    
                    // In a virtual table a row's data may not be set yet. In that case the issue
                    // is taken from the model at the row's index within the table.
                    Issue selectedIssue = (Issue)selectedRow.getData();
                    if (selectedIssue == null) {
                        selectedIssue = model.getIssue(issuesTable.indexOf(selectedRow));
                        if (selectedIssue == null) {
                            logger.warn("Error occurred while copying row " + (i + 1) + " of " + selection.length + " - selected issue is null and could not be acquired from model.");
                            continue;
                        }
                    }

                    // Copy the raw impact instead of the icon
                    stringBuilder.append(selectedIssue.getImpact());
                    stringBuilder.append("\t");
                    stringBuilder.append(selectedRow.getText(IssuesViewColumnsEnum.COLUMN_TYPE.ordinal()));
                    stringBuilder.append("\t");
                    stringBuilder.append(selectedRow.getText(IssuesViewColumnsEnum.COLUMN_LOCATION.ordinal()));
                    stringBuilder.append("\t");
                    stringBuilder.append(ViewUtils.DATETIME_FORMATTER.format(selectedIssue.getFirstDetectedInstant()));
                    
                    // Dismissed On column is hidden by default
                    if(columnInfoList[IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal()].getWidth() > 0) {
                        stringBuilder.append("\t");    
                        stringBuilder.append(selectedRow.getText(IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal()));    
                    }
                    
                    if (i < (selection.length - 1)) {
                        stringBuilder.append("\n");
                    }
                }

                copyToClipboard.accept(stringBuilder.toString());
                return Futures.immediateVoidFuture();
            });
    }
    
    public Domain getDomain() {
        return domain;
    }
    
    public void setIssueDetails(DetailViewComponent detailViewComponent) {
        // do nothing
    }
    
    @Override
    public void showWarningMessage(WarningMessageView warningMessage) {
        // do nothing
    }
    
    @Override
    public void hidePopover() {
    	Fluent
        .beginOnMainThread()
        .thenAsync(ignored -> {
        	if (!issuesViewComposite.isDisposed()) {
            	setTopControl(issuesViewComposite);
            	issuesViewComposite.setFocus();
            }
            return Futures.immediateVoidFuture();
        });
    }
    
    public void setCopyToClipboardAction(Consumer<String> action) {
        copyToClipboard = action;
    }
    
    public void setRunScanAction(Consumer<ManualScanType> action) {
        runScanAction = action;
    }
    
    public void setCancelScanAction(Consumer<String> action) {
        cancelScanAction = action;
    }

    /**
     * detailedMessage must not be null because replaceAll is called on it, and result must not be
     * null because it is switched on.
     */
    public void updateLastManualScanResult(ScanResult result, String briefMessage, String detailedMessage, String fuzzyTime) {
        lastScanResult = result;
        lastScanMessage = briefMessage;
        lastScanDetailedMessage = detailedMessage
                .replaceAll("<br>", "\n"); // Convert HTML newline to proper one
        lastScanFuzzyTime = fuzzyTime;

        // Any other result leaves both suppliers unchanged.
        switch (result) {
            case SUCCEEDED:
                lastScanIconSupplier = () -> ImageUtils.getImage(ImageKey.SCAN_RESULT_SUCCEEDED_ICON);
                break;
            case FAILED:
                lastScanIconSupplier = () -> ImageUtils.getImage(ImageKey.SCAN_RESULT_FAILED_ICON);
                lastScanOverlaySupplier = () -> ImageUtils.getImage(ImageKey.SCAN_STATUS_FAILED_ICON);
                break;
            case CANCELLED:
                lastScanIconSupplier = () -> ImageUtils.getImage(ImageKey.SCAN_RESULT_CANCELLED_ICON);
                lastScanOverlaySupplier = () -> ImageUtils.getImage(ImageKey.SCAN_STATUS_CANCELLED_ICON);
                break;
        	default:
            	break;
        }
        
        updateLastScanStatusIcon();
        updateLastScanMessage();
    }

    protected void updateLastScanStatusIcon() {
       // In AUTO mode the auto icon always wins; otherwise the icon of the last result is shown.
       getLastScanStatusIcon().setImage(getCurrentScanMode() == ScanMode.AUTO
				   ? lastScanAutoModeIconSupplier.get()
				   : lastScanIconSupplier.get());
    }

    public void updateJobIdToCancel(String jobId) {
        jobIdToCancel = jobId;
        // The button needs the id to cancel the running job.
        manualScanButton.setJobIdToCancel(jobId);
    }
    
    public void updateLastScanFuzzyTime(String fuzzyTime) {
		lastScanFuzzyTime = fuzzyTime;
		updateLastScanMessage();
	}
    
    protected void updateLastScanMessage() {
        // Renders one of three forms (auto mode, no result yet, last result) truncated to
        // lastScanTextWidth; the GC used for measuring is disposed at the end.
        final StyledText lastScanText = getLastScanText();
		Label lastScanStatusIcon = getLastScanStatusIcon();

		GC gc = new GC(lastScanText);
		
		// In REMOTE mode the section is hidden but its text is still rendered.
		setLastScanComponentsVisible(getCurrentScanMode() != ScanMode.REMOTE);
		
		if (getCurrentScanMode() == ScanMode.AUTO) {
			// The width of the scan type prefix and dash decides whether any message can follow
			// it.
			int scanTypeTextWidth = TextUtils.getStringWidth(Messages.getMessage("ManualScanTypeSigma") + " - ", lastScanText);
			
			// If the width is very small, we need to truncate the stuff before it
			if (lastScanTextWidth < scanTypeTextWidth) {
				String truncatedText = TextUtils.rightTruncateString(Messages.getMessage("ManualScanTypeSigma") + " - ", gc, lastScanTextWidth);
				StyledTextUtil.StyledTextContentBuilder.newBuilder()
					.addUnstyledText(truncatedText)
					.apply(lastScanText);
			} else {
				String truncatedText = TextUtils.rightTruncateString(Messages.getMessage("SASTIssuesViewAutoScanModeEnabled"), gc, lastScanTextWidth - scanTypeTextWidth);
				StyledTextUtil.StyledTextContentBuilder.newBuilder()
					.addUnstyledText(Messages.getMessage("ManualScanTypeSigma") + " - ")
					.addItalicText(truncatedText)
					.apply(lastScanText);
			}

			String lastScanToolTip = Messages.getMessage("ManualScanTypeSigma") + " - " + Messages.getMessage("SASTIssuesViewAutoScanModeEnabled");
			lastScanStatusIcon.setToolTipText(lastScanToolTip);
			lastScanText.setToolTipText(lastScanToolTip);
		} else if (lastScanResult == null) {
            // If we don't have a last scan result, just render a static message (don't need italics)
            String message;
            if (manualScanRunning) {
				message = MessageFormat.format(Messages.getMessage("IssuesViewLastScanFirstScanInProgress"), getSelectedScanTypeName());
            } else {
                message = getNoScansMessage();
            }

            // Truncate it as necessary
            String truncatedText = TextUtils.rightTruncateString(message, gc, lastScanTextWidth);

            lastScanText.setText(truncatedText);
            lastScanText.setToolTipText(message);
            lastScanStatusIcon.setToolTipText(message);
        } else {
            // If we do have a last scan result, we need a StyledText

            StyledTextUtil.StyledTextContentBuilder builder = StyledTextUtil.StyledTextContentBuilder.newBuilder();

            String truncatedText;
            
            // The message becomes a details link only for a finished FAILED or SUCCEEDED scan with
            // no manual scan running; otherwise it is plain text.
            if ((lastScanResult == ScanResult.FAILED || lastScanResult == ScanResult.SUCCEEDED) && !manualScanRunning) {
            	truncatedText = TextUtils.rightTruncateString(lastScanMessage, gc, lastScanTextWidth);
            	builder.addLink(truncatedText, "lastScanLink", id -> viewScanDetailsAction.run());
            } else {
            	truncatedText = TextUtils.rightTruncateString(lastScanMessage, gc, lastScanTextWidth);
            	builder.addUnstyledText(truncatedText);
            }
            
            // If ellipsis is present, no need to add the time
            if (!truncatedText.endsWith(TextUtils.getEllipsis())) {
            	int lastScanMessageWidth = TextUtils.getStringWidth(truncatedText, lastScanText);
            	
            	// Ensure we have room for a dash in between
            	int dashWidth = TextUtils.getStringWidth(" - ", lastScanText);
            	
            	
            	// E.g. width 200, message 120 and dash 10: the italic time is truncated to 70px;
            	// if the dash does not fit, only an ellipsis is added.
            	if (lastScanTextWidth > (lastScanMessageWidth + dashWidth)) {
            		// Truncate the time and translate it to italics
            		truncatedText = TextUtils.rightTruncateString(lastScanFuzzyTime, gc, lastScanTextWidth - lastScanMessageWidth - dashWidth);
            		builder.addUnstyledText(" - ");
            		builder.addItalicText(truncatedText);
            	} else {
            		builder.addUnstyledText(TextUtils.getEllipsis());
            	}
            }
            
            
            builder.apply(lastScanText);
            
            lastScanStatusIcon.setToolTipText(lastScanDetailedMessage);
            lastScanText.setToolTipText(lastScanDetailedMessage);
        }
		
		gc.dispose();
    }
    
	private void setLastScanComponentsVisible(boolean visible) {
		lastScannedComposite.setVisible(visible);
	}

    /**
     * On stop, the button first finishes its cancel state and then updates for the new running
     * flag.
     */
    public void setScanRunning(boolean running) {
		manualScanRunning = running;
		if (!running) {
			manualScanButton.setCancelComplete();
		}

		manualScanButton.updateState(running);
    }

    public void hideIssueTableScanInProgress(String scanName) {
    	// Covers the table with the in-progress state for the named scan.
    	hideWarningMessage();
    	updateIssueTableCoverStatusTextRunning(scanName);
		warningOrTableLayout.topControl = coverIssuesTableComposite;
    }

    public void hideIssueTableScanError(boolean failed) {
        hideWarningMessage();
        
        String errorText;
        if (failed) {
        	errorText = Messages.getMessage("IssuesViewIssueTableCoverScanFailed");
        } else {
        	errorText = Messages.getMessage("IssuesViewIssueTableCoverScanCancelled");
        }
        
        updateIssueTableCoverStatusTextError(errorText);
		// The cover becomes the top layer only outside AUTO mode; in AUTO mode the error text is
		// set but not shown.
		if (getCurrentScanMode() != ScanMode.AUTO) {
			warningOrTableLayout.topControl = coverIssuesTableComposite;
		}
    }
    
    private void updateIssueTableCoverStatusTextRunning(String scanName) {
		StyledTextUtil.StyledTextContentBuilder inProgressScan = StyledTextUtil.StyledTextContentBuilder.newBuilder()
				.addBoldText(MessageFormat.format(Messages.getMessage("IssuesViewIssueTableCoverScanInProgress"), scanName))
				.addUnstyledText("\n")
				.addUnstyledText(Messages.getMessage("IssuesViewIssueTableCoverTableWillRefresh"))

				.addUnstyledText("\n\n");

        // The scan-details link is offered only when no manual scan is running.
        if (!manualScanRunning) {
            inProgressScan.addLink(Messages.getMessage("IssuesViewIssueTableCoverScanDetailsLink"), "showScanDetails", id -> viewScanDetailsAction.run());
        }
        
        coverIssuesTableComposite.setInProgressState(inProgressScan);
    }
    
    private void updateIssueTableCoverStatusTextError(String errorText) {
        StyledTextUtil.StyledTextContentBuilder lastScanResultLink = StyledTextUtil.StyledTextContentBuilder.newBuilder().
                addBoldText(errorText).
                addUnstyledText("\n\n").
                addLink(Messages.getMessage("IssuesViewIssueTableCoverShowOldIssuesLink"), "showOldIssues", (e) -> showOldIssuesAction.run());
        // The overlay supplier reflects the last FAILED or CANCELLED result.
        coverIssuesTableComposite.setCompletedState(lastScanOverlaySupplier.get(), lastScanResultLink);
        // Leaves the table with one item, so isIssuesTableEmptyAsync reports it non-empty and a
        // later showIssueTable can bring the table back.
        issuesTable.setItemCount(1);
	}
    
    public void setOpenScanDetailsPopoverAction(Runnable action) {
		viewScanDetailsAction = action;
    }
    
    /**
     * We need to avoid hiding the spinner if the table is empty, in case we have an empty file scope or some other possible empty table scenario
     * 
     * This can run async on the main thread
     */
    public void showIssueTable() {
    	// Waits for the UI-thread empty check; an empty table leaves the current top layer, such
    	// as the cover, in place.
    	Fluent
	        .begin(isIssuesTableEmptyAsync())
	        .thenAsync(isEmpty -> {
	        	if (!isEmpty) {
	        		warningOrTableLayout.topControl = issuesTable;
	        	}
	        	return Futures.immediateVoidFuture();
	        });
    }
    
    public void setShowOldIssuesAction(Runnable action) {
    	showOldIssuesAction = action;
    }
    
	public void setUserSearchFilterAction(Consumer<String> action) {
        updateUserSearchFilterAction = action;
	}
	
	public void setUserSearchString(String searchString) {
        searchBox.setText(searchString);
    }
	
	/**
	 * Shows the startup-failure layer, lays it out at once, and marks the status icon as failed.
	 */
	public void setSigmaWarningTop() {
		warningOrTableLayout.topControl = sigmaStartupWarning;
		warningOrTableComposite.layout();
		getLastScanStatusIcon().setImage(ImageUtils.getImage(ImageKey.SCAN_RESULT_FAILED_ICON));
	}

    /**
     * No-op in this view.
     */
    public void resetScrollPane() {
    }

    /**
     * No-op in this view.
     */
    public void setScrollPaneBorder(boolean showBorder) {
    }

    /**
     * No details component is provided here; details go into getDetailsParent instead.
     */
    public Optional<DetailViewComponent> getIssueDetailsComponent() {
        return Optional.empty();
    }

    public TestAccessor getTestAccessor() {
        // A new accessor on each call; it holds no state of its own.
        return new TestAccessor();
    }

    /**
     * Drives the view for tests by calling internals or firing synthetic SWT events at the same
     * listeners user input reaches.
     */
    public class TestAccessor {

        public Label getLastScanLabel() {
            return AbstractIssuesScanViewImpl.this.getLastScanLabel();
        }
        
        public Label getLastScanStatusIcon() {
            return AbstractIssuesScanViewImpl.this.getLastScanStatusIcon();
        }
        
        public StyledText getLastScanText() {
            return AbstractIssuesScanViewImpl.this.getLastScanText();
        }
        
        public RunCancelButton getManualScanButton() {
            return AbstractIssuesScanViewImpl.this.manualScanButton;
        }
        
        public boolean isManualScanRunning() {
            return manualScanRunning;
        }
        
        public TableItem getRow(int index) {
        	return issuesTable.getItem(index);
		}
		
        public int getRowCount() {
        	return issuesTable.getItemCount();
		}
		
		public void sort(int i) {
			// A Selection event on header i runs its sort listener, toggling sort on that column.
			issuesTable.getColumns()[i].notifyListeners(SWT.Selection, new Event());
		}
		
		public void selectSingleFile() {
			// Markers are set before MouseUp so subclass listeners see the intended scope label as
			// selected.
			singleFileLabel.setData(SELECTED_STRING);
			allScannedFilesLabel.setData(null);
            dismissedLabel.setData(null);
			
			singleFileLabel.notifyListeners(SWT.MouseUp, new Event());
		}
		
		public void selectAllFiles() {
			singleFileLabel.setData(null);
			allScannedFilesLabel.setData(SELECTED_STRING);
            dismissedLabel.setData(null);
			
			allScannedFilesLabel.notifyListeners(SWT.MouseUp, new Event());
        }


        public void selectDismissed() {
            singleFileLabel.setData(null);
            allScannedFilesLabel.setData(null);
            dismissedLabel.setData(SELECTED_STRING);

            dismissedLabel.notifyListeners(SWT.MouseUp, new Event());
        }

		public void addSearchText(String text) {
			searchBox.setText(text);
			searchBox.notifyListeners(SWT.KeyUp, new Event());
		}

		/**
		 * Fires MouseUp so the selection listener reads the new index; the double-click option
		 * also runs the double-click action.
		 */
		public void selectRow(int row, boolean doubleClick) {
			issuesTable.setSelection(row);
			issuesTable.notifyListeners(SWT.MouseUp, new Event());

			if(doubleClick) {
				issuesTable.notifyListeners(SWT.MouseDoubleClick, new Event());
			}
		}

		public void selectAllRows() {
			// Selects every row from 0 to the last index.
			issuesTable.setSelection(0, issuesTable.getItemCount() - 1);
		}

		public void navigateUp() {
			Event event = new Event();
			event.keyCode = SWT.ARROW_UP;
			issuesTable.notifyListeners(SWT.KeyDown, event);
		}

		public void navigateDown() {
			Event event = new Event();
			event.keyCode = SWT.ARROW_DOWN;
			issuesTable.notifyListeners(SWT.KeyDown, event);
		}
		
		/**
		 * Calls each KeyDown listener directly with type and widget filled in, so listeners that
		 * read them get values.
		 */
		public void navigateHome() {
			Event event = new Event();
			event.keyCode = SWT.HOME;
			event.type = SWT.KeyDown;
			event.widget = issuesTable;
			
			for (Listener listener : issuesTable.getListeners(SWT.KeyDown)) {
				listener.handleEvent(event);
			}
		}
		
		public void navigateEnd() {
			Event event = new Event();
			event.keyCode = SWT.END;
			event.type = SWT.KeyDown;
			event.widget = issuesTable;
			
			for (Listener listener : issuesTable.getListeners(SWT.KeyDown)) {
				listener.handleEvent(event);
			}
			
		}
		
		public void pressEnter() {
			Event event = new Event();
			event.keyCode = SWT.CR; //Enter
			issuesTable.notifyListeners(SWT.KeyDown, event);
		}
		
		public int getDismissedColumnWidth() {
			return issuesTable.getColumns()[IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal()].getWidth();
		}
		
		public void copySelectedRows() {
		    copyRow();
		}
		
		public boolean isSingleFileButtonSelected() {
			String selectionMarker = (String) singleFileLabel.getData();
    		// Uses reference comparison, so only the SELECTED_STRING constant itself counts as
    		// selected.
    		if (selectionMarker != null && selectionMarker == SELECTED_STRING) {
    			return true;
    		}
            return false;
		}

		public boolean isAllScannedFilesButtonSelected() {
			String selectionMarker = (String) allScannedFilesLabel.getData();
    		if (selectionMarker != null && selectionMarker == SELECTED_STRING) {
    			return true;
    		}
            return false;
        }

        public boolean isDismissedButtonSelected() {
            String selectionMarker = (String) dismissedLabel.getData();
            if (selectionMarker != null && selectionMarker == SELECTED_STRING) {
                return true;
            }
            return false;
		}
		
		public Text getSearchBox() {
			return searchBox;
		}
		
		public void invokeFilter() {
			invokeFilterAction();
		}
		
		public String getSearchText() {
			return searchBox.getText();
		}
		
		public IssuesSortState getSortState() {
			boolean isAscending = issuesTable.getSortDirection() == SWT.UP;
			
			// Requires a sort column to have been set, since its header text is read directly.
			return new IssuesSortState(issuesTable.getSortColumn().getText(), isAscending);
        }

        /**
         * The width change is followed by a Move event so the column-state callback reports it.
         */
        public void resizeColumn(int index, int width) {
            AbstractIssuesScanViewImpl.this.issuesTable.getColumn(index).setWidth(width);
            AbstractIssuesScanViewImpl.this.issuesTable.getColumn(index).notifyListeners(SWT.Move, new Event());
		}
		
		public int getColumnSize(int index) {
		    return AbstractIssuesScanViewImpl.this.issuesTable.getColumn(index).getWidth();
		}
		
		/**
		 * A Move event on any column triggers the order listener, which reads the full new order.
		 */
		public void setColumnOrder(int[] order) {
			AbstractIssuesScanViewImpl.this.issuesTable.setColumnOrder(order);
			AbstractIssuesScanViewImpl.this.issuesTable.getColumn(0).notifyListeners(SWT.Move, new Event());
		}
		
		public TableColumn[] getColumns() {
			return AbstractIssuesScanViewImpl.this.issuesTable.getColumns();
		}
		
		public int[] getColumnOrder() {
			return AbstractIssuesScanViewImpl.this.issuesTable.getColumnOrder();
		}
		
		public String getFilterString() {
			return FILTER_STRING;
		}
		
		public String getSelectedString() {
			return SELECTED_STRING;
		}

		public Color getSelectedButtonColor() {
			return selectedButtonColor;
		}

		public Color getSelectedColor() {
			return selectedColor;
		}
		
		public Color getDeselectedColor() {
			return deselectedColor;
		}
		
		public Cursor getHandCursor() {
			return handCursor;
		}
		
		public Label getSingleFileLabel() {
			return singleFileLabel;
		}
		
		public Label getAllScannedFilesLabel() {
			return allScannedFilesLabel;
		}
		
		public Label getDismissedLabel()
        {
			return dismissedLabel;
        }
		
		public Font getNormalFont() {
			return getFont();
		}
		
		public Font getBoldFont() {
			return boldFont;
        }

        public Composite getFilterComposite()
        {
            return filterComposite;
        }
        
        /**
         * Sets the text budget directly and re-renders without waiting for a resize event.
         */
        public void setLastScanTextWidth(int width) {
			lastScanTextWidth = width;
			updateLastScanMessage();
		}
	}
    
	/**
	 * Constant order fixes the column creation order and the indices of columnInfoList and the
	 * table columns; the numbers are default widths in pixels.
	 */
	protected enum IssuesViewColumnsEnum {
        COLUMN_IMPACT(31),
        COLUMN_TYPE(200),
        COLUMN_LOCATION(200),
        COLUMN_FIRST_DETECTED(180),
        COLUMN_DISMISSED_ON(180);
        
        private int defaultWidth;
        
        IssuesViewColumnsEnum(int defaultWidth){
            this.defaultWidth = defaultWidth;
        }
        
        public int getDefaultWidth(){
            return defaultWidth;
        }
    }
}
