/*
 * SWT composite that the Local View gives to LocalViewFilterPresenter as its filter header. The
 * constructor only sets up a grid layout and layout data for the composite itself. Every
 * LocalViewFilterHeader method here has an empty body. Models, callbacks and state updates sent by
 * the presenter are accepted but not stored or shown. No historical-scan, reference-branch,
 * diff-type or search control exists, so none of the presenter's callbacks is ever invoked from
 * this class.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.diff.models.ReferenceBranchesPage;
import com.solnotix.core.issues.views.localView.LocalViewFilterHeader;
import com.solnotix.core.models.scan.HistoricalScan;
import com.solnotix.core.models.scan.IssueDiffType;
import com.solnotix.core.models.view.Model;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EclipseLocalViewFilterHeader extends Composite implements LocalViewFilterHeader {

    public EclipseLocalViewFilterHeader(Composite parent, int style) {
        super(parent, style);

        // Four columns of unequal width, with 10-pixel side margins and 10 pixels between columns.
        GridLayout headerLayout = new GridLayout(4, false);
        headerLayout.marginWidth = 10;
        headerLayout.horizontalSpacing = 10;
        setLayout(headerLayout);

        // Fills the cell both ways but takes extra space only horizontally, so the header does not
        // grow vertically.
        GridData headerData = new GridData(SWT.FILL, SWT.FILL, true, false);
        setLayoutData(headerData);

    }

    /**
     * The model is dropped, so nothing in this header reflects filter state.
     */
    @Override
    public void setModel(Model model) {

    }

    /**
     * These suppliers are not kept, so no historical scan list or branch page is requested from
     * here.
     */
    @Override
    public void setGetHistoricalScansCallback(Supplier<ListenableFuture<List<HistoricalScan>>> getHistoricalScans) {

    }

    @Override
    public void setGetReferenceBranchNamesCallback(Supplier<ListenableFuture<ReferenceBranchesPage>> getReferenceBranchNames) {

    }

    @Override
    public void setHistoricalScanSelectedCallback(Consumer<String> historicalScanSelected) {

    }

    @Override
    public void setReferenceBranchSelectedCallback(Consumer<String> referenceBranchSelected) {

    }

    @Override
    public void setDiffTypeSelectedCallback(Consumer<IssueDiffType> diffTypeSelected) {

    }

    @Override
    public void setOnScanDetailsLinkClickedCallback(Consumer<String> onScanDetailsLinkClicked) {

    }

    @Override
    public void setOnUserSearchStringChangedCallback(Consumer<String> onUserSearchStringChanged) {

    }

    @Override
    public void setScanModeToAuto() {

    }

    /**
     * The nullable selected scan is ignored, the same as in the auto-mode call.
     */
    @Override
    public void setScanModeToManual(@Nullable HistoricalScan selectedScan) {

    }

    @Override
    public void updateSelectedHistoricalScanLink(@NotNull HistoricalScan selectedScan) {

    }

    /**
     * Running, empty and error status messages and their tooltips are all discarded.
     */
    @Override
    public void setManualScanRunning(String message, String tooltip, boolean pastScansAvailable) {

    }

    @Override
    public void setNoHistoricalScansAvailable(String message, String tooltip) {

    }

    @Override
    public void setHistoricalScanLoadingError(String error, String tooltip) {

    }

    @Override
    public void setNewBackgroundScanAvailable(String tooltip) {

    }

    /**
     * The search text, tooltip and enabled state set by the presenter have no widget to act on.
     */
    @Override
    public void setUserSearchString(String search) {

    }

    @Override
    public void setUserSearchToolTip(String toolTip) {

    }

    @Override
    public void setUserSearchBoxEnabled(boolean enable) {

    }

    @Override
    public void setCompareWithSectionVisibility(boolean configureVisible, boolean scopeVisibility) {

    }

    @Override
    public void setReferenceBranch(String name, String tooltip) {

    }

    @Override
    public void showReferenceBranchError(String message) {

    }

    @Override
    public void setSelectedDiffType(IssueDiffType selected) {

    }
}
