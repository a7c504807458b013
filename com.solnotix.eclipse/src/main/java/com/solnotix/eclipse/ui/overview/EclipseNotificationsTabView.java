/*
 * Shows notification messages in a virtual SWT table driven by a JFace TableViewer, placed in a
 * stack with a popover composite so that only one of the two is on top. doCreateContent builds the
 * stack first, then the table and the popover inside it, and starts with the table shown. setModel
 * passes the model's alerts to updateAlerts, which replaces the viewer input. Selection changes,
 * mouse-up clicks and item counts are passed to caller-supplied consumers as the table's selection
 * index or row count. The update, selection and count methods run their widget work through
 * Threading.runOnMainThread and log any ExecutionException instead of rethrowing it.
 */
package com.solnotix.eclipse.ui.overview;

import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.models.view.NotificationsTabModel;
import com.solnotix.core.models.view.NotificationsTabView;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.ui.EclipsePopoverDisplayingView;
import com.solnotix.eclipse.ui.util.UIUtils;
import com.solnotix.eclipse.ui.views.ColumnInfo;
import com.solnotix.eclipse.ui.views.ColumnInfoViewLabelProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

public class EclipseNotificationsTabView extends EclipsePopoverDisplayingView<NotificationsTabModel> implements NotificationsTabView {
    private static final CSLogger logger = Logger.getLogger(EclipseNotificationsTabView.class.getName());

    private Table alertTable;
    private TableViewer alertTableViewer;
    /**
     * Starts as an EmptyConsumer so updateAlertsCount and the selection listener can call accept
     * before any setter runs, without a null check.
     */
    private Consumer<Integer> onAlertsCountChange = new EmptyConsumer();
    private Consumer<Integer> onAlertSelected = new EmptyConsumer();

    public EclipseNotificationsTabView(Composite parent) {
        super(parent, SWT.NONE);
    }

    @Override
    public void doCreateContent(Composite parent) {
        final var myContainerLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        setLayout(new GridLayout(1, false));
        setLayoutData(myContainerLayoutData);

        final var baseComposite = new Composite(this, SWT.NONE);
        baseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        baseComposite.setLayout(UIUtils.createMarginlessLayout(1, false));

        // The stack has to exist first, because the table and the popover are both created with
        // getTablePopoverStack() as their parent.
        createTablePopoverStack(baseComposite);
        createAlertsTableComposite(getTablePopoverStack());
        createPopoverComposite(getTablePopoverStack());

        // The table is the first control shown; hidePopover switches back to it later.
        setTopControl(alertTable);

        // Select the row under the mouse pointer while hovering
        alertTable.addMouseMoveListener(e -> {
            // getItem(Point) gives null when the pointer is over empty space below the last row,
            // which falls into the else branch and clears the selection.
            final TableItem row = alertTable.getItem(new Point(e.x, e.y));
            if (row != null) {
                // Deselecting first leaves only the hovered row selected. select() does not send
                // SWT.Selection events, so hovering never calls onAlertSelected; a click reads the
                // hovered selection through getSelectionIndex instead.
                alertTable.deselectAll();
                alertTable.setFocus();
                alertTable.setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
                final int rowIndex = getIndexFromTableItem(row);
                if (rowIndex >= 0) {
                    alertTable.select(rowIndex);
                }

            } else {
                alertTable.setCursor(null);
                alertTable.deselectAll();
            }
        });
    }

    /**
     * Linear scan on every mouse move, using equals on the items; returns -1 when the item is not
     * among the table's current rows.
     */
    private int getIndexFromTableItem(final TableItem row) {
        final TableItem[] allRows = this.alertTable.getItems();
        for (int i = 0; i < allRows.length; i++) {
            if (allRows[i].equals(row)) {
                return i;
            }
        }

        return -1;
    }

    private void createAlertsTableComposite(final Composite parent) {
        // FULL_SELECTION highlights the whole row, so the hover selection stays visible across
        // both columns.
        this.alertTable = new Table(parent, SWT.UP | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
        this.alertTable.setHeaderVisible(false);
        this.alertTable.setLinesVisible(false);
        this.alertTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        this.alertTableViewer = new TableViewer(this.alertTable);
        // With hash lookup the viewer maps elements to table items by hashCode and equals, so
        // alerts that compare equal are handled as the same row.
        this.alertTableViewer.setUseHashlookup(true);
        this.alertTableViewer.setContentProvider(new ArrayContentProvider());

        // ---- Column Creation ----
        final List<ColumnInfo> columns = createColumns();
        final ColumnInfo[] columnInfo = columns.toArray(new ColumnInfo[0]);
        for (int i = 0; i < columnInfo.length; i++) {
            final ColumnInfo col = columnInfo[i];

            // Create the swt column
            final TableColumn column = new TableColumn(alertTable, i == 0 ? SWT.CENTER : SWT.LEFT);
            column.setText(col.getName());
            column.setResizable(i != 0);
            column.setMoveable(false);
            column.setWidth(col.getWidth());

            // Create the JFace column
            final TableViewerColumn tcol = new TableViewerColumn(this.alertTableViewer, column);
            tcol.setLabelProvider(new ColumnInfoViewLabelProvider(col));
        }

        this.alertTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent arg0) {
                // Passes -1 when the event leaves no row selected.
                onAlertSelected.accept(alertTable.getSelectionIndex());
            }
        });

        this.alertTable.layout();
        this.alertTable.pack();
    }

    private List<ColumnInfo> createColumns() {
        final List<ColumnInfo> columns = new ArrayList<>();
        columns.add(new ColumnInfo("icon", 30) {
            @Override
            public String getColumnText(final Object element) {
                // The icon column shows only an image picked by severity; null text leaves the
                // cell without a label.
                return null;
            }

            @Override
            public Image getImage(final Object element) {
                if (element instanceof NotificationMessage) {
                    return UIUtils.getAlertSeverityIcon(((NotificationMessage) element).getSeverity());
                }
                return null;
            }

            @Override
            public String getToolTipText(Object element) {
                return null;
            }
        });

        columns.add(new ColumnInfo("description", 800) {
            @Override
            public String getColumnText(final Object element) {
                if (element instanceof NotificationMessage) {
                    NotificationMessage message = (NotificationMessage) element;
                    String text = message.getMessageSummaryForState();
                    // For authentication errors, the "general.info" content's title replaces the
                    // state summary when that content exists; if getContentByID returns null, the
                    // summary stays.
                    if (message.isAuthenticationError()) {
                        com.solnotix.controller.NotificationMessage.AdditionalContent generalInfo = message.getContentByID("general.info");
                        if (generalInfo != null) {
                            text = generalInfo.getTitle();
                        }
                    }
                    return text;
                }
                return null;
            }

            @Override
            public String getToolTipText(Object element) {
                // The tooltip repeats the cell text, so a description cut off by the 800-pixel
                // column can still be read in full.
                return getColumnText(element);
            }
        });

        return columns;
    }

    @Override
    public void setModel(NotificationsTabModel model) {
        this.updateAlerts(model.getAlerts());
    }

    /**
     * Each call adds another listener and none are removed, so calling this twice makes one click
     * reach both consumers. alertTable is only assigned in doCreateContent, so this must be called
     * after it.
     */
    public void setOnMouseClickAction(@NotNull Consumer<Integer> onMouseClick) {
        this.alertTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(final MouseEvent e) {
                onMouseClick.accept(EclipseNotificationsTabView.this.alertTable.getSelectionIndex());
            }
        });
    }

    @Override
    public void hidePopover() {
        try {
            // Puts the table back on top of the stack and gives it focus so that hover and
            // keyboard input reach it again.
            Threading.runOnMainThread(t -> {
                setTopControl(alertTable);
                alertTable.setFocus();
                return null;
            });
        } catch (ExecutionException e) {
            logger.error("Failed to hide popover", e);
        }
    }

    public void selectAlertAtIndex(int alertIndex) {
        try {
            Threading.runOnMainThread(t -> {
                alertTable.setSelection(alertIndex);
                // setSelection does not fire events, so a bare Selection event is sent by hand to
                // reach the SelectionAdapter and, through it, onAlertSelected.
                alertTable.notifyListeners(SWT.Selection, new Event());
                return null;
            });
        } catch (ExecutionException e) {
            logger.error(String.format("Failed to select alert at index %d", alertIndex), e);
        }
    }

    public void updateAlerts(List<NotificationMessage> alerts) {
        // Update the table on the UI thread
        try {
            Threading.runOnMainThread(t -> {
                try {
                    // Redraw is turned off while the input is replaced. The finally block turns it
                    // back on and lays out the stack even if setInput or refresh throws.
                    alertTable.setRedraw(false);
                    alertTableViewer.setInput(alerts);
                    alertTableViewer.refresh();
                } finally {
                    alertTable.setRedraw(true);
                    doTablePopoverStackLayout();
                }
                return null;
            });
        } catch (ExecutionException e) {
            logger.error("Failed to update alerts for the plug-in status pane", e);
        }
    }

    @Override
    public void setOnAlertsCountChanged(Consumer<Integer> onAlertsCountChanged) {
        this.onAlertsCountChange = onAlertsCountChanged;
    }

    public void updateAlertsCount() {
        try {
            Threading.runOnMainThread(t -> {
                // Reports the item count from the last input. updateAlerts does not call this, so
                // callers have to call it after updating to keep the count in sync.
                onAlertsCountChange.accept(alertTable.getItemCount());
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while updating alerts count");
        }
    }

    public int getSelectedAlertIndex() {
        // -1 is returned both when no row is selected and when the main-thread call fails.
        int selection = -1;
        try {
            // runOnMainThread passes back the lambda's return value, so the index read on the UI
            // thread is the one returned here.
            selection = Threading.runOnMainThread(t -> alertTable.getSelectionIndex());
        } catch (ExecutionException e) {
            logger.error("Failed to update alerts for the plug-in status pane", e);
        }
        return selection;
    }

    public void setOnAlertSelected(Consumer<Integer> onAlertSelected) {
        this.onAlertSelected = onAlertSelected;
    }

    /**
     * Works on the table directly, without going through runOnMainThread, so its methods have to
     * be called from the SWT UI thread.
     */
    public class TestAccessor {
        public TableItem getRow(final int index) {
            return alertTable.getItem(index);
        }

        public int getRowCount() {
            return alertTable.getItemCount();
        }

        public void mouseClick(final int index) {
            alertTable.setSelection(index);
            // Sends a bare MouseUp event, which reaches the MouseAdapters added by
            // setOnMouseClickAction with the row just selected.
            alertTable.notifyListeners(SWT.MouseUp, new Event());
        }

        public void selectRow(final int index) {
            alertTable.setSelection(index);
            // Mirrors selectAlertAtIndex but runs synchronously on the caller's thread.
            alertTable.notifyListeners(SWT.Selection, new Event());
        }

        public boolean testIsPopoverVisible() {
            return EclipseNotificationsTabView.this.isPopoverVisible();

        }
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }
}
