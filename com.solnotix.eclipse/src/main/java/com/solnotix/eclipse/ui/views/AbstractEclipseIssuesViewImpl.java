/*
 * Builds and drives an SWT issues table inside a horizontal sash beside a side detail pane, with a
 * stacked cover panel that can hide the table behind a status message. Subclasses supply the
 * default column headers, the side component and the detail component, and setupIssuesColumns
 * turns ColumnModel definitions into table columns whose cells are filled through the static
 * extractor map. Column moves and resizes flow through saveColumnState into the IssuesModel and
 * the columns-changed callback. Scrolling to the bottom, or pressing down on the last row, asks
 * for the next page and appends a spinner row that updateIssues later removes. The isResizing and
 * isLoading flags are shared by all these handlers to suppress re-entrant resize events and
 * repeated page or sort requests.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.models.issues.AbstractIssue;
import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.issues.IssuesSortState;
import com.solnotix.core.models.issues.RemoteIssue;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.utils.ViewUtils;
import com.solnotix.core.models.view.ColumnModel;
import com.solnotix.core.models.view.DetailViewComponent;
import com.solnotix.core.models.view.IssuesColumnState;
import com.solnotix.core.models.view.IssuesModel;
import com.solnotix.core.models.view.IssuesView;
import com.solnotix.core.models.view.WarningMessageView;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.ui.EclipsePopoverDisplayingView;
import com.solnotix.eclipse.ui.components.AnimatedSpinner;
import com.solnotix.eclipse.ui.components.StatusComposite;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Abstract class for Issues View implementation
 */
public abstract class AbstractEclipseIssuesViewImpl<TIssue extends Issue> extends EclipsePopoverDisplayingView<IssuesModel<TIssue>> implements IssuesView<TIssue> {

    // STATIC FIELDS

    private static final CSLogger logger = Logger.getLogger(AbstractEclipseIssuesViewImpl.class.getName());
    /**
     * Maps a lowercase column identifier to the three functions that render its cells: the first
     * gives the cell text, the second the tooltip and the third an image. CreateColumnInfo
     * lowercases the ColumnModel identifier before lookup, so keys must stay lowercase, and an
     * identifier with no entry makes column creation fail.
     */
    private static final Map<String, IssuesViewColumnInfo.ColumnInfoExtractor> columnInfoExtractors = new HashMap<>();

    static {
        // Severity cells show no text, only the icon chosen from the issue impact, with the impact
        // value itself as the tooltip.
        columnInfoExtractors.put("severity",
            new IssuesViewColumnInfo.ColumnInfoExtractor(
                issue -> "",
                issue -> issue.getImpact(),
                issue -> UIUtils.getSeverityIcon(issue.getImpact())));
        // Location cells show the short display text, while the tooltip carries the file path with
        // its line number.
        columnInfoExtractors.put("location",
            new IssuesViewColumnInfo.ColumnInfoExtractor(
                issue -> issue.getLocationDisplayText(),
                issue -> issue.getIssueFilePathWithLineNo(),
                issue -> null));
        columnInfoExtractors.put("type",
            new IssuesViewColumnInfo.ColumnInfoExtractor(
                issue -> issue.getTypeDisplayText(),
                issue -> issue.getTypeDisplayText(),
                issue -> null));
        columnInfoExtractors.put("domain",
            new IssuesViewColumnInfo.ColumnInfoExtractor(
                AbstractIssue::getDomainName,
                AbstractIssue::getDomainName,
                issue -> null));
        columnInfoExtractors.put("cid",
            new IssuesViewColumnInfo.ColumnInfoExtractor(
                issue -> issue.getExternalId(),
                issue -> issue.getExternalId(),
                issue -> null));
        // This entry uses the formatted first-detected date for both text and tooltip.
        columnInfoExtractors.put("firstdetected",
            new IssuesViewColumnInfo.ColumnInfoExtractor(
                issue -> ViewUtils.DATETIME_FORMATTER.format(issue.getFirstDetectedInstant()),
                issue -> ViewUtils.DATETIME_FORMATTER.format(issue.getFirstDetectedInstant()),
                issue -> null));
    }

    // CONSTANTS

    private static final int TABLE_ROW_VERTICAL_PADDING = 4;
    /**
     * Lower bound in pixels, enforced both on the column a user resizes and on the last resizable
     * column when it absorbs width changes.
     */
    private static final int MIN_COLUMN_WIDTH = 35;
    private static final int DEFAULT_TABLE_WIDTH = 755;

    // FIELDS

    private IssuesTableSorter tableSorter = new IssuesTableSorter(null);
    /**
     * Zero means no row has been measured yet. The MeasureItem listener fills it once, with the
     * first measured height plus TABLE_ROW_VERTICAL_PADDING, and then forces every row to that
     * height.
     */
    private int tableRowHeight = 0;

    // Main composites controlled by general visibility control
    private Composite issuesViewComposite;

    // Main composites controlled by table visibility control
    private Composite warningOrTableComposite;
    /**
     * Switches warningOrTableComposite between showing issuesTable and coverIssuesTableComposite;
     * showIssueTable and hideIssueTableScan only change its topControl.
     */
    private StackLayout warningOrTableLayout;
    private Composite coverIssuesTableComposite;
    /**
     * Status area inside the cover panel, into which updateWarningMessage writes the bold message
     * and the optional scan-details link.
     */
    private StatusComposite coverIssuesTableStatusComposite;

    private Consumer<Integer> onIssueCountChange = new EmptyConsumer();
    /**
     * Has no default, and saveColumnState calls it unconditionally, so it must be set through
     * setOnColumnsChangedAction before columns are moved or resized.
     */
    private Consumer<List<IssuesColumnState>> onColumnsListChanged;
    /**
     * Also has no default; invokeIssueSelection calls it whenever the model returns an issue for
     * the selected index.
     */
    private Consumer<TIssue> onIssueSelection;
    @Override public void setCopyToClipboardAction(Consumer<String> action) { this.copyToClipboard = action; }

    protected Consumer<String> copyToClipboard = new EmptyConsumer();

    protected IssuesModel<TIssue> model;
    protected String jobIdToCancel;
    protected String scanStatusText;
    protected Label scanStatusIcon;
    protected String errorLinkText;
    protected Label lastRefreshedText;
    protected TableViewer issuesTableViewer;
    protected Table issuesTable;
    protected Composite lastScannedComposite;
    protected Composite statusComposite;
    protected StatusComposite scanStatusComposite;
    protected Composite spinnerComposite;
    protected AnimatedSpinner animatedSpinner;
    protected Composite headerComposite;
    protected Composite lastRefreshedComposite;
    protected Composite sourceSelectionComposite;
    protected Composite scanView;
    protected final Supplier<Instant> currentTimeProvider;

    /**
     * Run by fetchMoreData when the user reaches the end of the table; any exception it throws is
     * logged at debug level and swallowed.
     */
    protected Runnable onNextPageNeeded = new EmptyRunnable();

    protected Supplier<Integer> rowCountSupplier;
    /**
     * Queried through hasMorePages, where a null supplier counts as having no more pages.
     */
    protected Supplier<Boolean> hasMorePagesSupplier;
    protected Function<Integer, RemoteIssue> issueSupplier;
    protected Consumer<String> onScanDetailsLinkClicked = new EmptyConsumer();
    protected Runnable onReloadIssuesLinkClicked = new EmptyRunnable();

    /**
     * Raised when a page fetch or a sort click starts. While it is true, further page fetches,
     * sort clicks, column resize handling and order saving are skipped. This class only ever sets
     * it to true.
     */
    protected boolean isLoading = false;
    protected boolean isRunning = false;
    /**
     * Re-entrancy guard. Column setWidth and dispose calls raise SWT Resize and Move events, and
     * this flag makes the handlers ignore the events caused by this class's own adjustments.
     */
    protected boolean isResizing = false;

    /**
     * Last column order recorded by onColumnsOrderChanged. It starts null, so the first move event
     * always counts as a change.
     */
    protected int[] previousColumnOrder;
    protected SashForm sashForm;
    /**
     * Filled by the subclass in getDefaultColumns and used to build the placeholder headers.
     */
    protected ImmutableList<ColumnModel> defaultColumnHeaders;
    /**
     * Column definitions from the last createColumns call. Index i matches table column i created
     * by setupIssuesColumns, and getColumn and getColumnIdentifier use this list to translate
     * between identifiers and header text.
     */
    protected List<ColumnModel> issuesTableColumns;

    // CONSTRUCTORS

    /**
     * Creates a new Issues View implementation.
     *
     * @param parent - the parent {@code Composite}.
     * @param currentTimeProvider - supplies the current time.
     */
    public AbstractEclipseIssuesViewImpl(Composite parent, Supplier<Instant> currentTimeProvider) {
        super(parent, SWT.NONE);
        this.currentTimeProvider = currentTimeProvider;
    }

    // METHODS
    public abstract void getDefaultColumns();
    public abstract void createSideViewComponent(SashForm sideViewParent);

    protected abstract String getNoScansMessage();

    @Override
    public void hidePopover() {
        // Runs on the UI thread through Fluent, so callers on background threads can hide the
        // popover. The disposal check avoids touching a widget that was closed before the task
        // ran.
        Fluent.<Object>beginOnMainThread().thenAsync(ignored -> {
            if (!issuesViewComposite.isDisposed()) {
                this.setTopControl(issuesViewComposite);
                issuesViewComposite.setFocus();
            }
            return Futures.immediateVoidFuture();
        });
    }

    /**
     * Must run after the table columns exist, because updateColumnsOrder reads
     * issuesTable.getColumns() whenever the model carries saved column states. The sorter is
     * rebuilt here so that it uses the model's sort action.
     */
    public void setModel(IssuesModel<TIssue> model) {
        this.model = model;
        updateColumnsOrder(this.model.getColumnsOrder());
        this.tableSorter = new IssuesTableSorter(this.model.getSortAction());
    }

    @Override
    public ListenableFuture<Void> setSelectedIssueAsync() {
        // Selects the model's remembered row, then scrolls the viewer toward the bounds of the
        // first selected item. SWT ignores an out-of-range index, which leaves the selection
        // empty, and then no scrolling happens.
        int selectedIssueIndex = this.model.getSelectedIssueIndex();
        issuesTable.setSelection(selectedIssueIndex);
        TableItem[] items = issuesTable.getSelection();
        if (items.length > 0 ) {
            TableItem item = items[0];
            issuesTableViewer.scrollDown(item.getBounds().x, item.getBounds().y);
        }
        return null;
    }

    @Override
    public void updateIssuesCount() {
        // Reports the size of the full model issue list, not the number of rows currently in the
        // table.
        this.onIssueCountChange.accept(this.model.getIssues().size());
    }

    @Override
    public void setOnIssueSelectionAction(Consumer<TIssue> onIssueSelection) {
        this.onIssueSelection = onIssueSelection;
    }

    @Override
    public void setOnIssueDoubleClickAction(Runnable onIssueDoubleClick) {
        // Each call adds a new mouse listener and a new key listener without removing earlier
        // ones, so calling it twice runs both actions.
        this.issuesTable.addMouseListener(new org.eclipse.swt.events.MouseAdapter() {
            @Override
            public void mouseDoubleClick(org.eclipse.swt.events.MouseEvent event) {
                onIssueDoubleClick.run();
            }
        });

        this.issuesTable.addKeyListener(new org.eclipse.swt.events.KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Only the keypad Enter key triggers the action, because the main Return key has a
                // different key code.
                if (e.keyCode == SWT.KEYPAD_CR) {
                    onIssueDoubleClick.run();
                }
            }
        });
    }

    @Override
    public void setOnIssueCountChanged(Consumer<Integer> onIssueCountChange) {
        this.onIssueCountChange = onIssueCountChange;
    }

    @Override
    public void setSortState(IssuesSortState sortState) {
        // A null sort state leaves both the sorter and the header indicator untouched.
        if (sortState != null) {
            Fluent.<Object>beginOnMainThread(        ).thenAsync(x -> {
                // The sorter may have been built before a model with a sort action was set, so the
                // action is bound here on first use.
                if (tableSorter.getSortAction() == null) {
                    tableSorter.setSortAction(model.getSortAction());
                }
                tableSorter.setSortColumn(sortState.sortField());
                tableSorter.setAscending(sortState.isAscending());
                // getColumn maps the sort field identifier to a table column by its header text.
                // If nothing matches, a null column is passed and the header shows no sort column.
                updateSortUI(getColumn(tableSorter.getSortColumn()), tableSorter.getDirection());
                return Futures.immediateVoidFuture();
            });
        }
    }

    @Override
    public void setUserSearchFilterAction(Consumer<String> action) {
    }

    @Override
    public void hideWarningMessage() {
    }

    @Override
    public void updateIssues() {
        // Replacing the input rebuilds the rows, and any spinner row left at the end by
        // fetchMoreData is removed afterwards. Each call also queues another pair of sash
        // listeners through addSashListener.
        issuesTableViewer.setInput(model.getIssues());
        removeSpinnerItem(issuesTable);
        addSashListener();
    }

    @Override
    public void updateIssueLineNumber(List<Issue> issues) {
    }

    @Override
    public void setOnColumnsChangedAction(Consumer<List<IssuesColumnState>> onColumnsChange) {
        this.onColumnsListChanged = onColumnsChange;

        // The current column list is pushed to the new callback at once. A null or empty
        // issuesTableColumns produces null, and then nothing is sent.
        if (onColumnsListChanged != null) {
            List<IssuesColumnState> issuesColumnStates = convertColumnModelToColumnsList(this.issuesTableColumns);
            if (issuesColumnStates != null) {
                this.onColumnsListChanged.accept(issuesColumnStates);
            }            
        }
    }

    protected void updateColumnsOrder(List<IssuesColumnState> issuesColumnStates) {
        // Null or empty states leave the current column order as it is.
        if (issuesColumnStates == null || issuesColumnStates.isEmpty()) {
            return;
        }

        TableColumn[] columns = issuesTable.getColumns();
        int[] updatedColumnOrder = new int[columns.length];

        // Collectors.toMap throws IllegalStateException on duplicate keys, so each saved state
        // must have a unique name.
        Map<String, IssuesColumnState> columnStateMap = issuesColumnStates.stream()
            .collect(Collectors.toMap(IssuesColumnState::getName, columnState -> columnState));

        // Builds the array SWT expects for setColumnOrder, where slot k holds the creation index
        // of the column shown at position k. For example, if the column created at index 2 has
        // text matching a state with order 0, slot 0 receives 2 and that column is shown first.
        // Matching is by header text, not by identifier.
        for (int i = 0; i < columns.length; i++) {            
            IssuesColumnState state = columnStateMap.get(columns[i].getText());
            if (state != null) {
                updatedColumnOrder[state.getOrder()] = i;
            }
        }
        
        // The new order is applied later on the UI thread, with a disposal check, because the
        // table may already be gone when the task runs.
        this.issuesTable.getDisplay().asyncExec(() -> {
            if (!issuesTable.isDisposed()) {
                this.issuesTable.setColumnOrder(updatedColumnOrder);
            }
        });
    }
    
    public static List<IssuesColumnState> convertColumnModelToColumnsList(List<ColumnModel> columns) {
        // Returns null rather than an empty list for null or empty input, and callers check for
        // null. Each state carries only the identifier and the width, with no order.
        List<IssuesColumnState> issuesColumnStates = new ArrayList<>();
        
        if (columns == null || columns.isEmpty()) {
            return null;
        }
        
        for (ColumnModel columnModel : columns) {
            IssuesColumnState columnState = new IssuesColumnState(columnModel.getIdentifier(), columnModel.getWidth());
            issuesColumnStates.add(columnState);
        }
        
        return issuesColumnStates;
    }

    @Override
    public ListenableFuture<Boolean> isIssuesTableEmptyAsync() {
        // The table is read on the UI thread, the only thread where SWT widgets may be queried. A
        // table that was never created counts as empty.
        return Fluent.<Object>beginOnMainThread().thenAsync(ignored -> {
                return Futures.immediateFuture(
                    (this.issuesTable == null) || (this.issuesTable.getItemCount() == 0));
            }).toFuture();
    }

    @Override
    public void setColumnVisible(String identifier, boolean visible) {
    }

    @Override
    public void setIssueDetails(DetailViewComponent detailViewComponent) {
    }

    @Override
    public void showWarningMessage(WarningMessageView warningMessage) {
    }

    @Override
    public void setUserSearchString(String searchString) {
    }

    @Override
    public void showIssueTable() {
        // Only the StackLayout's top control changes here; no layout is requested.
        warningOrTableLayout.topControl = issuesTable;
    }

    @Override
    public void hideIssueTableScan(String message, String linkText, boolean scanFailed) {
        // The message is written before the cover is raised. The scan-details link is added only
        // when scanFailed is false.
        updateWarningMessage(message, linkText, scanFailed);
        warningOrTableLayout.topControl = coverIssuesTableComposite;

    }

    @Override
    public SolnoTixIssuesTab getTab() {
        return null;
    }
    
    
    public abstract void resetScrollPane();

    @Override
    public abstract Optional<DetailViewComponent> getIssueDetailsComponent();

    /**
     * Initializes the UI for this view.
     *
     * @param parent - the parent {@code Composite}
     */
    @Override
    public void doCreateContent(Composite parent) {

        // Set CSS ids
        ThemeUtils.setCssClass(this, "org.eclipse.e4.ui.css.id");

        /*
         *  Configure component layout
         */
        GridLayout layout = new GridLayout(2,  false);
        this.setLayout(layout);
        
        // Main base composite with single column layout
        Composite baseComposite = new Composite (this, SWT.NONE);
        baseComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        baseComposite.setLayout(UIUtils.createMarginlessLayout(1, false));


        // Set up composites for attributes that are controlled by various visibility checkers
        createTablePopoverStack(baseComposite);
        
        // Both composites are children of the stack created just above, so createTablePopoverStack
        // must run first. setTopControl then selects the issues view. The table itself is not
        // built here; createWarningOrTableComposite has to be called separately, after this method
        // has created scanView and sashForm.
        createIssuesViewComposite(getTablePopoverStack());
        createPopoverComposite(getTablePopoverStack());
        this.setTopControl(issuesViewComposite);
    }

    /**
     * Initializes the UI for the last scanned state view.
     * @param parent - the parent {@code Composite}.
     */
    protected void createLastScannedComposite(Composite parent) {


        // The separator is created before lastScannedComposite, so it comes first in the parent's
        // layout order.
        Composite separatorComposite = new Composite(parent, SWT.NONE);

        this.lastScannedComposite = new Composite(parent, SWT.NONE);


        GridData lastScannedData = new GridData(SWT.FILL, SWT.FILL, true, false);
        this.lastScannedComposite.setLayoutData(lastScannedData);
        GridLayout lastScannedLayout = new GridLayout(1, false);
        lastScannedLayout.horizontalSpacing = 0;
        lastScannedLayout.verticalSpacing = 3;
        lastScannedLayout.marginWidth = 0;
        lastScannedLayout.marginHeight = 0;
        this.lastScannedComposite.setLayout(lastScannedLayout);


        GridData separatorData = new GridData(SWT.FILL, SWT.FILL, false, false);
        // The height hint is taken from lastScannedComposite before lastRefreshedComposite and
        // statusComposite are added to it.
        separatorData.heightHint = this.lastScannedComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        separatorComposite.setLayoutData(separatorData);

        GridLayout separatorLayout = new GridLayout(1, false);
        separatorLayout.marginHeight = 0;
        separatorComposite.setLayout(separatorLayout);


        new Label(separatorComposite, SWT.SEPARATOR | SWT.VERTICAL);


        this.lastRefreshedComposite = new Composite(this.lastScannedComposite,
            SWT.NONE);
        this.lastRefreshedComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        GridLayout lastRefreshedGridLayout = new GridLayout(1, false);
        this.lastRefreshedComposite.setLayout(lastRefreshedGridLayout);

        this.lastRefreshedText = new Label(this.lastRefreshedComposite, SWT.READ_ONLY);

        this.statusComposite = new Composite(this.lastScannedComposite, SWT.NONE);
        this.statusComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
        statusComposite.setLayout(UIUtils.createMarginlessLayout(1, false));

        this.scanStatusComposite = new StatusComposite(this.statusComposite, "preferences__background", 16, false);
    }


    private void createIssuesViewComposite(Composite parent) {

        // sashForm holds scanView as its first pane. The side view added later in
        // createWarningOrTableComposite becomes the second pane.
        this.issuesViewComposite = new Composite(parent, SWT.NONE);
        this.issuesViewComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        this.issuesViewComposite.setLayout(UIUtils.createMarginlessLayout(1, false));

        this.sashForm = new SashForm(this.issuesViewComposite, SWT.HORIZONTAL);
        this.sashForm.setLayout(new GridLayout(1, false));
        this.sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        this.scanView = new Composite(this.sashForm, SWT.NONE);
        this.scanView.setLayout(UIUtils.createMarginlessLayout(1, false));
        this.scanView.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        

        this.headerComposite = new Composite(scanView, SWT.BORDER);

    }

    protected void createWarningOrTableComposite() {

        // Requires the scanView created by createIssuesViewComposite. The table and the cover
        // panel both become children of this stacked composite.
        this.warningOrTableComposite = new Composite(this.scanView, SWT.NONE);
        
        this.warningOrTableLayout = new StackLayout();
        this.warningOrTableLayout.marginWidth = 0; 
        this.warningOrTableComposite.setLayout(this.warningOrTableLayout);
        this.warningOrTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Each repaint of the view requests a layout of the stacked area while the cover panel,
        // rather than the table, is on top, so the centered status message is laid out again.
        this.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                if (warningOrTableLayout.topControl != issuesTable) {
                    warningOrTableComposite.requestLayout();
                }
            }
        });
        // The order of these calls matters. createIssueTableViewer needs issuesTable and calls
        // getDefaultColumns to fill the header-only table. The side view must be added to sashForm
        // before setWeights, which throws IllegalArgumentException unless the number of weights
        // matches the number of panes. The weights give the table pane three fifths of the width
        // and the side view two fifths.
        createIssueTable(warningOrTableComposite);
        createIssueTableViewer();
        createSideViewComponent(sashForm);
        this.sashForm.setWeights(new int[] {3, 2});

        this.warningOrTableLayout.topControl = issuesTable;

        this.coverIssuesTableComposite = new Composite(this.warningOrTableComposite, SWT.NONE);
        GridLayout centerLayout = new GridLayout();       
        centerLayout.marginHeight = 0;
        centerLayout.marginWidth = 0;
        this.coverIssuesTableComposite.setLayout(centerLayout);
        this.coverIssuesTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        this.coverIssuesTableStatusComposite = new StatusComposite(this.coverIssuesTableComposite, "products__tab__background", SWT.NONE, 16, true);        
        GridData coverStatusLayoutData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        this.coverIssuesTableStatusComposite.setLayoutData(coverStatusLayoutData);
    }


    /**
     * Creates the column info for a single column definition.
     * @param columnModel the column definition
     * @return the column info for the column
     */
    protected ColumnInfo CreateColumnInfo(ColumnModel columnModel) {

        String columnId = columnModel.getIdentifier();
        // A severity column gets an empty header label, since its cells show only an icon.
        String columnLabel = columnModel.getHeaderValue().equalsIgnoreCase("severity") ? "" : columnModel.getHeaderValue();
        // Identifiers are lowercased to match the keys of columnInfoExtractors. An unknown
        // identifier throws, and createColumns turns that into a null result.
        IssuesViewColumnInfo.ColumnInfoExtractor extractor = columnInfoExtractors.get(columnId.toLowerCase());
        if(extractor == null) {
        	throw new IllegalArgumentException("No text extractor found for column: " + columnId);
        }

        return new IssuesViewColumnInfo(columnLabel, columnModel.getWidth(), extractor);
    }

    /**
     * Creates the column infos for the Issues Table from the column definitions.
     * @param columns - the column definitions
     * @return the column infos, or null if one of them could not be created
     */
    protected ColumnInfo[] createColumns(List<ColumnModel> columns) {

        // Stores the definitions before the infos are built, so setupIssuesColumns can pair info i
        // with definition i. The store happens even when this method later returns null.
        issuesTableColumns = columns;
        ColumnInfo[] columnsInfo = new ColumnInfo[columns.size()];

        for (int col = 0; col < columns.size(); col++) {
            try {
                columnsInfo[col] = CreateColumnInfo(columns.get(col));
            } catch (Exception e) {
                logger.error("unable to get columninfo for " + columns.get(col).getHeaderValue(), e);
                return null;
            }
        }
        return columnsInfo;
    }

    protected void setupIssuesColumns(ColumnInfo[] columnInfoList) {
        if (issuesTable.isDisposed()) {
            return;
        }

        // The column set is rebuilt from scratch on every call.
        clearTable();

        for (int i = 0; i < columnInfoList.length; i++) {
            ColumnInfo columnInfo = columnInfoList[i];
            ColumnModel columnModel = issuesTableColumns.get(i);
            // The impact column is identified purely by position: whichever column sits at the
            // COLUMN_IMPACT ordinal is centered and gets the impact default width.
            TableColumn column = new TableColumn(issuesTable,
                i == AbstractIssuesScanViewImpl.IssuesViewColumnsEnum.COLUMN_IMPACT.ordinal() ? (SWT.CENTER) : SWT.LEFT);
            column.setText(columnInfo.getName());
            column.setToolTipText(columnInfo.getName());
            column.setAlignment(i == AbstractIssuesScanViewImpl.IssuesViewColumnsEnum.COLUMN_IMPACT.ordinal() ? SWT.CENTER : SWT.LEFT);
            boolean canResize = (i != AbstractIssuesScanViewImpl.IssuesViewColumnsEnum.COLUMN_IMPACT.ordinal()) ||
                (i == AbstractIssuesScanViewImpl.IssuesViewColumnsEnum.COLUMN_DISMISSED_ON.ordinal());
            column.setResizable(canResize);
            column.setMoveable(true);
            column.addSelectionListener(getSelectionAdapter(column, columnModel));
            // Move events feed onColumnsOrderChanged and Resize events feed the individual resize
            // handler, and both persist the column state.
            column.addListener(SWT.Move, this::onColumnsOrderChanged);
            column.addListener(SWT.Resize, handleIndividualColumnResize());

            // Every column other than the impact one gets an even share of the table width left
            // after the impact column, minus one pixel. Example: a table 800 wide, an impact
            // default of 40 and six columns give (800 - 40) / 6 - 1 = 125 for each of the others.
            int tableWidth = issuesTable.getBounds().width;
            int impactWidth = AbstractIssuesScanViewImpl.IssuesViewColumnsEnum.COLUMN_IMPACT.getDefaultWidth();
            int extraSpace = tableWidth - impactWidth;
            int width = (extraSpace / columnInfoList.length) - 1;
            column.setWidth(i == AbstractIssuesScanViewImpl.IssuesViewColumnsEnum.COLUMN_IMPACT.ordinal() ? impactWidth : width);

            // Wrapping each column in a TableViewerColumn lets the viewer fill its cells through
            // the column info's label provider.
            TableViewerColumn tcol = new TableViewerColumn(issuesTableViewer, column);
            tcol.setLabelProvider(new ColumnInfoViewLabelProvider(columnInfo));
        }
        ColumnViewerToolTipSupport.enableFor(issuesTableViewer);
        issuesTable.layout();
        // These calls add new key, mouse wheel and scroll bar listeners every time, so repeated
        // column setups accumulate them.
        addDownKeyListener(issuesTable);
        addVerticalBarListener(issuesTable);
    }

    protected void addSpinnerItem(Table table) {
        // Appends an extra row at the end of the table to host the loading spinner.
        TableItem spinnerItem = new TableItem(table, SWT.CENTER, table.getItemCount());

        TableEditor spinnerEditor = new TableEditor(table);

        spinnerComposite = new Composite(table, SWT.NONE);
        spinnerComposite.setLayout(new GridLayout(1, false));

        GridData statusCompositeGridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
        spinnerComposite.setLayoutData(statusCompositeGridData);

        AnimatedSpinner statusSpinner = new AnimatedSpinner(
            spinnerComposite, SWT.CENTER, false, 16, 16);
        GridData statusSpinnerGridData = new GridData(SWT.CENTER, SWT.FILL, true, false);
        statusSpinnerGridData.widthHint = 16;
        statusSpinnerGridData.heightHint = 16;
        statusSpinner.setLayoutData(statusSpinnerGridData);

        ThemeUtils.setCssClass(spinnerComposite, "products__tab__background");

        spinnerEditor.grabHorizontal = true;
        // The spinner sits in the middle column, for example column 2 of 5. The editor is stored
        // on the row under the key that removeSpinnerItem looks for.
        spinnerEditor.setEditor(spinnerComposite, spinnerItem, issuesTable.getColumnCount() / 2);
        spinnerItem.setData("spinnerEditor", spinnerEditor);
        statusSpinner.show();
    }

    protected void removeSpinnerItem(Table table) {
        // Only the last row is checked, and it is removed only if it carries the spinnerEditor
        // key, so ordinary issue rows are never disposed here.
        TableItem[] items = table.getItems();

        if (items.length > 0) {
            TableItem lastItem = items[items.length - 1];
            TableEditor spinnerEditor = (TableEditor) lastItem.getData("spinnerEditor");

            if (spinnerEditor != null) {
                // The editor control is disposed first, then the editor, then the row itself.
                spinnerEditor.getEditor().dispose();
                spinnerEditor.dispose();

                lastItem.dispose();
            }
        }
    }

    /**
     * Remove all columns from the table
     */
    protected void clearTable() {
        // The flag stays raised while columns are disposed, so the Resize and Move listeners of
        // those columns ignore any events the disposal raises.
        isResizing = true;
        for (TableColumn tableColumn : issuesTable.getColumns()) {
            tableColumn.dispose();
        }
        isResizing = false;
    }


    /**
     * Initializes the UI for the Issues Table with specified header values.
     *
     * @param table - the issues table.
     * @param columns - the column definitions
     */
    protected void createIssuesTableWithOnlyHeaders(Table table, ImmutableList<ColumnModel> columns) {
        // Placeholder columns shown before the real columns are set up: blank headers get 5
        // pixels, named ones get 250, and none of them can be resized.
        for (ColumnModel columnModel : columns) {
            TableColumn tc = new TableColumn(table, SWT.NONE);
            tc.setText(columnModel.getHeaderValue());
            if (tc.getText().equalsIgnoreCase("")) {
                tc.setWidth(5);
            } else {
                tc.setWidth(250);
            }
            tc.setResizable(false);
        }
        table.setLinesVisible(true);

        // No rows are shown until setInput supplies issues.
        issuesTableViewer.setItemCount(0);
    }

    /**
     * Initializes the UI for the Issues Table.
     *
     * @param warningOrTableComposite - the parent {@code Composite}.
     */
    private void createIssueTable(Composite warningOrTableComposite) {
        this.issuesTable = new Table(warningOrTableComposite, SWT.MULTI | SWT.V_SCROLL  | SWT.BORDER | SWT.FULL_SELECTION | SWT.TOP);
        issuesTable.setHeaderVisible(true);
        issuesTable.setLinesVisible(true);
        issuesTable.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));

        // Selection is reported on mouse release, after SWT has updated the selected index.
        issuesTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent event) {
                int index = issuesTable.getSelectionIndex();
                invokeIssueSelection(index, onIssueSelection);
            }
        });

        issuesTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent event) {
                // Arrow keys are handled on release, so getSelectionIndex already reflects the
                // moved selection. END and HOME report the last and the first index directly. On
                // an empty table END passes 0, and invokeIssueSelection ignores any index the
                // model has no issue for.
                if (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.ARROW_UP) {
                    int index = issuesTable.getSelectionIndex();
                    invokeIssueSelection(index, onIssueSelection);
                } else if (event.keyCode == SWT.END) {
                    int length = issuesTable.getItems().length;
                    invokeIssueSelection(length > 0 ? length - 1 : 0, onIssueSelection);
                } else if (event.keyCode == SWT.HOME) {
                    invokeIssueSelection(0, onIssueSelection);
                }
            }
        });
        
        // The first measured height plus the padding is cached and then forced on every row, so
        // all rows share one height. Example: a measured height of 18 gives rows 22 pixels high.
        issuesTable.addListener(SWT.MeasureItem, event -> {
        	if (tableRowHeight == 0 && event.height > 0) {
        		tableRowHeight = event.height + TABLE_ROW_VERTICAL_PADDING;
    		}
            event.height = tableRowHeight; 
        });

        UIUtils.addCopyListenerToControl(issuesTable, this::copyRow);

    }
    
    private void updateWarningMessage(String message, String linkText, boolean scanFailed) {
        // Builds a bold message followed by a blank line. The scan-details link is appended only
        // for scans that did not fail, and clicking it invokes onScanDetailsLinkClicked.
        StyledTextUtil.StyledTextContentBuilder inProgressScan = StyledTextUtil.StyledTextContentBuilder.newBuilder()
            .addBoldText(message)
            .addUnstyledText("\n\n");

        if (!scanFailed) {
            inProgressScan.addLink(Messages.getMessage("IssuesViewIssueTableCoverScanDetailsLink"), "showScanDetails", onScanDetailsLinkClicked);
        } 

        coverIssuesTableStatusComposite.setInProgressState(inProgressScan);
    }

    private void invokeIssueSelection(int index, Consumer<TIssue> onIssueSelection) {
        // The model decides whether the index is valid. A null issue leaves both the stored
        // selection and the callback untouched.
        TIssue modelIssue = this.model.getIssue(index);
        if (modelIssue != null) {
            this.model.setSelectedIssueIndex(index);
            onIssueSelection.accept(modelIssue);
        }
    }

    private void createIssueTableViewer() {
        // Associating an element with a row is skipped whenever either of them is null.
        issuesTableViewer = new TableViewer(this.issuesTable) {
            @Override
            protected void associate(Object element, Item item)
            {
                if (element != null && item != null) {
                    super.associate(element, item);
                }

            }
        };
        // Hash lookup speeds up finding the row for an element, and it relies on the issues'
        // equals and hashCode.
        issuesTableViewer.setUseHashlookup(true);
        issuesTableViewer.setContentProvider(new ArrayContentProvider());

        // getDefaultColumns must set defaultColumnHeaders, which is read on the very next line.
        getDefaultColumns();

        createIssuesTableWithOnlyHeaders(issuesTable, defaultColumnHeaders);
    }

    private boolean isScrollAtBottom(ScrollBar verticalBar) {

        // True once the thumb reaches the end of the range. Example: selection 60, thumb 40 and
        // maximum 100 give 100 >= 100, so the view counts as being at the bottom.
        if (verticalBar.getSelection() + verticalBar.getThumb() >= verticalBar.getMaximum()) {
            return true;
        }

        return false;
    }

    private void addDownKeyListener(Table table) {
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {

                // Pressing down on the last row asks for the next page, but only if one exists and
                // no load is running. keyPressed fires before the table moves the selection, so
                // the index compared is the row the key was pressed on.
                if (e.keyCode == SWT.ARROW_DOWN) {

                    int selectedIndex = table.getSelectionIndex();
                    if (selectedIndex == table.getItemCount() - 1 && hasMorePages() && ! isLoading) {
                        fetchMoreData();
                    }
                }
            }

        });
    }

    private void addVerticalBarListener(Table table) {
        ScrollBar verticalBar = table.getVerticalBar();
        if (verticalBar != null) {

            // Wheel scrolling and scroll bar dragging both request the next page once the bar is
            // at the bottom.
            table.addMouseWheelListener(e -> {
                if (isScrollAtBottom(verticalBar) && ! isLoading && hasMorePages()) {
                    fetchMoreData();}});

            verticalBar.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (isScrollAtBottom(verticalBar) && hasMorePages() && ! isLoading) {
                        fetchMoreData();
                    }
                }
            });
        }
    }

    private void onColumnsOrderChanged(Event event) {
        int[] currentOrder = issuesTable.getColumnOrder();
        // Saves only when the order has really changed and no programmatic resize or load is
        // running. The copy keeps the stored order separate from the array SWT returned.
        if (!Arrays.equals(currentOrder, previousColumnOrder) && ! isResizing && ! isLoading) {
            saveColumnState();
            previousColumnOrder = Arrays.copyOf(currentOrder, currentOrder.length);
        }
    }

    private void addSashListener() {
        // Deferred to a later UI cycle so that the sashes of sashForm exist. Each Sash child gets
        // a selection listener and a mouse-up listener.
        this.getDisplay().asyncExec(() -> {
            for (Control control : sashForm.getChildren()) {
                if (control instanceof Sash sash) {
                    sash.addListener(SWT.Selection, event -> {
                        int totalWidth = this.sashForm.getClientArea().width;
                        int leftWidth = this.issuesTable.getClientArea().width;

                        // Keep the issues table at least 500 pixels wide
                        if (leftWidth < 500) {
                            // SashForm weights are relative, so these pixel values act as weights.
                            // With a client width of 1200 they become 500 and 700, giving the
                            // table pane 500 of 1200 parts. The width checked is the table's
                            // client area, not the pane's.
                            int rightWeight = totalWidth - 500;
                            sashForm.setWeights(new int[]{500, rightWeight});
                        }

                        // resize the table columns to the new table width
                        resizeTableColumns();
                    });

                    sash.addListener(SWT.MouseUp, event -> {
                        // Lays out the sash form and its children again once the drag ends.
                        this.sashForm.layout(true);
                    });
                }
            }
        });
    }

    public void resizeTableColumns() {
        // Skipped while another resize or a load is running, or before any model is set.
        if (this.isResizing || this.isLoading || this.model == null) {
            return;
        }

        this.isResizing = true;

        try {
            TableColumn[] columns = this.issuesTable.getColumns();
            int[] tableOrder = this.issuesTable.getColumnOrder();

            if (columns.length <= 0 || this.model.getColumnsOrder().size() <= 0) {
                return;
            }

            int totalWidth = this.issuesTable.getClientArea().width;
            // The saved states, sorted by their order field, supply the saved widths whose sum is
            // the basis for scaling.
            List<IssuesColumnState> sortedColumns = this.model.getColumnsOrder().stream()
                .sorted(Comparator.comparingInt(IssuesColumnState::getOrder))
                .toList();

            int resizableTotalWidth = 0;

            for (int index : tableOrder) {
                resizableTotalWidth += sortedColumns.get(index).getWidth();
            }

            // Each resizable column is scaled by its share of the saved total. Example: a column
            // 200 wide, a saved total of 1000 and a table 750 wide give round(0.2 * 750) = 150. A
            // zero total leaves all widths unchanged.
            if (resizableTotalWidth > 0) {
                for (int i=0; i<tableOrder.length; i++) {
                    TableColumn column = columns[tableOrder[i]]; 
                    if (column.getResizable()) {
                        int newWidth = (int) Math.round(((double) column.getWidth() / resizableTotalWidth) * totalWidth);
                        column.setWidth(newWidth);
                    }
                }
            }

            this.issuesTable.layout();
        } finally {
            // The flag is cleared before saving so that the save is not blocked. The state is
            // saved even when the method returns early from inside the try.
            this.isResizing = false;

            this.saveColumnState();
        }
    }

    /*
     * Handles a column resize and ensures that the appropriate size change is applied to the last column/resized column.
     */
    public Listener handleIndividualColumnResize() {
        return event -> {
            TableColumn resizedColumn = (TableColumn) event.widget; 

            if (this.isResizing || this.isLoading) {
                return;
            }
            this.isResizing = true;

            try {
                TableColumn[] columns = this.issuesTable.getColumns();
                int resizedIndex = -1, totalWidth = this.issuesTable.getClientArea().width, totalUsedWidth = 0, lastResizableIndex = -1;
                
                // A single pass finds the resized column's index, the last resizable column and
                // the sum of all column widths.
                for (int i = 0; i < columns.length; i++) {
                    if (columns[i] == resizedColumn) {
                        resizedIndex = i;
                    }

                    if (columns[i].getResizable()) {
                        lastResizableIndex = i;
                    }

                    totalUsedWidth += columns[i].getWidth();
                }

                if (resizedIndex == -1 || lastResizableIndex == -1) {
                    return;
                }        

                // Keep the resized column at least the minimum width.
                if (columns[resizedIndex].getWidth() <= MIN_COLUMN_WIDTH) {
                    columns[resizedIndex].setWidth(MIN_COLUMN_WIDTH);
                }

                // Adjust the last column's width based on the total width of the table.
                if (totalWidth > totalUsedWidth) {    
                    // Spare space goes to the last resizable column. For example, a table 700 wide
                    // with 650 used adds 50 to that column.
                    int delta = totalWidth - totalUsedWidth;                
                    int newWidth = columns[lastResizableIndex].getWidth() + delta;
        
                    columns[lastResizableIndex].setWidth(Math.max(newWidth, MIN_COLUMN_WIDTH));
                } else if (totalUsedWidth > totalWidth) {
                    // Example: a table 700 wide with 760 used gives a delta of 60. A last column
                    // of 80 would drop to 20, so it is held at 35, and the resized column gives
                    // back the 15-pixel difference.
                    int delta = totalUsedWidth - totalWidth;
                    int newWidth = columns[lastResizableIndex].getWidth() - delta;
        
                    columns[lastResizableIndex].setWidth(Math.max(newWidth, MIN_COLUMN_WIDTH));
                    
                    if (newWidth < MIN_COLUMN_WIDTH) {
                        columns[resizedIndex].setWidth(columns[resizedIndex].getWidth() + newWidth - MIN_COLUMN_WIDTH);
                    }
                }
        
                this.issuesTable.layout();
            } finally {
                this.isResizing = false;
            }

            // The early returns above skip this save; by this point the finally block has already
            // cleared the flag.
            this.saveColumnState();
        };
    }

    public void saveColumnState() {
        // Records each column in display order: i is the position on screen and order[i] is the
        // creation index. The header text is stored as the name, which updateColumnsOrder later
        // matches against. The model is updated before the callback is told.
        List<IssuesColumnState> issuesColumnStates = new ArrayList<>();
        TableColumn[] columns = this.issuesTable.getColumns();        
        int[] order = this.issuesTable.getColumnOrder();

        for (int i=0; i<order.length; i++) {            
            IssuesColumnState columnState = new IssuesColumnState(columns[order[i]].getText(), columns[order[i]].getWidth(), i);
            issuesColumnStates.add(columnState);
        }

        this.model.setColumnsOrder(issuesColumnStates);        
        this.onColumnsListChanged.accept(issuesColumnStates);
    }

    /*
     * Applies saved column widths to the issues table columns.
     */
    protected void applyStoredColumnWidths() {
        if (this.isResizing || this.model == null) {
            return;
        }

        this.isResizing = true;

        try {
            TableColumn[] columns = this.issuesTable.getColumns();
            int[] tableOrder = this.issuesTable.getColumnOrder();

            if (columns.length == 0 || this.model.getColumnsOrder().isEmpty()) {
                return;
            }

            List<IssuesColumnState> sortedColumns = this.model.getColumnsOrder().stream()
                    .sorted(Comparator.comparingInt(IssuesColumnState::getOrder))
                    .toList();
            int newIssueTableWidth = 0, newIssueDetailsWidth = 0;

            // The i-th saved width, by order, goes to the column displayed at position i, so
            // widths follow display position rather than column identity.
            for (int i=0; i<tableOrder.length; i++) {
                TableColumn column = columns[tableOrder[i]];
                int savedWidth = sortedColumns.get(i).getWidth();

                column.setWidth(savedWidth);
                newIssueTableWidth += savedWidth;
            }

            this.issuesTable.layout();
            // Whatever width of sashForm is left over becomes the detail pane's weight. Example: a
            // 1000-pixel sash form and saved widths summing to 600 give weights of 600 and 400. If
            // the columns fill the whole width, the weights are left as they were.
            newIssueDetailsWidth = this.sashForm.getClientArea().width - newIssueTableWidth;
            
            if (newIssueDetailsWidth > 0) {
                this.sashForm.setWeights(new int[]{newIssueTableWidth, newIssueDetailsWidth});
            }            

            // The save runs while isResizing is still true; that flag only stops the Resize and
            // Move handlers.
            this.saveColumnState();
        } finally {
            this.isResizing = false;
        }
    }

    private void fetchMoreData() {
        // Raised before the callback runs, so scroll and key triggers fired in the meantime do not
        // request the same page again.
        this.isLoading = true;
        // The spinner row is appended before the page is requested; updateIssues removes it when
        // new input arrives.
        this.addSpinnerItem(this.issuesTable);

        try {
            onNextPageNeeded.run();
        } catch (Exception ex) {
            logger.debug("Unable to load next page. " + ex);
        }
    }
    
    private Boolean hasMorePages() {
        if(this.hasMorePagesSupplier != null && this.hasMorePagesSupplier.get()) {
            return true;
        }
        return false;
    }

    private void copyRow() {
        // Builds the clipboard text on the UI thread, one tab-separated line per selected row:
        // impact, the type and location cell texts, then the formatted first-detected date. Rows
        // are separated by newlines, with none after the last.
        Fluent.<Object>beginOnMainThread().thenAsync(x -> {
            StringBuilder stringBuilder = new StringBuilder();
            TableItem[] selection = issuesTable.getSelection();
            
            for (int i = 0; i < selection.length; i = i+1) {
                TableItem selectedRow = selection[i];
                if (selectedRow == null) {
                    logger.warn("Error occurred while copying row " + (i + 1) + " of " + selection.length + " - selected row is null");
                } else {
                    // With an ArrayContentProvider, the row's data is the issue element the viewer
                    // bound to it.
                    Issue selectedIssue = (Issue) selectedRow.getData();
                    if (selectedIssue == null) {
                        // Falls back to the model issue at the row's index within the table.
                        selectedIssue = model.getIssue(issuesTable.indexOf(selectedRow));
                        if (selectedIssue == null) {
                            logger.warn("Error occurred while copying row " + (i + 1) + " of " + selection.length + " - selected issue is null and could not be acquired from model.");                            
                            continue;
                        }
                    }
                    stringBuilder.append(selectedIssue.getImpact());
                    stringBuilder.append("\t");
                    // Type and location are read at the fixed column indexes from
                    // IssuesViewColumnsEnum, so the text comes from whichever column was created
                    // at that index, whatever the display order.
                    stringBuilder.append(selectedRow.getText(AbstractIssuesScanViewImpl.IssuesViewColumnsEnum.COLUMN_TYPE.ordinal()));
                    stringBuilder.append("\t");
                    stringBuilder.append(selectedRow.getText(AbstractIssuesScanViewImpl.IssuesViewColumnsEnum.COLUMN_LOCATION.ordinal()));
                    stringBuilder.append("\t");
                    stringBuilder.append(ViewUtils.DATETIME_FORMATTER.format(selectedIssue.getFirstDetectedInstant()));
                    if (i < selection.length - 1) {
                        stringBuilder.append("\n");
                    }
                }
            }
            
            copyToClipboard.accept(stringBuilder.toString());
            return Futures.immediateVoidFuture();
        });
    }

    private void updateSortUI(TableColumn column, int direction) {
        issuesTable.setSortDirection(direction);
        issuesTable.setSortColumn(column);
    }
    
    private TableColumn getColumn(String columnName) {
        // Translates the sort field identifier into a header value through issuesTableColumns,
        // then finds the table column with that text, ignoring case in both steps. The result is
        // null when no definition or no column matches.
        String columnHeaderValue = null;
        if (this.issuesTableColumns != null) {
            for(ColumnModel columnModel : this.issuesTableColumns) {
                if (columnModel.getIdentifier().equalsIgnoreCase(columnName)) {
                    columnHeaderValue = columnModel.getHeaderValue();
                    break;
                }
            }
            
            for (TableColumn column : this.issuesTable.getColumns()) {
                if (column.getText().equalsIgnoreCase(columnHeaderValue)) {
                    return column;
                }
            }
            
            return null;
        } else {
            return null;
        }
    }

    private SelectionAdapter getSelectionAdapter(TableColumn column, ColumnModel columnModel)
    {
    return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clicks are ignored while loading or on columns that do not support sorting. The
                // table is emptied and isLoading is raised before the sort toggles, so further
                // sort clicks and page loads are ignored afterwards.
                if (!isLoading && columnModel.supportsSorting()) {
                    isLoading = true;
                    // Clear the table
                    issuesTableViewer.setInput(List.of());
                    // The sorter works with identifiers, so the clicked header text is mapped back
                    // to one first.
                    tableSorter.toggleSortOrder(getColumnIdentifier(column.getText()));
                    updateSortUI(column, tableSorter.getDirection()); 
                }
            }
        };
    }
    
    private String getColumnIdentifier(String column) {
        // Header text is matched without regard to case. An unknown header yields an empty string
        // rather than null.
        for (ColumnModel columnModel : issuesTableColumns) {
            if (columnModel.getHeaderValue().equalsIgnoreCase(column)) {
                return columnModel.getIdentifier();
            }
        }
        
        return "";
    }    
}
