/*
 * Builds a JFace dialog that lists scan configurations by display name in a tree on the left and
 * shows the selected configuration's form on the right, with a sash between the two for resizing.
 * The dialog's contents must be created by open() first, because setScanConfigurationsAndScanTypes
 * uses the "+" menu, the "-" item and the StackLayout built in createDialogArea. That call fills
 * the "+" menu, selects an entry and swaps the right pane from the loading panel to the page
 * container. Selecting an entry calls the load-form callback with its key, and "-", OK and Apply
 * call the delete and apply callbacks.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.view.DialogExitStatus;
import com.solnotix.core.scan.configuration.ScanConfigType;
import com.solnotix.core.scan.configuration.ScanConfigurationFormView;
import com.solnotix.core.scan.configuration.ScanConfigurationsDialog;
import com.solnotix.core.scan.configuration.ScanConfigurationsDialogModel;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.ui.components.ErrorCardComposite;
import com.solnotix.eclipse.ui.components.StatusComposite;
import com.solnotix.eclipse.ui.util.TreeContentProvider;
import com.solnotix.eclipse.ui.util.UIUtils;
import com.solnotix.eclipse.ui.views.ScanConfigurationFormViewImpl;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class EclipseScanConfigurationDialogImpl extends TrayDialog implements ScanConfigurationsDialog {

    /**
     * Static, so every dialog instance opened later in the same JVM starts with the sidebar width
     * last set by a sash drag; layoutListAreaControl reads it as the sidebar's width hint.
     */
    private static int lastListWidth = 180;
    /**
     * Set on the first activation of the shell and again after a sash drag resizes the shell.
     */
    private Point lastShellSize;
    /**
     * Lower bound in pixels that PageLayout applies to the page container's computed size when no
     * full size hint is given.
     */
    private final Point minimumPageSize = new Point(650, 500);
    private Composite pageAreaComposite;
    private StackLayout stackLayout;
    private Composite loadingComposite;
    private Composite pageContainer;
    private TreeViewer treeViewer;
    private Label emptyMessageLabel;
    private ScrolledComposite scrolled;
    /**
     * Entry from scanConfigurations holding the key and the display name; null until something is
     * selected. Its key is passed to the delete callback and its value is returned by
     * getSelectedConfiguration.
     */
    private Map.Entry<String, String> selectedConfiguration;
    private ScanConfigurationFormViewImpl configurationFormView;
    /**
     * Maps configuration keys to display names; the reference passed in is kept and changed in
     * place by add, rename and remove.
     */
    private Map<String, String> scanConfigurations;
    private ToolItem removeItem;
    private Menu scanConfigTypeMenu;
    private Button applyButton;
    /**
     * False until setModifiedStatus is called; createButtonsForButtonBar uses it as the Apply
     * button's initial enabled state.
     */
    private boolean isFormModified = false;
    private Function<String, ScanConfigurationFormView> loadConfigurationFormCallback;
    private Consumer<ScanConfigType> createConfigurationCallback;
    private Consumer<String> deleteScanConfiguration;
    private Supplier<Boolean> applyCallback;
    private final Runnable exportLogsAction;
    private final Runnable contactSupportAction;

    /**
     * The two actions are handed to each error card built by showError.
     */
    public EclipseScanConfigurationDialogImpl(Shell shell, Runnable exportLogsAction,
            Runnable contactSupportAction) {
        super(shell);
        this.exportLogsAction = exportLogsAction;
        this.contactSupportAction = contactSupportAction;
    }

    @Override
    public void setModel(ScanConfigurationsDialogModel model) {
    }


    /**
     * open() builds the shell and its contents, so the widget-dependent setters only work after
     * this has run.
     */
    @Override
    public void showDialog() {
        open();
    }

    /**
     * OK runs the apply callback first. With no callback registered the dialog simply closes, and
     * Boolean.TRUE.equals treats a null or false result as a failure.
     */
    @Override
    protected void okPressed() {
        // The dialog stays open when the apply callback reports that applying failed.
        if (applyCallback != null && !Boolean.TRUE.equals(applyCallback.get())) {
            return;
        }
        super.okPressed();
    }

    @Override
    public void setScanConfigurationsAndScanTypes(Map<String, String> scanConfigurations,
            List<ScanConfigType> scanConfigTypes, String selected) {
        this.scanConfigurations = scanConfigurations;
        // Adds one menu item under "+" per type; choosing an item calls the create callback with
        // that type and enables "-".
        for (ScanConfigType scanConfigType : scanConfigTypes) {
            MenuItem scanItem = new MenuItem(scanConfigTypeMenu, SWT.NONE);
            scanItem.setText(scanConfigType.name());
            scanItem.addListener(SWT.Selection, e -> {
                createConfigurationCallback.accept(scanConfigType);
                removeItem.setEnabled(true);
            });
        }
        scanConfigTypeMenu.getParent().layout();
        if (scanConfigurations != null && !scanConfigurations.isEmpty()) {
            removeItem.setEnabled(true);
        }
        // An empty selected name makes the helper select the last entry; a non-empty name selects
        // the first entry whose display name matches.
        setSelectionAndRefreshTreeviewer(selected);
        // Replaces the loading panel shown since createDialogArea with the configuration pages.
        stackLayout.topControl = pageContainer;
        pageAreaComposite.layout();
    }

    @Override
    public void setCreateConfigurationCallback(Consumer<ScanConfigType> createConfigurationCallback) {
        this.createConfigurationCallback = createConfigurationCallback;
    }

    @Override
    public void addScanConfiguration(String scanConfigKey, String scanConfigName) {
        // The new entry is selected by its name, so if two entries share a name, the first
        // matching one in the map's iteration order gets selected.
        scanConfigurations.put(scanConfigKey, scanConfigName);
        setSelectionAndRefreshTreeviewer(scanConfigName);
    }

    @Override
    public void setLoadConfigurationFormCallback(
            Function<String, ScanConfigurationFormView> loadConfigurationFormCallback) {
        this.loadConfigurationFormCallback = loadConfigurationFormCallback;
    }

    @Override
    public ScanConfigurationFormView createScanForm() {
        // Every form is built inside the page container and its single shared scrolled composite.
        return new ScanConfigurationFormViewImpl(pageContainer, scrolled);
    }

    @Override
    public void setApplyButtonCallback(Supplier<Boolean> applyCallback) {
        this.applyCallback = applyCallback;
    }

    @Override
    public void setModifiedStatus(Boolean modified) {
        isFormModified = modified;
        applyButton.setEnabled(isFormModified);
    }

    @Override
    public void setRemoveConfigurationCallback(Consumer<String> deleteScanConfiguration) {
        this.deleteScanConfiguration = deleteScanConfiguration;
    }

    /**
     * put replaces the name for an existing key, or adds a new entry if the key is absent;
     * resetting the input and refreshing redraws the labels.
     */
    @Override
    public void renameConfiguration(String key, String newName) {
        scanConfigurations.put(key, newName);
        treeViewer.setInput(scanConfigurations);
        treeViewer.refresh();
    }

    /**
     * Returns the display name rather than the key, and "" while nothing is selected.
     */
    @Override
    public String getSelectedConfiguration() {
        if (selectedConfiguration == null) {
            return "";
        }
        return selectedConfiguration.getValue();
    }

    /**
     * The return code is OK only when okPressed reached super.okPressed; Cancel, Escape or closing
     * the window all read as CANCEL.
     */
    @Override
    public DialogExitStatus getExitStatus() {
        return getReturnCode() == Window.OK ? DialogExitStatus.OK : DialogExitStatus.CANCEL;
    }

    @Override
    public void setCancelText(String closeButtonText) {
    }

    /**
     * Same name match as setSelectionAndRefreshTreeviewer, but it has no last-entry fallback and
     * does not update the empty message; an unmatched name leaves the selection as it was.
     */
    public void selectConfiguration(String scanConfigName) {
        if (!scanConfigurations.isEmpty()) {
            treeViewer.setInput(scanConfigurations);
            scanConfigurations.entrySet().stream()
                    .filter(entry -> entry.getValue().equals(scanConfigName))
                    .findFirst()
                    .ifPresent(entry -> {
                        selectedConfiguration = entry;
                        treeViewer.setSelection(new StructuredSelection(entry));
                    });
            treeViewer.refresh();
        }
    }

    /**
     * Each call builds a new error card in the page area and puts it on top of the stack. Closing
     * the card brings back the page container and enables Apply whatever the modified state is.
     */
    @Override
    public void showError(String message) {
        ErrorCardComposite errorComposite = new ErrorCardComposite(pageAreaComposite, SWT.NONE,
                exportLogsAction, contactSupportAction);
        errorComposite.setErrorTitleText(Messages.getMessage("ScanConfigurationLoadingError"));
        errorComposite.setErrorDetailsText(Messages.getMessage("ScanConfigurationLoadingErrorMessage"));
        errorComposite.setErrorDetailsSubTitleMessageText(message);
        errorComposite.setOnCloseAction(() -> {
            stackLayout.topControl = pageContainer;
            pageAreaComposite.layout();
            applyButton.setEnabled(true);
        });
        stackLayout.topControl = errorComposite;
        pageAreaComposite.layout();
    }

    @Override
    public boolean isHelpAvailable() {
        return false;
    }

    /**
     * The user cannot drag the shell's border, so its size changes only through the sash handler.
     */
    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.getMessage("ScanConfigurationsDialogTitle"));
        newShell.addShellListener(new ShellAdapter() {
            @Override
            public void shellActivated(ShellEvent e) {
                // Only the first activation records the size, so later activations keep the stored
                // value.
                if (lastShellSize == null) {
                    lastShellSize = getShell().getSize();
                }
            }
        });
    }

    @Override
    protected Control createContents(Composite parent) {
        // A one-element array carries the result out of the lambda, since a lambda cannot assign a
        // local variable; the whole UI is built while the busy cursor shows.
        Control[] control = new Control[1];
        BusyIndicator.showWhile(getShell().getDisplay(), () -> control[0] = super.createContents(parent));
        return control[0];
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout parentLayout = (GridLayout) composite.getLayout();
        // Four columns hold the sidebar, the vertical separator, the sash and the page area, and
        // the zeroed margins and spacing make them touch.
        parentLayout.numColumns = 4;
        parentLayout.marginHeight = 0;
        parentLayout.marginWidth = 0;
        parentLayout.verticalSpacing = 0;
        parentLayout.horizontalSpacing = 0;
        Control listControl = createTreeAreaContents(composite);
        Label versep = new Label(composite, SWT.VERTICAL | SWT.SEPARATOR);
        GridDataFactory.fillDefaults().grab(false, true).applyTo(versep);
        // The sash gets the sidebar so it can change the sidebar's width hint.
        createSash(composite, listControl);
        pageAreaComposite = new Composite(composite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(pageAreaComposite);
        stackLayout = new StackLayout();
        pageAreaComposite.setLayout(stackLayout);
        createLoadingComposite();
        pageContainer = createPageContainer(pageAreaComposite);
        GridData pageContainerData = new GridData(GridData.FILL_BOTH);
        pageContainerData.horizontalIndent = 7;
        pageContainer.setLayoutData(pageContainerData);
        // The separator is added to the parent rather than the four-column composite, so it runs
        // the full width below the dialog area.
        Label bottomSeparator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        bottomSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The loading panel stays on top until setScanConfigurationsAndScanTypes switches to the
        // page container.
        stackLayout.topControl = loadingComposite;
        pageAreaComposite.layout();
        return composite;
    }


    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        // 23 is a custom button ID. Dialog.buttonPressed acts only on the OK and Cancel IDs, so
        // Apply runs its callback without closing the dialog, and the callback's boolean result is
        // ignored here.
        applyButton = createButton(parent, 23, JFaceResources.getString("apply"), false);
        applyButton.setEnabled(isFormModified);
        applyButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            applyCallback.get();
        }));
    }

    /**
     * The in-progress status with the loading message is the first thing the page area shows.
     */
    private void createLoadingComposite() {
        loadingComposite = new Composite(pageAreaComposite, SWT.NONE);
        loadingComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        loadingComposite.setLayout(UIUtils.createMarginlessLayout(1, false));

        StatusComposite loadingDetailsStatusComposite = new StatusComposite(loadingComposite,
                "preferences__background",
                16, true);
        loadingDetailsStatusComposite.setInProgressState(Messages.getMessage("ScanConfigurationsLoading"));
    }

    /**
     * Only the final event of a drag (detail not DRAG) is handled. Its shift is added to the
     * sidebar's width hint. For example, with a hint of 180 and the sash at x=185 released at
     * x=225, the shift is 40 and the new hint is 220; a shift of -40 would give 140, which is
     * below the 150 floor and is ignored.
     */
    private Sash createSash(Composite composite, Control rightControl) {
        Sash sash = new Sash(composite, SWT.VERTICAL);
        sash.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        sash.addListener(SWT.Selection, event -> {
            if (event.detail == SWT.DRAG) {
                return;
            }
            int shift = event.x - sash.getBounds().x;
            GridData data = (GridData) rightControl.getLayoutData();
            int newWidthHint = data.widthHint + shift;
            if (newWidthHint < 150) {
                return;
            }
            Point computedSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
            Point currentSize = getShell().getSize();
            // If the current size already differs from the preferred size, the current width is
            // kept below as a lower bound for the recomputed width.
            boolean customSize = !computedSize.equals(currentSize);
            data.widthHint = newWidthHint;
            setLastListWidth(newWidthHint);
            composite.layout(true);
            computedSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
            if (customSize) {
                computedSize.x = Math.max(computedSize.x, currentSize.x);
            }
            // Height never shrinks, and the shell is resized only when the recomputed size
            // actually differs.
            computedSize.y = Math.max(computedSize.y, currentSize.y);
            if (computedSize.equals(currentSize)) {
                return;
            }
            setShellSize(computedSize.x, computedSize.y);
            lastShellSize = getShell().getSize();
        });
        // Lays the composite out again on release, whether or not the selection handler changed
        // anything.
        sash.addListener(SWT.MouseUp, event -> composite.layout(true));
        return sash;
    }

    private Composite createPageContainer(Composite parent) {
        Composite inner = new Composite(parent, SWT.NONE);
        GridData innerData = new GridData(GridData.FILL_BOTH);
        innerData.horizontalIndent = 7;
        // PageLayout gives every child the full client area, so the scrolled composite fills the
        // container.
        inner.setLayout(new PageLayout());
        inner.setLayoutData(innerData);

        scrolled = new ScrolledComposite(inner, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Expanding both ways makes the scrolled content fill the viewport instead of keeping its
        // preferred size.
        scrolled.setExpandHorizontal(true);
        scrolled.setExpandVertical(true);
        return inner;
    }

    private Control createTreeAreaContents(Composite parent) {
        // One column holds the toolbar, a separator, the tree and the empty-message label.
        Composite sideBar = new Composite(parent, SWT.NONE);
        sideBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout(1, true);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        sideBar.setLayout(layout);
        createAddAndDeleteButtons(sideBar);
        treeViewer = createTreeViewer(sideBar);
        layoutListAreaControl(sideBar);
        return sideBar;
    }

    private void layoutListAreaControl(Control control) {
        // The width comes from the last dragged sidebar width; the height of 120 vertical dialog
        // units is converted to pixels using the dialog font.
        GridDataFactory.fillDefaults().hint(getLastRightWidth(), convertVerticalDLUsToPixels(120)).grab(false, true)
                .applyTo(control);
    }

    private void createAddAndDeleteButtons(Composite parent) {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT | SWT.NO_FOCUS);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        toolBar.setLayoutData(gridData);
        toolBar.setFont(UIUtils.getFontWithSizeAndStyle(toolBar, SWT.NORMAL, 2.0));
        ToolItem addItem = new ToolItem(toolBar, SWT.PUSH | SWT.NO_FOCUS);
        addItem.setText("+");
        addItem.setToolTipText(Messages.getMessage("ScanConfigurationsScanType"));
        removeItem = new ToolItem(toolBar, SWT.PUSH);
        removeItem.setText("-");
        removeItem.setToolTipText(Messages.getMessage("ScanConfigurationsDeleteButton"));
        // On first build the map has not been set yet, so "-" starts disabled until
        // setScanConfigurationsAndScanTypes finds entries.
        if (scanConfigurations == null || scanConfigurations.isEmpty()) {
            removeItem.setEnabled(false);
        }
        scanConfigTypeMenu = new Menu(toolBar);

        // Pops up the type menu just below the "+" button, with its position converted to display
        // coordinates.
        addItem.addListener(SWT.Selection, event -> {
            ToolItem item = (ToolItem) event.widget;
            Rectangle rect = item.getBounds();
            if (item.getParent() != null) {
                Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y + rect.height));
                scanConfigTypeMenu.setLocation(pt);
            }
            scanConfigTypeMenu.setVisible(true);
        });

        // Removes the entry from the local map first and disables "-" once the map is empty. It
        // then passes the key to the delete callback and reselects with "", which picks the last
        // remaining entry.
        removeItem.addListener(SWT.Selection, event -> {
            if (selectedConfiguration != null) {
                scanConfigurations.remove(selectedConfiguration.getKey());
                if (scanConfigurations.isEmpty()) {
                    removeItem.setEnabled(false);
                }
                deleteScanConfiguration.accept(selectedConfiguration.getKey());
                setSelectionAndRefreshTreeviewer("");
            }
        });
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    private TreeViewer createTreeViewer(Composite parent) {
        // Single selection means the selection listener sees at most one entry at a time.
        TreeViewer treeViewer = new TreeViewer(parent, SWT.FULL_SELECTION | SWT.SINGLE);
        treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        treeViewer.getTree().setLinesVisible(false);
        treeViewer.getTree().setHeaderVisible(false);
        treeViewer.setContentProvider(new TreeContentProvider());
        treeViewer.setLabelProvider(new StyledCellLabelProvider() {
            @Override
            public void update(ViewerCell cell) {
                // Each element is cast to a map entry and labelled with its value, the display
                // name; a StyledString built from a plain string carries no style ranges.
                Map.Entry<String, String> entry = (Map.Entry<String, String>) cell.getElement();
                StyledString styledString = new StyledString(entry.getValue());
                cell.setText(styledString.getString());
                cell.setStyleRanges(styledString.getStyleRanges());
            }
        });

        // This label sits beside the tree, and updateEmptyMessageVisibility keeps exactly one of
        // the two visible.
        Label emptyMessage = new Label(parent, SWT.NONE);
        emptyMessageLabel = emptyMessage;
        emptyMessage.setText(Messages.getMessage("SourceSelectionMillerTableNoItems"));
        emptyMessage.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));

        updateEmptyMessageVisibility(treeViewer, emptyMessage);

        addListeners(treeViewer, emptyMessage);
        return treeViewer;
    }

    private void addListeners(TreeViewer viewer, Label emptyMessage) {
        // setSelection on the viewer also fires this listener, so selecting in code loads and
        // shows the form just as a click does.
        viewer.addSelectionChangedListener(event -> {
            IStructuredSelection selection = viewer.getStructuredSelection();
            Object element = selection.getFirstElement();
            if (element instanceof Map.Entry) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, String> selectedEntry = (Map.Entry<String, String>) element;
                String selectedKey = selectedEntry.getKey();
                selectedConfiguration = selectedEntry;
                configurationFormView = (ScanConfigurationFormViewImpl) loadConfigurationFormCallback.apply(selectedKey);
                configurationFormView.showContent();
            }
        });
        // The post-selection event keeps the empty message in step after each selection change.
        viewer.addPostSelectionChangedListener(event -> updateEmptyMessageVisibility(viewer, emptyMessage));
    }

    private void updateEmptyMessageVisibility(TreeViewer viewer, Label emptyLabel) {
        Object input = viewer.getInput();
        // The tree counts as empty when there is no input or the input produced no items; for
        // example, an emptied map shows the label and hides the tree.
        boolean isEmpty = (input == null || viewer.getTree().getItemCount() == 0);

        emptyLabel.setVisible(isEmpty);
        GridData egd = (GridData) emptyLabel.getLayoutData();
        // The exclude flags stop the hidden control from taking space in the GridLayout, and the
        // deep layout recomputes the sidebar.
        egd.exclude = !isEmpty;

        viewer.getTree().setVisible(!isEmpty);
        GridData tgd = (GridData) viewer.getTree().getLayoutData();
        tgd.exclude = isEmpty;

        emptyLabel.getParent().layout(true, true);
    }

    /**
     * A non-empty map becomes the input. An empty name selects the last entry in iteration order,
     * and a non-empty name selects the first entry with that display name. With an empty map the
     * current form is hidden instead.
     */
    private void setSelectionAndRefreshTreeviewer(String selected) {
        if (!scanConfigurations.isEmpty()) {
            treeViewer.setInput(scanConfigurations);
            if (selected.isEmpty() && scanConfigurations.size() >= 1) {
                treeViewer.setSelection(new StructuredSelection(
                        scanConfigurations.entrySet().toArray()[scanConfigurations.size() - 1]));
            } else {
                scanConfigurations.entrySet().stream()
                        .filter(entry -> entry.getValue().equals(selected))
                        .findFirst()
                        .ifPresent(entry -> {
                            selectedConfiguration = entry;
                            treeViewer.setSelection(new StructuredSelection(entry));
                        });
            }
        } else if (configurationFormView != null) {
            configurationFormView.hideContent();
        }
        treeViewer.refresh();
        updateEmptyMessageVisibility(treeViewer, emptyMessageLabel);
    }

    /**
     * Keeps the shell's position, applies the new size and lets getConstrainedShellBounds fit the
     * result onto the display.
     */
    private void setShellSize(int width, int height) {
        Rectangle preferred = getShell().getBounds();
        preferred.width = width;
        preferred.height = height;
        getShell().setBounds(getConstrainedShellBounds(preferred));
    }

    private void setLastListWidth(int width) {
        lastListWidth = width;
    }

    private int getLastRightWidth() {
        return lastListWidth;
    }

    /**
     * Sizes the page container from its largest child and stretches every child over the whole
     * client area.
     */
    private class PageLayout extends Layout {
        @Override
        public Point computeSize(Composite composite, int wHint, int hHint, boolean force) {
            // When both hints are given they are returned as they are, without asking the
            // children.
            if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
                return new Point(wHint, hHint);
            }
            int x = minimumPageSize.x;
            int y = minimumPageSize.y;
            // For example, a child preferring 400x700 with no hints gives 650x700, the width
            // raised to the minimum; a width hint of 800 then gives 800x700.
            for (Control element : composite.getChildren()) {
                Point size = element.computeSize(SWT.DEFAULT, SWT.DEFAULT, force);
                x = Math.max(x, size.x);
                y = Math.max(y, size.y);
            }
            if (wHint != SWT.DEFAULT) {
                x = wHint;
            }
            if (hHint != SWT.DEFAULT) {
                y = hHint;
            }
            return new Point(x, y);
        }

        @Override
        public void layout(Composite composite, boolean force) {
            Rectangle rect = composite.getClientArea();
            for (Control element : composite.getChildren()) {
                // setSize leaves each child's location unchanged and only stretches it to the
                // client area's width and height.
                element.setSize(rect.width, rect.height);
            }
        }
    }
}
