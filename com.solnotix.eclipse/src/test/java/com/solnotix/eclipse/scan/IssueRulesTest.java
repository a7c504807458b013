/*
 * Checks the core issue rules with three Sigma issues rebuilt for each test: a high one in FILE_A
 * detected a minute before Issues.NOW, a critical one in FILE_B two hours before, and a low,
 * dismissed one in FILE_A ten minutes before. Filtering and sorting go through the static
 * IssueFilterServiceImpl.filterAndSort, and stepping and entitlement go through static helpers.
 * Selection, context menus and dismissal use the workbench's real services. Navigation and
 * scan-state tests wire their own service instances through a provider that answers a single
 * service type. Because selections land on the shared workbench service, teardown clears them.
 */
package com.solnotix.eclipse.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.analysis.FileScanInfo;
import com.solnotix.controller.services.analysis.FilterItem;
import com.solnotix.controller.services.analysis.RefreshResultsRequest;
import com.solnotix.core.models.entitlement.Entitlement;
import com.solnotix.core.models.issues.CodeEvent;
import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.issues.IssueImpact;
import com.solnotix.core.models.issues.IssuesSortState;
import com.solnotix.core.models.issues.SASTIssue;
import com.solnotix.core.models.issues.SigmaIssue;
import com.solnotix.core.models.resources.Resource;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.view.ContextMenuFactory;
import com.solnotix.core.models.view.IssuesModelImpl;
import com.solnotix.core.scan.IssueCoordinator;
import com.solnotix.core.scan.IssueFilterService;
import com.solnotix.core.scan.IssueFilterServiceImpl;
import com.solnotix.core.scan.IssueSelectionService;
import com.solnotix.core.scan.IssueSelectionServiceImpl;
import com.solnotix.core.scan.ScanRequest;
import com.solnotix.core.scan.ScanServiceImpl;
import com.solnotix.core.scan.ScansCoordinatorImpl;
import com.solnotix.core.scan.service.ScanStateChangedEvent;
import com.solnotix.core.scan.service.ScanStateService;
import com.solnotix.core.scan.service.ScanStateServiceImpl;
import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.scan.ScanResult;
import com.solnotix.controller.services.analysis.ScanState;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.eclipse.ui.util.MarkerUtils;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the issue views, markers and scans rest on, with issues the tests build themselves.
 */
class IssueRulesTest {
    /**
     * The two files sit in different directories with different names, so file scope and path
     * search can tell them apart.
     */
    private static final String FILE_A = "/work/a/Main.java";
    private static final String FILE_B = "/work/b/Util.java";

    private ServiceProvider serviceProvider;
    private SigmaIssue high;
    private SigmaIssue critical;
    private SigmaIssue lowDismissed;

    @BeforeEach
    void build() {
        serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        high = Issues.sigma("1", IssueImpact.HIGH, FILE_A, 10, "Null dereference", Issues.NOW.minusSeconds(60));
        critical = Issues.sigma("2", IssueImpact.CRITICAL, FILE_B, 5, "SQL injection", Issues.NOW.minusSeconds(7200));
        lowDismissed = Issues.sigma("3", IssueImpact.LOW, FILE_A, 30, "Dead code", Issues.NOW.minusSeconds(600));
        // Dismissing this issue up front is what keeps it out of the default scope and puts it
        // alone in the Dismissed scope.
        lowDismissed.dismiss();
    }

    @AfterEach
    void clearSelection() {
        serviceProvider.getService(IssueSelectionService.class).selectIssue(null);
    }

    @Test
    void filteringKeepsTheScopeAndSearchText() {
        List<SigmaIssue> all = List.of(high, critical, lowDismissed);
        // The default scope drops the dismissed issue and orders critical before high.
        assertEquals(List.of(critical, high), filter(all, FilterItem.FilterType.UnspecifiedFilterType, null, null));
        // File scope on FILE_A keeps only high; the dismissed issue is also in FILE_A but stays
        // excluded.
        assertEquals(List.of(high), filter(all, FilterItem.FilterType.FileScope, FILE_A, null));
        // File scope with no file returns nothing at all, not every issue.
        assertEquals(List.of(), filter(all, FilterItem.FilterType.FileScope, null, null));
        assertEquals(List.of(lowDismissed), filter(all, FilterItem.FilterType.Dismissed, null, null));
        // The search text is trimmed and matched without regard to case, so "  sql " finds "SQL
        // injection".
        assertEquals(List.of(critical), filter(all, FilterItem.FilterType.UnspecifiedFilterType, null, "  sql "));
        // Search also matches the file path without regard to case: "MAIN.java" finds
        // /work/a/Main.java.
        assertEquals(List.of(high), filter(all, FilterItem.FilterType.UnspecifiedFilterType, null, "MAIN.java"));
    }

    @Test
    void sortingFollowsTheColumnAndDirection() {
        List<SigmaIssue> all = List.of(high, critical);
        // A null or empty column gives one fixed order, with critical first when ascending;
        // passing false reverses it.
        assertEquals(List.of(critical, high), sort(all, new IssuesSortState(null, true)));
        assertEquals(List.of(high, critical), sort(all, new IssuesSortState("", false)));
        // By type, "Null dereference" sorts before "SQL injection", so high comes first.
        assertEquals(List.of(high, critical), sort(all, new IssuesSortState(IssuesModelImpl.COLUMN_TYPE, true)));
        // By location, /work/a/Main.java sorts before /work/b/Util.java.
        assertEquals(List.of(high, critical), sort(all, new IssuesSortState(IssuesModelImpl.COLUMN_LOCATION, true)));
        // Critical was first detected 7200 seconds before NOW and high only 60 seconds before, so
        // ascending puts critical first.
        assertEquals(List.of(critical, high), sort(all, new IssuesSortState(IssuesModelImpl.COLUMN_FIRST_DETECTED, true)));
        assertEquals(List.of(high, critical), sort(all, new IssuesSortState(IssuesModelImpl.COLUMN_FIRST_DETECTED, false)));
        // Equal on the sort column: severity decides.
        SigmaIssue sameTypeLow = Issues.sigma("4", IssueImpact.LOW, FILE_B, 1, "Null dereference", Issues.NOW);
        // Both issues have the type "Null dereference", so severity breaks the tie and high comes
        // before the low issue, even though the low issue is passed first.
        assertEquals(List.of(high, sameTypeLow), sort(List.of(sameTypeLow, high), new IssuesSortState(IssuesModelImpl.COLUMN_TYPE, true)));
    }

    @Test
    void markerTypeFollowsSelectionDismissalAndEventType() {
        IssueSelectionService selection = serviceProvider.getService(IssueSelectionService.class);
        CodeEvent highMain = high.getMainEvent();
        CodeEvent highPath = high.getEventsList().get(1);
        // Once high is selected, only its main event counts as the selected main event; its path
        // event at index 1 does not.
        selection.selectIssue(high);

        assertTrue(selection.isSelectedMainEvent(highMain));
        assertFalse(selection.isSelectedMainEvent(highPath));
        assertEquals(MarkerUtils.SELECTED_ISSUE_MARKER, MarkerUtils.getEventMarkerId(List.of(highMain)));
        // A path event of the selected issue still gets the plain path marker.
        assertEquals(MarkerUtils.PATH_MARKER, MarkerUtils.getEventMarkerId(List.of(highPath)));
        assertEquals(MarkerUtils.UNSELECTED_ISSUE_MARKER, MarkerUtils.getEventMarkerId(List.of(critical.getMainEvent())));
        assertEquals(MarkerUtils.UNSELECTED_DISMISSED_ISSUE_MARKER, MarkerUtils.getEventMarkerId(List.of(lowDismissed.getMainEvent())));
        assertEquals(MarkerUtils.DISMISSED_EVENT_MARKER, MarkerUtils.getEventMarkerId(List.of(lowDismissed.getEventsList().get(1))));
        // For several events on one line, the id depends on whether one of them is the selected
        // main event.
        assertEquals(MarkerUtils.MULTIPLE_EVENTS_SELECTED, MarkerUtils.getEventMarkerId(List.of(critical.getMainEvent(), highMain)));
        assertEquals(MarkerUtils.MULTIPLE_EVENTS, MarkerUtils.getEventMarkerId(List.of(critical.getMainEvent(), highPath)));
        // A dismissed event on the line outranks the selected main event beside it, which gives
        // the dismissed, unselected id.
        assertEquals(MarkerUtils.DISMISSED_EVENTS_UNSELECTED, MarkerUtils.getEventMarkerId(List.of(lowDismissed.getMainEvent(), highMain)));

        selection.selectIssue(lowDismissed);
        // Selecting the dismissed issue turns both its single and its mixed-line ids into the
        // selected dismissed variants.
        assertEquals(MarkerUtils.SELECTED_DISMISSED_ISSUE_MARKER, MarkerUtils.getEventMarkerId(List.of(lowDismissed.getMainEvent())));
        assertEquals(MarkerUtils.DISMISSED_EVENTS_SELECTED, MarkerUtils.getEventMarkerId(List.of(lowDismissed.getMainEvent(), highMain)));
    }

    @Test
    void markerMenuOffersNavigationEventsAndDismissalOfTheSelectedIssue() {
        IssueSelectionService selection = serviceProvider.getService(IssueSelectionService.class);
        selection.selectIssue(high);
        // The menu is built for a line holding both main events while high is selected.
        List<ContextMenuFactory.ContextMenuBase> menu = new ContextMenuFactory(serviceProvider)
                .createContextMenu(List.of(high.getMainEvent(), critical.getMainEvent()));

        assertEquals(ContextMenuFactory.ContextMenuImages.PREVIOUS_ISSUE_ICON, menu.get(0).getImageType().get());
        assertEquals(ContextMenuFactory.ContextMenuImages.NEXT_ISSUE_ICON, menu.get(1).getImageType().get());
        assertTrue(menu.get(2).isSeparator());
        // Item 3 is high's entry and item 4 is critical's, in the order the events were passed.
        assertFalse(menu.get(3).isEnabled(), "the selected event cannot be selected again");
        assertTrue(menu.get(4).isEnabled());
        assertTrue(menu.stream().anyMatch(item -> item.getImageType().equals(Optional.of(ContextMenuFactory.ContextMenuImages.NEXT_EVENT_ICON))),
                "the selected issue is on the line, so its events can be stepped through");

        // Running critical's entry moves the selection from high to critical.
        menu.get(4).performAction();
        assertSame(critical, selection.getSelectedIssue());
    }

    @Test
    void nextAndPreviousWrapAroundTheShownIssues() {
        // step(index, count, forward): -1 means nothing is selected. Forward from -1 gives 0 and
        // backward gives the last index, here 2. Both directions wrap around, and with a count of
        // 0 the result stays -1.
        assertEquals(0, IssueSelectionServiceImpl.step(-1, 3, true));
        assertEquals(2, IssueSelectionServiceImpl.step(-1, 3, false));
        assertEquals(0, IssueSelectionServiceImpl.step(2, 3, true));
        assertEquals(2, IssueSelectionServiceImpl.step(0, 3, false));
        assertEquals(-1, IssueSelectionServiceImpl.step(-1, 0, true));

        ImmutableList<Issue> shown = ImmutableList.of(critical, high);
        // Navigation runs over the fixed list [critical, high] from ShownIssues rather than the
        // workbench's filtered issues.
        IssueSelectionServiceImpl selection = new IssueSelectionServiceImpl(only(IssueFilterService.class, new ShownIssues(shown)));
        // With nothing selected, previous picks the last shown issue, high; the next step then
        // wraps from high back to critical.
        selection.selectPreviousIssue();
        assertSame(high, selection.getSelectedIssue());
        selection.selectNextIssue();
        assertSame(critical, selection.getSelectedIssue());
        selection.selectNextIssue();
        assertSame(high, selection.getSelectedIssue());
        selection.selectNextEvent();
        assertSame(high.getEventsList().get(1), selection.getSelectedEvent());
        // Stepping past high's path event wraps back to its main event.
        selection.selectNextEvent();
        assertSame(high.getMainEvent(), selection.getSelectedEvent());
        selection.selectIssue(null);
        assertNull(selection.getSelectedIssue());
    }

    @Test
    void scanRequestAndEntitlementRule() {
        Resource file = () -> FILE_A;
        Resource project = () -> "/work/b";
        // The file resource is passed twice, but paths() lists it once and keeps the first-seen
        // order.
        ScanRequest request = ScanRequest.of(List.of(file, project, file), FileScanInfo.Type.Full,
                RefreshResultsRequest.Trigger.UserRequested, LicensedToolsConfig.Type.Sigma);
        assertEquals(List.of(FILE_A, "/work/b"), request.paths());
        assertEquals(FileScanInfo.Type.Full, request.scanTier());

        Entitlement sigmaOnly = new Entitlement(false, true, false);
        // With only Sigma entitled, Sigma is the only tool ready to scan; no entitlement readies
        // none.
        assertTrue(ScanServiceImpl.isReadyToScan(sigmaOnly, LicensedToolsConfig.Type.Sigma));
        assertFalse(ScanServiceImpl.isReadyToScan(sigmaOnly, LicensedToolsConfig.Type.Coverity));
        assertFalse(ScanServiceImpl.isReadyToScan(sigmaOnly, LicensedToolsConfig.Type.Blackduck));
        assertFalse(ScanServiceImpl.isReadyToScan(Entitlement.NONE, LicensedToolsConfig.Type.Sigma));
    }

    @Test
    void aScanRunsFromQueuedUntilTheControllerReportsItsEnd() {
        // The real state service is shared, and the coordinator reaches it through the
        // single-service provider.
        ScanStateServiceImpl scanStates = new ScanStateServiceImpl();
        ScansCoordinatorImpl scans = new ScansCoordinatorImpl(only(ScanStateService.class, scanStates));
        List<ScanStateChangedEvent> seen = new ArrayList<>();
        scanStates.subscribe(seen::add);

        // A controller update for a job this service never published produces no event.
        scanStates.takeControllerScanState(controllerState("unknown-job", ScanState.State.Running));
        assertTrue(seen.isEmpty(), "jobs this session did not start are ignored");

        // Publishing a queued SCA job marks SCA as running and leaves SAST idle.
        scanStates.publish(new ScanStateChangedEvent("job-1", Domain.SCA, com.solnotix.core.models.scan.ScanState.QUEUED, null, "queued", true));
        assertTrue(scans.getIsScanRunning(Domain.SCA));
        assertFalse(scans.getIsScanRunning(Domain.SAST));

        scanStates.takeControllerScanState(controllerState("job-1", ScanState.State.Running));
        scanStates.takeControllerScanState(controllerState("job-1", ScanState.State.Failed));
        assertFalse(scans.getIsScanRunning(Domain.SCA));
        // Three events in all: the queued one, the running one at index 1, and one more for the
        // end. Once the job has failed, SCA no longer counts as running and its last result is
        // FAILED.
        assertEquals(3, seen.size());
        assertEquals(com.solnotix.core.models.scan.ScanState.RUNNING, seen.get(1).scanState());
        assertEquals(ScanResult.FAILED, scans.getLastScanEvent(Domain.SCA).result());
    }

    /**
     * Builds the controller-side ScanState, a different class from the core ScanState used in the
     * events, carrying only a job id and a state.
     */
    private static ScanState controllerState(String jobId, ScanState.State state) {
        return ScanState.newBuilder().setJobId(jobId).setState(state).build();
    }

    @Test
    void dismissalReachesTheIssueAndItsScope() {
        IssueCoordinator coordinator = serviceProvider.getService(IssueCoordinator.class);
        // The dismissal is checked without awaiting, so the flag and time must change on the issue
        // itself right away. The dismissed-on time equals Issues.NOW.
        coordinator.setIssueDismissedAsync(high, true);
        assertTrue(high.isDismissed());
        assertEquals(Issues.NOW, high.getDismissedOnInstant());
        // Given [lowDismissed, high], the Dismissed scope returns high first under the default
        // sort.
        assertEquals(List.of(high, lowDismissed), filter(List.of(lowDismissed, high), FilterItem.FilterType.Dismissed, null, null));

        coordinator.setIssueDismissedAsync(high, false);
        assertFalse(high.isDismissed());
        // Undismissing clears the flag and leaves no dismissed-time delta.
        assertNull(high.getCurrentDismissedOnTimeDelta());
    }

    /**
     * Filters with the default sort state, so the tests above that check order rely on that sort.
     */
    private static List<Issue> filter(List<? extends Issue> issues, FilterItem.FilterType scope, String file, String search) {
        return IssueFilterServiceImpl.filterAndSort(issues, scope, file, search, IssuesSortState.DEFAULT_SORT);
    }

    /**
     * Sorts without narrowing: default scope, no file and no search text.
     */
    private static List<Issue> sort(List<? extends Issue> issues, IssuesSortState sort) {
        return IssueFilterServiceImpl.filterAndSort(issues, FilterItem.FilterType.UnspecifiedFilterType, null, null, sort);
    }

    /** A service provider that answers one service only. */
    private static <S> ServiceProvider only(Class<S> type, S service) {
        return new ServiceProvider() {
            @Override
            public <T> T getService(Class<T> serviceInterface) {
                // Any other type yields null, so a class asking for a second service would fail on
                // a null value.
                return serviceInterface == type ? serviceInterface.cast(service) : null;
            }

            @Override
            public <T> ImmutableList<T> getProviders(Class<T> providerInterface) {
                // Reports no providers for any interface.
                return ImmutableList.of();
            }
        };
    }

    /** The issues the code-analysis view shows, as the test sets them. */
    private record ShownIssues(ImmutableList<Issue> shown) implements IssueFilterService {
        @Override
        public com.google.common.util.concurrent.ListenableFuture<ImmutableList<Issue>> filterIssuesAsync(SolnoTixIssuesTab tab) {
            return com.google.common.util.concurrent.Futures.immediateFuture(shown);
        }

        @Override
        public ImmutableList<Issue> getFilteredIssues(SolnoTixIssuesTab tab) {
            return shown;
        }

        @Override
        public void addFilterListener(BiConsumer<SolnoTixIssuesTab, ImmutableList<Issue>> listener) {
        }

        @Override
        public void removeFilterListener(BiConsumer<SolnoTixIssuesTab, ImmutableList<Issue>> listener) {
        }
    }
}
