/*
 * Contract through which the owner drives the local view's filter header: the callback setters
 * give the header suppliers of futures for the historical-scan list and reference-branch pages,
 * and consumers it calls with the picked scan, branch, diff type, clicked details link and typed
 * search text. The remaining methods push state back into the header: auto or manual scan mode,
 * status texts with a link, search box content and state, and the compare-with section.
 */
package com.solnotix.core.issues.views.localView;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.google.common.util.concurrent.ListenableFuture;
import com.solnotix.core.diff.models.ReferenceBranchesPage;
import com.solnotix.core.models.scan.HistoricalScan;
import com.solnotix.core.models.scan.IssueDiffType;
import com.solnotix.core.models.view.Model;

/**
 * Filter header of the local view: historical scans, "compare with" a reference branch, diff type
 * and the search box.
 */
public interface LocalViewFilterHeader {
    void setModel(Model model);

    /**
     * The header gets a new future from each call of the supplier.
     */
    void setGetHistoricalScansCallback(Supplier<ListenableFuture<List<HistoricalScan>>> callback);

    void setGetReferenceBranchNamesCallback(Supplier<ListenableFuture<ReferenceBranchesPage>> callback);

    void setHistoricalScanSelectedCallback(Consumer<String> callback);

    void setReferenceBranchSelectedCallback(Consumer<String> callback);

    void setDiffTypeSelectedCallback(Consumer<IssueDiffType> callback);

    void setOnScanDetailsLinkClickedCallback(Consumer<String> callback);

    void setOnUserSearchStringChangedCallback(Consumer<String> callback);

    void setScanModeToAuto();

    /**
     * Manual mode carries the historical scan it shows; auto mode takes none.
     */
    void setScanModeToManual(HistoricalScan historicalScan);

    void updateSelectedHistoricalScanLink(HistoricalScan historicalScan);

    void setManualScanRunning(String text, String linkText, boolean running);

    void setNoHistoricalScansAvailable(String text, String linkText);

    void setHistoricalScanLoadingError(String text, String linkText);

    void setNewBackgroundScanAvailable(String text);

    void setUserSearchString(String searchString);

    void setUserSearchToolTip(String toolTip);

    void setUserSearchBoxEnabled(boolean enabled);

    /**
     * Visibility and enabled state are set separately, so the section can be shown while disabled.
     */
    void setCompareWithSectionVisibility(boolean visible, boolean enabled);

    void setReferenceBranch(String branchName, String toolTip);

    void showReferenceBranchError(String message);

    void setSelectedDiffType(IssueDiffType diffType);
}
