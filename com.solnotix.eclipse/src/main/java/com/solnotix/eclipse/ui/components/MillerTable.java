package com.solnotix.eclipse.ui.components;

import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyBiConsumer;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Row of side-by-side single-column tables, one per header, keyed by column index 0..n-1. Rows are
 * plain strings; loading and paging state is shared across all columns.
 */
public class MillerTable extends Composite {

    public static final int COMPOSITE_BORDER = 10;
    public static final int ERROR_ROW_HEIGHT = 35;

    /**
     * Only one loading flag and one spinner exist for the whole widget, so a second column's
     * loading state overwrites the first's.
     */
    private boolean isLoading = false;
    /**
     * Set by showColumnError and cleared when new column data arrives; while set, scroll, wheel
     * and down-key paging stay off for every column.
     */
    private boolean hasError = false;
    private String errormessage;
    private StatusComposite spinnerComposite;
    private Map<Integer, TableViewer> columns = new HashMap<>();
    /**
     * No-op defaults mean listeners can fire before a caller registers handlers without a null
     * check.
     */
    private BiConsumer<Integer, Integer> onTableSelectionChanged = new EmptyBiConsumer();
    private Consumer<Integer> onNextPageNeeded = new EmptyConsumer();
    private int tableRowHeight = 0;
    /**
     * Columns with no entry count as having a next page, so fetchMoreData may ask for more before
     * any data has arrived.
     */
    private Map<Integer, Boolean> hasNextPages = new HashMap<>();

    public MillerTable(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Equal-width grid, one cell per header. The shell is resized to 200 pixels per column by 350
     * high, so three headers give a 600x350 shell.
     */
    public void createTable(Composite parent, String[] columnHeaders) {
        GridLayout millerGridLayout = new GridLayout(columnHeaders.length, true);
        millerGridLayout.marginWidth = 0;
        millerGridLayout.horizontalSpacing = 0;
        setLayout(millerGridLayout);
        GridData millerGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        millerGridData.heightHint = 200;
        setLayoutData(millerGridData);

        for (int i = 0; i < columnHeaders.length; i++) {
            TableViewer tableViewer = createTableViewer(this, columnHeaders[i], i);
            columns.put(i, tableViewer);
            tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }

        getShell().setSize(columnHeaders.length * 200, 350);
        resizeTables();
        getShell().layout();
    }

    /**
     * Called when new data for a specified column is retrieved. 
     * @param columnIndex which column the data is for.
     * @param rows the rows to add
     * @param replace whether or not to replace the existing column rows, or rather, append the new rows.
     * @param hasNextPage whether more rows can be fetched for this column.
     */
    public void updateColumnData(int columnIndex, String[] rows, boolean replace, boolean hasNextPage) {
        // Recorded before touching the viewer so fetchMoreData sees the latest paging state even
        // if a later step throws.
        hasNextPages.put(columnIndex, hasNextPage);

        TableViewer tableViewer = columns.get(columnIndex);
        
        // The spinner row must go before rows are appended; otherwise new rows would land after it
        // and removeSpinnerItem, which only checks the last row, would miss it.
        if (isLoading) {
        	removeSpinnerItem(tableViewer.getTable());
        }

        if (!replace) {
            for (String row : rows) {
                tableViewer.add(row);
            }
        } else {
            // A leftover spinner or error row is removed first, since setInput would reuse it for
            // data and keep its editor composite.
            removeSpinnerItem(tableViewer.getTable());
            tableViewer.setInput(rows);
        }
        
        isLoading = false;
        hasError = false;
    }
    
    /**
     * Width is split evenly after subtracting COMPOSITE_BORDER; a parent width of 610 with three
     * columns gives 200 pixels each. Integer division drops the remainder.
     */
    public void resizeTables() {
        if (columns.size() > 0) {
            int totalWidth = getParent().getSize().x - COMPOSITE_BORDER;
            int columnWidth = totalWidth / columns.size();
            
            for (TableViewer tableViewer : columns.values()) {
                resizeTable(tableViewer, columnWidth);
            }
        }
    }

    public void setOnTableSelectionChanged(BiConsumer<Integer, Integer> onTableSelectionChanged) {
        this.onTableSelectionChanged = onTableSelectionChanged;
    }

    public void setOnNextPageNeeded(Consumer<Integer> onNextPageNeeded) {
        this.onNextPageNeeded = onNextPageNeeded;
    }

    /**
     * Throws NullPointerException for an index that createTable never created.
     */
    public void clearRows(Integer columnIndex) {
    	columns.get(columnIndex).getTable().removeAll();
    }

    /**
     * Appends a spinner row and replaces the shared spinnerComposite, so only the most recent
     * loading column keeps a reference to its composite.
     */
    public void showColumnLoading(int columnIndex) {
        isLoading = true;
        addSpinnerItem(columns.get(columnIndex).getTable());
        spinnerComposite.setInProgressState(Messages.getMessage("SourceSelectionLoading"));
    }

	/**
	 * Turns the spinner row into an error row in place. The row is grown by ERROR_ROW_HEIGHT so
	 * the message fits. If the last row is not a spinner row, only the flags change.
	 */
	public void showColumnError(int columnIndex, String message) {
		errormessage = message;
		isLoading = false;
		hasError = true;
		TableItem[] items = columns.get(columnIndex).getTable().getItems();
		if (items.length > 0) {
			TableItem lastItem = items[items.length - 1];
		    TableEditor spinnerEditor = (TableEditor) lastItem.getData("spinnerEditor");
            if (spinnerEditor != null) {
                spinnerEditor.verticalAlignment = SWT.TOP;
                spinnerEditor.minimumHeight = spinnerComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + ERROR_ROW_HEIGHT;
                spinnerComposite.getStatusText().setToolTipText(errormessage);
	            spinnerComposite.setCompletedState(ImageUtils.getImage(ImageKey.SCAN_RESULT_FAILED_ICON), errormessage);
	            requestLayout();
            }
		}
	}

    private TableViewer createTableViewer(Composite parent, String tableName, int index) {
        final TableViewer tableViewer = new TableViewer(parent, SWT.BORDER | SWT.V_SCROLL);
        final Table table = tableViewer.getTable();
		ThemeUtils.setCssClass(table, "preferences__background");
        table.setHeaderVisible(true);
        table.setLinesVisible(false);

        final TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);

        TableColumn tableColumn = tableViewerColumn.getColumn();
        tableColumn.setText(tableName);

        // Set table viewer data
        columns.put(index, tableViewer);
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());
        tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return element.toString();
            }
        });

        // The first measured row fixes a height of the native height plus 5, and every row in
        // every table then uses it. This keeps the spinner editor rows and text rows consistent.
        table.addListener(SWT.MeasureItem, event -> {
            if (tableRowHeight == 0 && event.height > 0) {
                tableRowHeight = event.height + 5;
            }
            event.height = tableRowHeight;
        });
        
        addSelectionListener(tableViewer.getTable(), index);
        addScrollListener(tableViewer.getTable(), index);
        addDownKeyListener(tableViewer.getTable(), index);
        addPaintListener(tableViewer.getTable());
        
        return tableViewer;
    }

    private void addSelectionListener(Table table, int columnIndex) {
        table.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                TableItem selectedItem = (TableItem) e.item;
                int selectedRow = table.indexOf(selectedItem);
                onTableSelectionChanged.accept(columnIndex, selectedRow);
            }
        });
    }

    private void addScrollListener(Table table, int columnIndex) {
        ScrollBar scrollBar = table.getVerticalBar();

        // Fetch more rows when the scroll bar is moved to the very end.
        scrollBar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Exact equality means the thumb touches the end. Skipped while loading or after
                // an error so one scroll doesn't queue duplicate page requests.
                if (!isLoading && !hasError
                        && scrollBar.getSelection() + scrollBar.getThumb() == scrollBar.getMaximum()) {
                    fetchMoreData(columnIndex);
                }
            }
        });

        // The scroll bar listener receives no event when the bar doesn't move, so mouse wheel
        // scrolling at the bottom of the table is handled separately.
        table.addMouseWheelListener(e -> {
        	// If we're not loading and there was no error, scrolling at the end of the list fetches more.
        	if (isScrollAtBottom(scrollBar)  && !isLoading && !hasError)  {
        		fetchMoreData(columnIndex);
        	}
        });
    }

    /**
     * Add a key listener which listens for the 'down' arrow key to be pressed on the last row in the table.
     * This code assumes that listening for a 'down' arrow key event where the last row is already selected,
     * means that we should add more rows. However, the limitation of this approach is that if a user clicks
     * on an entry using the mouse or something similar, until the down arrow key is pressed again, we 
     * won't know that the last row is selected.
     */
    private void addDownKeyListener(Table table, int columnIndex) {
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.ARROW_DOWN) {
                    int selectedIndex = table.getSelectionIndex();
                    // Also true for an empty table, where the selection index -1 equals itemCount
                    // - 1.
                    if ((selectedIndex == table.getItemCount() - 1) && !isLoading && !hasError) {
                        fetchMoreData(columnIndex);
                    }
                }
            }
        });
    }
    
    private void addPaintListener(Table table) {
		table.addPaintListener(new PaintListener() {
			@Override
            public void paintControl(PaintEvent e) {
                // The empty-state text is drawn directly rather than added as a row, so it never
                // counts as an item and never triggers paging.
                if (table.getItemCount() == 0) {
                    String message = Messages.getMessage("SourceSelectionMillerTableNoItems");
                    Point size = e.gc.textExtent(message);
                    Rectangle area = table.getClientArea();
                    int x = (area.width - size.x) / 2;
                    int y = (area.height - size.y) / 2;
                    e.gc.drawText(message, x, y, true);
                }
            }
        });
	}

    /**
     * Adds the composite item which displays the loading status.
     */
    private void addSpinnerItem(Table table) {
    	// Inserted at the end; removeSpinnerItem and showColumnError find it only while it stays
    	// the last row.
    	TableItem spinnerItem = new TableItem(table, SWT.CENTER, table.getItemCount());
    	
    	TableEditor spinnerEditor = new TableEditor(table);
        GridData statusCompositeGridData = new GridData(SWT.CENTER, SWT.TOP, true, false);
		spinnerComposite = new StatusComposite(table, "preferences__background",
				16, false);
		spinnerComposite.setLayoutData(statusCompositeGridData);
		spinnerEditor.grabHorizontal = true;
        spinnerEditor.minimumHeight = spinnerComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 10;
        spinnerEditor.setEditor(spinnerComposite, spinnerItem, 0);
        // This key marks the row as the spinner row; the lookups in removeSpinnerItem and
        // showColumnError depend on it.
        spinnerItem.setData("spinnerEditor", spinnerEditor);
    }

    /**
     * Go to the last row in the table, and if it's the loading spinner, 
     * then remove it.
     */
    private void removeSpinnerItem(Table table) {
        TableItem[] items = table.getItems();
        if (items.length > 0) {
            TableItem lastItem = items[items.length - 1];
            TableEditor spinnerEditor = (TableEditor) lastItem.getData("spinnerEditor");
            if (spinnerEditor != null) {
                // The composite, the editor and then the row are disposed, so the native widgets
                // do not outlive the row.
                spinnerEditor.getEditor().dispose();
                spinnerEditor.dispose();
                lastItem.dispose();
            }
        }
    }
    
    private void resizeTable(TableViewer tableViewer, int width) {
        if (tableViewer != null) {
            Table table = tableViewer.getTable();
            // Expects the GridData set in createTable; a table without layout data would throw
            // here.
            GridData gridData = (GridData) table.getLayoutData();
            gridData.widthHint = width;
            table.setLayoutData(gridData);
            for (TableColumn column : table.getColumns()) {
                column.setWidth(width);
            }
            table.getParent().layout();
            table.layout();
        }
    }

    private void fetchMoreData(int columnIndex) {
    	// If we haven't reached the end, then fetch more
        if (hasNextPages.getOrDefault(columnIndex, true)){
	        showColumnLoading(columnIndex);
	        onNextPageNeeded.accept(columnIndex);
    	}
    }

    private boolean isScrollAtBottom(ScrollBar verticalBar) {
    	// Uses >= unlike the scroll listener, since the wheel can report a position at or past the
    	// end when the bar cannot move further.
    	if (verticalBar.getSelection() + verticalBar.getThumb() >= verticalBar.getMaximum()) {
    		return true;
    	}
    	return false;
    }

	public TestAccessor getTestAccessor() {
		return new TestAccessor();
	}

	public class TestAccessor {

		public boolean isLoading() {
			return isLoading;
		}
		
		public Map<Integer, TableViewer> getColumns() {
			return columns;
		}
		
		public void selectColumnValue(int columnIndex, int rowIndex) {
			Event event = new Event();
			Table table = getColumns().get(columnIndex).getTable();
			event.item = table.getItem(rowIndex);
			table.notifyListeners(SWT.Selection, event);
		}
	}
}
