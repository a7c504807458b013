/*
 * Shows a resizable dialog where the user picks a source by moving through the columns of a
 * MillerTable, with a row below that shows the current choice. A presenter registers its selection
 * and paging callbacks and then calls showDialog. createDialogArea passes those callbacks to the
 * table, so they must be set before the dialog opens. Column, row, loading, error and label
 * updates each pass their widget work into a Fluent chain started with beginOnMainThread. The OK
 * button starts disabled until setOkayButtonEnabled(true) is called, and getExitStatus turns the
 * JFace return code into OK or CANCEL.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.core.issues.models.SourceSelectionDialogModel;
import com.solnotix.core.issues.views.SourceSelectionDialog;
import com.solnotix.core.models.view.DialogExitStatus;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.services.concurrent.utils.MoreFutures;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyBiConsumer;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.eclipse.ui.components.EclipseDialog;
import com.solnotix.eclipse.ui.components.MillerTable;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for selecting a source from a table of columns.
 */
public class EclipseSourceSelectionDialogImpl extends EclipseDialog implements SourceSelectionDialog {

    /**
     * Last value given to setSelectedSourceLabel, kept so that a value set before the dialog area
     * exists is still shown when createDialogArea builds the label.
     */
    private String selectedSource;

    private Label selectedSourceLabel;

    private Composite selectedSourceComposite;

    private MillerTable millerTable;

    /**
     * Both callbacks start as no-op adapters. Only the value held when createDialogArea runs is
     * handed to the MillerTable, so a setter call after the dialog opens does not reach the table.
     */
    private BiConsumer<Integer, Integer> onTableSelectionChanged = new EmptyBiConsumer();

    private Consumer<Integer> onNextPageNeeded = new EmptyConsumer();

    public EclipseSourceSelectionDialogImpl(String title) {
        // Uses the workbench display's currently active shell as the parent shell.
        super(title, PlatformUI.getWorkbench().getDisplay().getActiveShell());
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(dialogTitle);
        // The shell cannot be shrunk below 600 by 350 pixels.
        newShell.setMinimumSize(new Point(600, 350));
        // On every shell resize the table columns are resized first and the shell is laid out
        // afterwards, so the new column widths take part in the layout.
        newShell.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                millerTable.resizeTables();
                newShell.layout();
            }
        });
        positionRelativeToParent(newShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        dialogComposite = (Composite) super.createDialogArea(parent);
        dialogComposite.setLayout(new GridLayout(1, false));
        millerTable = new MillerTable(dialogComposite, 16);
        // The callbacks are copied at this point, so they must be registered before showDialog
        // opens the dialog.
        millerTable.setOnTableSelectionChanged(onTableSelectionChanged);
        millerTable.setOnNextPageNeeded(onNextPageNeeded);

        // The selected source row is placed on the parent, below dialogComposite.
        selectedSourceComposite = new Composite(parent, SWT.NONE);
        // Two columns: the fixed caption label, then the wrapping label that holds the selected
        // source value.
        GridLayout gridLayout = new GridLayout(2, false);
        selectedSourceComposite.setLayout(gridLayout);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        selectedSourceComposite.setLayoutData(data);
        Label selectedLabel = new Label(selectedSourceComposite, SWT.WRAP);
        selectedLabel.setText(Messages.getMessage("SourceSelectionSelectedLabel"));

        selectedSourceLabel = new Label(selectedSourceComposite, SWT.WRAP);

        // Shows a value that was set through setSelectedSourceLabel before the dialog opened; a
        // null or empty value leaves the label blank.
        if (StringUtils.isNotEmpty(selectedSource)) {
            selectedSourceLabel.setText(selectedSource);
        }

        return dialogComposite;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control control = super.createButtonBar(parent);
        // This must come after super.createButtonBar, because getButton only finds the OK button
        // once the bar has created it.
        setOkayButtonEnabled(false);
        return control;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    public void setModel(SourceSelectionDialogModel model) {
        // Not needed
    }

    @Override
    public void setOnTableSelectionChanged(BiConsumer<Integer, Integer> onTableSelectionChanged) {
        this.onTableSelectionChanged = onTableSelectionChanged;
    }

    @Override
    public void setOnNextPageNeeded(Consumer<Integer> onNextPageNeeded) {
        this.onNextPageNeeded = onNextPageNeeded;
    }

    @Override
    public void showDialog() {
        // Opens the JFace window; getExitStatus reads its return code afterwards.
        open();
    }

    @Override
    public void updateColumns(String[] columnHeaders) {
        // Rebuilds the columns through MillerTable.createTable inside the Fluent chain. The
        // chain's result is not kept, so callers get no completion signal; the other update
        // methods below follow the same pattern.
        Fluent.beginOnMainThread().thenAsync(ignored -> {
            millerTable.createTable(dialogComposite, columnHeaders);
            return MoreFutures.immediateNull();
        });
    }

    @Override
    public void setLoadingColumn(int columnIndex) {
        Fluent.beginOnMainThread().thenAsync(ignored -> {
            millerTable.showColumnLoading(columnIndex);
            return MoreFutures.immediateNull();
        });
    }

    @Override
    public void updateColumnData(int columnIndex, String[] rows, boolean replace, boolean hasNextPage) {
        Fluent.beginOnMainThread().thenAsync(ignored -> {
            millerTable.updateColumnData(columnIndex, rows, replace, hasNextPage);
            return MoreFutures.immediateNull();
        });
    }

    @Override
    public void clearRows(Integer columnIndex) {
        Fluent.beginOnMainThread().thenAsync(ignored -> {
            millerTable.clearRows(columnIndex);
            return MoreFutures.immediateNull();
        });
    }

    @Override
    public void setSelectedSourceLabel(String selectedSource) {
        // The value is stored first, so if the label does not exist yet, createDialogArea shows it
        // later.
        this.selectedSource = selectedSource;
        if (selectedSourceLabel != null) {
            // The queued step reads the field when it runs, so after several quick calls it shows
            // the latest value. The composite is laid out again because a text of a different
            // length changes the size of the row.
            Fluent.beginOnMainThread().thenAsync(ignored -> {
                selectedSourceLabel.setText(this.selectedSource);
                selectedSourceComposite.layout();
                return MoreFutures.immediateNull();
            });
        }
    }

    @Override
    public void setOkayButtonEnabled(boolean enabled) {
        // Needs the button bar to exist already, because getButton finds the OK button only after
        // createButtonBar has made it.
        getButton(IDialogConstants.OK_ID).setEnabled(enabled);
    }

    @Override
    public DialogExitStatus getExitStatus() {
        // Any return code other than Window.OK, such as closing the shell, counts as CANCEL.
        return getReturnCode() == Window.OK ? DialogExitStatus.OK : DialogExitStatus.CANCEL;
    }

    @Override
    public void setColumnError(int columnIndex, String message) {
        Fluent.beginOnMainThread().thenAsync(ignored -> {
            millerTable.showColumnError(columnIndex, message);
            return MoreFutures.immediateNull();
        });
    }

    /**
     * Each call returns a new accessor that reads the live fields of this dialog.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Provides protected access for IDE specific tests.
     */
    public class TestAccessor {

        public Label getSelectedSourceValue() {
            return selectedSourceLabel;
        }

        public MillerTable getMillerTable() {
            return millerTable;
        }
    }
}
