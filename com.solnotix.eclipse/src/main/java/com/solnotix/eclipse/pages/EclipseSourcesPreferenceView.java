/*
 * Builds the sources preference UI. It has a description panel with a documentation link, an edit
 * button, and a table of sources stacked over a loading spinner. A hidden panel offers a link to
 * the Polaris authentication page. A presenter drives it through the SourcePreferencesView calls:
 * setupDescriptionPanel, setupTableHeaders and setupEditAction configure it, updateSources
 * replaces the spinner with the filtered rows, and doneLoadingSources chooses between the full
 * table and the no-connections panel. The edit button stays disabled until a table row is
 * selected, and clicking it passes the selected row index to the registered edit callback.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.controller.ServerType;
import com.solnotix.core.issues.models.SourceConfigurationModel;
import com.solnotix.core.issues.views.SourcePreferencesView;
import com.solnotix.core.services.OpenPreferencePageService;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.ui.components.StatusComposite;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.TableLabelProvider;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Source Configuration Preference view.
 */
public class EclipseSourcesPreferenceView extends Composite implements SourcePreferencesView {

    /**
     * Headers last passed to setupTableHeaders; they are read only by the test accessor.
     */
    private String[] columnHeaders;

    private Label editSourcesLabel;

    private Consumer<Integer> onEditSourceClicked = new EmptyConsumer();

    private Runnable onOpenDocumentationLinkClicked = new EmptyRunnable();

    /**
     * Replaced through setOnSizeChanged; the page sets it to resize its scrolling ancestor.
     */
    private Runnable onSizeChanged = new EmptyRunnable();

    private Composite serverPagesComposite;

    private Composite sourcesDescriptionComposite;

    private StackLayout loadingOrTableLayout;

    private StatusComposite sourcesLoadingSpinnerComposite;

    private Table sourcesTable;

    private TableViewer sourcesTableViewer;

    /**
     * Rows last shown in the table, after rows for Black Duck were filtered out.
     */
    private String[][] tableData;

    public EclipseSourcesPreferenceView(Composite parent, int style) {
        super(parent, style);
        constructView();
    }

    /**
     * Children are added in the order they appear from top to bottom in the one-column grid:
     * description, edit button, table stack, then the no-connections panel.
     */
    public void constructView() {
        GridLayout layout = new GridLayout(1, false);
        setLayout(layout);
        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
        setLayoutData(data);

        sourcesDescriptionComposite = createContainer(this, SWT.NONE);

        createEditSourcesButtonComposite(this);
        createSourcesTableComposite(this);
        createNoSourcesSelectedComposite(this);
        ThemeUtils.setCssClass(this, "preferences__background");
        layout();
    }

    private void createEditSourcesButtonComposite(Composite parent) {
        Composite editSourcesButtonComposite = createContainer(parent, SWT.BORDER);

        editSourcesLabel = new Label(editSourcesButtonComposite, SWT.NONE);
        editSourcesLabel.setToolTipText(Messages.getMessage("SourceDropdownEditSources"));
        // Starts disabled and shows the disabled icon. The table's selection listener enables it,
        // and updateSources disables it again.
        editSourcesLabel.setImage(UIUtils.EDIT_ICON_DISABLED);
        editSourcesLabel.setEnabled(false);
        GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        editSourcesLabel.setLayoutData(gridData);
        editSourcesLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Passes the table's selection index, which SWT reports as -1 when no row is
                // selected.
                onEditSourceClicked.accept(sourcesTable.getSelectionIndex());
            }
        });
    }

    /**
     * Each container fills and grabs horizontal space but not vertical space, so extra height goes
     * to the table stack, which does grab it.
     */
    private Composite createContainer(Composite parent, int style) {
        Composite composite = new Composite(parent, style);
        GridLayout gridLayout = new GridLayout(1, false);
        composite.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, false);
        composite.setLayoutData(gridData);
        ThemeUtils.setCssClass(composite, "preferences__background");
        return composite;
    }

    private void createNoSourcesSelectedComposite(Composite parent) {
        serverPagesComposite = createContainer(parent, SWT.FILL);

        Composite serverPagesLinks = new Composite(serverPagesComposite, SWT.FILL);

        GridLayout gridLayout = new GridLayout(1, true);
        serverPagesLinks.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
        serverPagesLinks.setLayoutData(gridData);
        ThemeUtils.setCssClass(serverPagesLinks, "preferences__background");

        Label headerLabel = new Label(serverPagesLinks, SWT.NONE);
        headerLabel.setText(Messages.getMessage("PreferencesSourcesNoServerConnections"));
        ThemeUtils.setCssClass(headerLabel, "preferences__background");

        // Ignores the link id it receives and always opens the Polaris authentication page.
        Consumer<String> openPreferencePageConsumer = id -> {
            EclipseIDE.getServiceProvider().getService(OpenPreferencePageService.class)
                    .openAuthenticationPreferencePage(ServerType.Polaris);
        };

        StyledText polarisAuthenticationPageLink = new StyledText(serverPagesLinks, SWT.NONE);
        polarisAuthenticationPageLink.setEditable(false);
        polarisAuthenticationPageLink.setCaret(null);
        StyledTextUtil.StyledTextContentBuilder.newBuilder().addLink(
                MessageFormat.format(Messages.getMessage("PreferencesSourcesConnectToServer"),
                        Messages.getMessage("ServerNamePolaris")),
                "com.solnotix.eclipse.pages.EclipseAuthenticationParentPreferencePage", openPreferencePageConsumer)
                .apply(polarisAuthenticationPageLink);
        ThemeUtils.setCssClass(polarisAuthenticationPageLink, "preferences__background");
        // Hidden until doneLoadingSources finds the table empty.
        serverPagesComposite.setVisible(false);
    }

    private void createSourcesTableComposite(Composite parent) {
        Composite loadingOrTableComposite = new Composite(parent, SWT.NONE);
        // The StackLayout shows one child at a time: first the spinner, then the table once
        // updateSources runs.
        loadingOrTableLayout = new StackLayout();
        loadingOrTableLayout.marginWidth = 0;
        GridData tabGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
        // Asks for 700 pixels of width. The same GridData object is also given to the table.
        tabGridData.widthHint = 700;
        loadingOrTableComposite.setLayout(loadingOrTableLayout);
        loadingOrTableComposite.setLayoutData(tabGridData);

        sourcesTable = new Table(loadingOrTableComposite, 268503936);
        sourcesTable.setHeaderVisible(true);
        sourcesTable.setLinesVisible(true);
        sourcesTable.setLayoutData(tabGridData);

        sourcesTableViewer = new TableViewer(sourcesTable);
        sourcesTableViewer.setUseHashlookup(true);
        sourcesTableViewer.setContentProvider(new ArrayContentProvider());
        ThemeUtils.setCssClass(sourcesTable, "preferences__background");
        // Splits the client width evenly. For example, 700 pixels over 3 columns gives 233 pixels
        // each, and the leftover pixel stays blank. With no columns the loop body never runs, so
        // nothing is divided by zero.
        sourcesTable.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                int width = sourcesTable.getClientArea().width;
                for (TableColumn column : sourcesTable.getColumns()) {
                    column.setWidth(width / sourcesTable.getColumns().length);
                }
                sourcesTable.layout();
            }
        });
        // Any row selection enables the edit button and switches it to its active icon.
        sourcesTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                editSourcesLabel.setImage(ImageUtils.getImage(ImageKey.EDIT_ICON));
                editSourcesLabel.setEnabled(true);
            }
        });
        sourcesTableViewer.setLabelProvider(new TableLabelProvider());
        sourcesTable.layout();

        // Size the table to its preferred size before notifying listeners.
        sourcesTable.pack();
        onSizeChanged.run();

        sourcesLoadingSpinnerComposite = new StatusComposite(loadingOrTableComposite, "preferences__background",
                SWT.BORDER, 32, true);
        sourcesLoadingSpinnerComposite.setInProgressState(Messages.getMessage("SourcesLoading"));

        // The spinner stays the top control until updateSources switches to the table.
        loadingOrTableLayout.topControl = sourcesLoadingSpinnerComposite;
    }

    @Override
    public void doneLoadingSources() {
        // Skips the update if the table was already disposed, for example after the preference
        // dialog has closed.
        if (!sourcesTable.isDisposed()) {
            // An empty table shows the no-connections panel and lets the table fill only
            // horizontally. Otherwise the panel is hidden and the table fills in both directions.
            if (sourcesTable.getItemCount() == 0) {
                serverPagesComposite.setVisible(true);
                sourcesTable.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                sourcesTable.getParent().layout();
            } else {
                serverPagesComposite.setVisible(false);
                sourcesTable.setLayoutData(new GridData(GridData.FILL_BOTH));
                sourcesTable.getParent().layout();
            }
        }
    }

    @Override
    public void setModel(SourceConfigurationModel model) {
        // Not used.
    }

    /**
     * Replaces the callback that runs after the table is packed; the page sets one that resizes
     * its scrolling ancestor.
     */
    public void setOnSizeChanged(Runnable action) {
        this.onSizeChanged = action;
    }

    @Override
    public void setupDescriptionPanel(String descriptionBeforeLink, String descriptionLinkText,
            String descriptionAfterLink, Runnable openDocumentation) {
        // Stored in a field that is read at click time, so a later call also changes what an
        // existing link does.
        onOpenDocumentationLinkClicked = openDocumentation;
        // Each call adds another StyledText to the description container.
        StyledText sourcesDescriptionStyledText = new StyledText(sourcesDescriptionComposite, 1073758272);
        GridData gridData = new GridData(GridData.FILL, SWT.TOP, true, false, 1, 1);
        gridData.widthHint = 400;
        sourcesDescriptionStyledText.setLayoutData(gridData);
        sourcesDescriptionStyledText.setCaret(null);
        sourcesDescriptionStyledText.setEditable(false);
        ThemeUtils.setCssClass(sourcesDescriptionStyledText, "preferences__background");

        // The text is built as the text before the link, a space, the link, and the text after it.
        // Clicking the link runs the stored documentation action.
        StyledTextUtil.StyledTextContentBuilder.newBuilder().addUnstyledText(descriptionBeforeLink).addUnstyledText(" ")
                .addLink(descriptionLinkText, "sourcesDocumentationLink", aVoid -> onOpenDocumentationLinkClicked.run())
                .addUnstyledText(descriptionAfterLink).apply(sourcesDescriptionStyledText);
    }

    @Override
    public void setupEditAction(Consumer<Integer> editSelectedSource) {
        onEditSourceClicked = editSelectedSource;
    }

    @Override
    public void setupTableHeaders(String[] columnHeaders) {
        // Width is the table's client width divided by the number of headers, so the array must
        // not be empty; 700 pixels over 4 headers gives 175 each. Each call adds columns rather
        // than replacing the existing ones.
        int width = sourcesTable.getClientArea().width / columnHeaders.length;
        this.columnHeaders = columnHeaders;
        for (String columnHeader : columnHeaders) {
            TableColumn column = new TableColumn(sourcesTable, SWT.LEFT);
            column.setText(columnHeader);
            column.setWidth(width);
            column.setMoveable(false);
            column.setResizable(true);
        }
    }

    @Override
    public void updateSources(String[][] tableData) {
        if (!sourcesTable.isDisposed()) {
            // Black Duck sources are not listed on this page.
            tableData = Arrays.stream(tableData).filter(data -> {
                // Drops each row whose first cell contains the BlackDuckHub server type name,
                // ignoring case. Every row therefore needs at least a first cell.
                return !data[0].toLowerCase().contains(ServerType.BlackDuckHub.toString().toLowerCase());
            }).toArray(String[][]::new);
            this.tableData = tableData;
            // Switches the stack from the spinner to the table.
            loadingOrTableLayout.topControl = sourcesTable;
            sourcesTableViewer.setInput(tableData);
            // New input resets the edit button to disabled until the user selects a row again.
            editSourcesLabel.setEnabled(false);
            editSourcesLabel.setImage(UIUtils.EDIT_ICON_DISABLED);
        }
    }

    /**
     * Returns a new accessor that reads this view's live fields.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Provides protected access for IDE specific tests.
     */
    public class TestAccessor {

        public String[] getTableHeaders() {
            return EclipseSourcesPreferenceView.this.columnHeaders;
        }

        public Table getSourcesTable() {
            return EclipseSourcesPreferenceView.this.sourcesTable;
        }

        public Label getEditSourcesLabel() {
            return EclipseSourcesPreferenceView.this.editSourcesLabel;
        }

        public Composite getServerPagesComposite() {
            return EclipseSourcesPreferenceView.this.serverPagesComposite;
        }

        public String[][] getTableData() {
            return EclipseSourcesPreferenceView.this.tableData;
        }
    }
}
