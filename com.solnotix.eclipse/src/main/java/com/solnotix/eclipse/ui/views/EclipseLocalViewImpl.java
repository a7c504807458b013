/*
 * SWT implementation of LocalView, built on AbstractEclipseIssuesViewImpl, which supplies
 * headerComposite, scanView, the table viewer and the model. The constructor calls the base
 * constructor first. It then places the scan header in headerComposite and a filter-header row in
 * scanView, and builds the warning or table area. The presenter injects suppliers and callbacks
 * through setters that store them in inherited fields. updateScanState uses those callbacks to
 * switch between a message cover and the issue table as scans run and finish. Several LocalView
 * methods have empty bodies.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.issues.models.RemoteFilterModel;
import com.solnotix.core.issues.views.localView.LocalView;
import com.solnotix.core.issues.views.localView.LocalViewFilterHeader;
import com.solnotix.core.issues.views.localView.LocalViewScanHeader;
import com.solnotix.core.models.IssueListBackgroundColor;
import com.solnotix.core.models.issues.RemoteIssue;
import com.solnotix.core.models.issues.tabs.strategies.IssuesTabStrategy;
import com.solnotix.core.models.issues.tabs.strategies.IssuesTabStrategyProvider;
import com.solnotix.core.models.scan.NoResultsMessage;
import com.solnotix.core.models.scan.ScanResult;
import com.solnotix.core.models.scan.ScanState;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.view.ColumnModel;
import com.solnotix.core.models.view.DetailViewComponent;
import com.solnotix.core.models.view.SidePanelContentTypeEnum;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.ui.LocalViewSideComponentImpl;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * {@link LocalView} which is responsible for showing the view in the Local
 * View. </p> This view has 2 header components: {@link LocalViewScanHeader} and
 * {@link LocalViewFilterHeader}
 */
public class EclipseLocalViewImpl extends AbstractEclipseIssuesViewImpl<RemoteIssue> implements LocalView {
    protected Composite sourcesComposite;
    // side view component
    // Side bar containing issue details
    protected LocalViewSideComponentImpl issueDetailsContainer;
    private EclipseLocalViewScanHeaderImpl localViewScanHeaderImpl;
    private EclipseLocalViewFilterHeader eclipseLocalViewFilterHeader;
    public Combo sourcesDropdown;
    /**
     * The last state handled by updateScanState; it starts as null, so the first non-null state is
     * always processed.
     */
    private ScanState previousState;

    /**
     * The three build steps run only after the base constructor, because they use its
     * headerComposite and scanView.
     */
    public EclipseLocalViewImpl(Composite parent, Supplier<Instant> currentTimeSupplier) {
        super(parent, currentTimeSupplier);

        createHeaderComponent();
        createResultFilterComponent();
        createWarningOrTableComposite();
    }

    private void createHeaderComponent() {
        // A single column with no margins or spacing lets the scan header take up the whole header
        // area.
        GridLayout headerLayout = new GridLayout(1, false);
        headerLayout.marginHeight = 0;
        headerLayout.marginWidth = 0;
        headerLayout.verticalSpacing = 0;
        headerLayout.horizontalSpacing = 0;
        headerComposite.setLayout(headerLayout);
        GridData headerData = new GridData(SWT.FILL, SWT.FILL, false, false);

        headerComposite.setLayoutData(headerData);

        ThemeUtils.setCssClass(headerComposite, "view_header__background");

        localViewScanHeaderImpl = new EclipseLocalViewScanHeaderImpl(headerComposite, SWT.NONE);
    }

    private void createResultFilterComponent() {
        // The filter row goes into scanView, not headerComposite, so it sits with the results
        // rather than in the top header.
        Composite resultFilterComposite = new Composite(scanView, SWT.NONE);

        GridLayout resultLayout = new GridLayout(1, false);
        resultLayout.marginHeight = 0;
        resultLayout.marginWidth = 0;
        resultLayout.verticalSpacing = 0;
        resultLayout.horizontalSpacing = 0;
        resultFilterComposite.setLayout(resultLayout);
        GridData resultGridData = new GridData(SWT.FILL, SWT.FILL, false, false);

        resultFilterComposite.setLayoutData(resultGridData);

        ThemeUtils.setCssClass(resultFilterComposite, "view_header__background");

        eclipseLocalViewFilterHeader = new EclipseLocalViewFilterHeader(resultFilterComposite, SWT.NONE);
    }

    ///////////////////////////////////
    ///// Local View ScanHeader ///////
    ///////////////////////////////////

    @Override
    public void hideIssuesTableIssueLoadError(String message, String linkText, boolean failed) {
        // Passes the failed flag through unchanged, so callers decide whether the cover shows an
        // error.
        super.hideIssueTableScan(message, linkText, failed);
    }

    @Override
    public void enableFilterIcon(RemoteFilterModel.FilterState state, long activeFilters, String filtersLabel) {

    }

    @Override
    public void setFilterAction(Runnable action) {}

    @Override
    public void setDetailsContentTitle(JPanel title) {}

    @Override
    public void setLoadingState(boolean isLoading) {
        // Only records the flag; no widget is updated here.
        this.isLoading = isLoading;
    }

    @Override
    public void reloadTable() {
        // The table input is emptied and refreshed before updateIssues runs, so old rows are not
        // shown while loading. previousColumnOrder is cleared first.
        setLoadingState(true);
        previousColumnOrder = null;
        issuesTableViewer.setInput(List.of());
        issuesTableViewer.refresh();
        updateIssues();
    }

    ///////////////////////////////////
    /////// Local View Impl //////////
    ///////////////////////////////////

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.solnotix.core.issues.views.localView.LocalView#updateScanState(com.
     * solnotix.core.models.scan.ScanState,
     * com.solnotix.core.models.scan.ScanResult, java.lang.String)
     */
    @Override
    public void updateScanState(ScanState scanState, ScanResult scanResult, String message) {
        // A repeated state is ignored even when its result or message differs. For example, a
        // second COMPLETE after COMPLETE, even with a new result, changes nothing.
        if (scanState == previousState)
            return;
        previousState = scanState;
        // The header always follows a new state, whether or not the table area changes below.
        localViewScanHeaderImpl.setScanState(scanState);

        // While a scan runs, the table is covered by the message and a scan-details link, not
        // flagged as a failure.
        if (scanState == ScanState.RUNNING) {
            hideIssuesTableIssueLoadError(message, Messages.getMessage("IssuesViewIssueTableCoverScanDetailsLink"), false);
        } else if (scanState == ScanState.COMPLETE && scanResult != null) {
            switch (scanResult) {
                case SUCCEEDED:
                    // onNextPageNeeded must have been set through setOnNextPageNeededAction before
                    // a successful scan completes. It loads the first page, and then the table is
                    // shown.
                    onNextPageNeeded.run();
                    showIssueTable();
                    break;
                case FAILED:
                    // A failed scan is the only case that marks the cover as a failure.
                    hideIssuesTableIssueLoadError(message, Messages.getMessage("LocalView_ErrorRunningScan"), true);
                    break;
                case CANCELLED:
                    hideIssuesTableIssueLoadError(message, Messages.getMessage("LocalView_IssueLoadCancelled"), false);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void hideIssuesTableNoIssuesWarning(NoResultsMessage noResultsMessage, String linkText) {

    }

    @Override
    public void switchDetailsContent(SidePanelContentTypeEnum sidePanelContentType) {
        // Requires that createSideViewComponent has already created issueDetailsContainer.
        issueDetailsContainer.switchTo(sidePanelContentType);
    }

    @Override
    public void updateColumns(List<ColumnModel> columnModelOrder) {
        // Columns are built from the requested order, then arranged by the model's stored order,
        // and stored widths are applied last.
        setupIssuesColumns(createColumns(columnModelOrder));
        updateColumnsOrder(model.getColumnsOrder());
        // stored widths are applied after the column order is set
        applyStoredColumnWidths();
    }

    @Override
    public void setRowCountSupplier(Supplier<Integer> rowCountSupplier) {
        // This setter and the five below only store presenter functions in inherited fields for
        // the base table code to call.
        this.rowCountSupplier = rowCountSupplier;
    }

    @Override
    public void setHasMorePagesSupplier(Supplier<Boolean> hasMorePagesSupplier) {
        this.hasMorePagesSupplier = hasMorePagesSupplier;
    }

    @Override
    public void setIssueSupplier(Function<Integer, RemoteIssue> rowSupplier) {
        this.issueSupplier = rowSupplier;
    }

    @Override
    public void setOnNextPageNeededAction(Runnable onNextPageNeededAction) {
        this.onNextPageNeeded = onNextPageNeededAction;
    }

    @Override
    public void setOnScanDetailsLinkClicked(Consumer<String> onScanDetailsLinkClicked) {
        this.onScanDetailsLinkClicked = onScanDetailsLinkClicked;
    }

    @Override
    public void setOnReloadIssuesLinkClicked(Runnable onReloadIssuesLinkClicked) {
        this.onReloadIssuesLinkClicked = onReloadIssuesLinkClicked;
    }

    @Override
    public void updateTableBackgroundColor(IssueListBackgroundColor finalColor) {

    }

    // Sets the default columns of the local view tab
    @Override
    public void getDefaultColumns() {
        ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
        // Reads the LOCAL_VIEW tab strategy and stores its column list as the default headers,
        // despite the getter-style name.
        IssuesTabStrategy tabStrategy = serviceProvider.getService(IssuesTabStrategyProvider.class).get(SolnoTixIssuesTab.LOCAL_VIEW);
        this.defaultColumnHeaders = tabStrategy.getIssueTableColumns();
    }

    @Override
    public void createSideViewComponent(SashForm sashForm) {
        // The details panel is a child of the sash form, beside the issue table area.
        issueDetailsContainer = new LocalViewSideComponentImpl(sashForm, SWT.NONE);
        FillLayout issueDetailsLayout = new FillLayout();
        GridData issueDetailsGridData = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
        issueDetailsContainer.setLayout(issueDetailsLayout);
        issueDetailsContainer.setLayoutData(issueDetailsGridData);
    }

    @Override
    protected String getNoScansMessage() {
        return Messages.getMessage("LocalView_NoScansMessage");
    }

    @Override
    public void resetScrollPane() {
        // Only lays out the details panel again; no scroll position is set here.
        issueDetailsContainer.requestLayout();
    }

    @Override
    public Optional<DetailViewComponent> getIssueDetailsComponent() {
        // Optional.of does not accept null, so this relies on createSideViewComponent having
        // already run.
        return Optional.of(issueDetailsContainer);
    }

    @Override
    @NotNull
    public LocalViewScanHeader getLocalViewScanControl() {
        return localViewScanHeaderImpl;
    }

    @Override
    @NotNull
    public LocalViewFilterHeader getLocalViewFilterControl() {
        return eclipseLocalViewFilterHeader;
    }

    /**
     * Each call returns a new accessor, which reads the current header fields rather than a copy
     * taken at that moment.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        public LocalViewFilterHeader getLocalViewFilterControl() {
            return eclipseLocalViewFilterHeader;
        }

        public LocalViewScanHeader getLocalViewScanControl() {
            return localViewScanHeaderImpl;
        }
    }

}
