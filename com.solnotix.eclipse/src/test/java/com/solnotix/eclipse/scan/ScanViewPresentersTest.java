/*
 * Tests the presenters behind the issue views, the details panes, the dismiss dialog and the
 * scan-details popover. Some tests open the registered views and read back the presenters that
 * IssuesPresenterProvider built for them. Others build presenters directly over SWT views parented
 * to a scratch shell, or over small recording fakes. View updates arrive asynchronously on the UI
 * thread, so the tests wait with waitUntil and with IssueViewsTest's await and settle. Any test
 * that publishes a scan-state event publishes a succeeded state in a finally block, so later tests
 * do not see its state as the last scan.
 */
package com.solnotix.eclipse.scan;

import static com.solnotix.eclipse.scan.IssueViewsTest.await;
import static com.solnotix.eclipse.TestUi.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.controller.Message;
import com.solnotix.controller.services.analysis.Event;
import com.solnotix.controller.services.analysis.FilterItem;
import com.solnotix.core.models.issues.CodeEvent;
import com.solnotix.core.models.issues.CodeOccurrence;
import com.solnotix.core.models.issues.Component;
import com.solnotix.core.models.issues.ComponentOccurrence;
import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.issues.IssueImpact;
import com.solnotix.core.models.issues.SigmaIssue;
import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.models.scan.ScanResult;
import com.solnotix.core.models.scan.ScanState;
import com.solnotix.core.models.scan.ScanType;
import com.solnotix.core.models.scan.ScanningOption;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.view.DefaultPopoverModel;
import com.solnotix.core.models.view.DialogExitStatus;
import com.solnotix.core.models.view.DismissDialog;
import com.solnotix.core.models.view.Model;
import com.solnotix.core.models.view.WarningMessageView;
import com.solnotix.core.scan.IssueFilterService;
import com.solnotix.core.scan.IssueSelectionService;
import com.solnotix.core.scan.IssuesPresenterProviderImpl;
import com.solnotix.core.scan.service.ScanStateChangedEvent;
import com.solnotix.core.scan.service.ScanStateService;
import com.solnotix.core.scan.view.BlackDuckIssueDetailsPresenter;
import com.solnotix.core.scan.view.CoverityIssueDetailsPresenter;
import com.solnotix.core.scan.view.DismissDialogPresenter;
import com.solnotix.core.scan.view.RemediationComponentPresenter;
import com.solnotix.core.scan.view.SASTIssuesViewPresenter;
import com.solnotix.core.scan.view.ScanDetailsPopoverPresenter;
import com.solnotix.core.scan.view.SigmaIssueDetailsPresenter;
import com.solnotix.core.scan.view.WarningMessagePresenter;
import com.solnotix.core.services.MessageService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.startup.StartupService;
import com.solnotix.core.services.view.IssuesPresenterProvider;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.ui.BlackDuckDetailsViewImpl;
import com.solnotix.eclipse.ui.CoverityDetailsView;
import com.solnotix.eclipse.ui.ScanDetailsPopoverViewImpl;
import com.solnotix.eclipse.ui.SigmaDetailsViewImpl;
import com.solnotix.eclipse.ui.WarningMessagePaneView;
import com.solnotix.eclipse.ui.views.AbstractIssuesScanViewImpl;
import com.solnotix.eclipse.ui.views.SASTIssuesViewFactory;
import com.solnotix.eclipse.ui.views.SASTIssuesViewImpl;
import com.solnotix.eclipse.ui.views.SCAIssuesViewFactory;
import com.solnotix.eclipse.ui.views.SCAIssuesViewImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The presenters of the issue views, their details panes, the dismiss dialog and the scan-details
 * popover: the empty and unlicensed states through the program's wiring, then their rules with
 * issues the tests build themselves.
 */
class ScanViewPresentersTest {
    private ServiceProvider serviceProvider;
    /**
     * A new top-level shell for each test, used as the parent of the details and popover views
     * that the tests build directly; disposing it in stop disposes those views as well.
     */
    private Shell shell;

    @BeforeEach
    void start() throws Exception {
        serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        // The same startup wait as in IssueViewsTest: nothing is queried until the startup service
        // reports completion.
        waitUntil(serviceProvider.getService(StartupService.class)::isStartupComplete, 20);
        // The views tell an empty workspace apart: give them a project.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("scanTarget");
        if (!project.exists()) {
            project.create(new NullProgressMonitor());
        }
        project.open(new NullProgressMonitor());
        // The shell is created on the workbench's own display, so it shares the UI thread with the
        // views under test.
        shell = new Shell(PlatformUI.getWorkbench().getDisplay());
    }

    @AfterEach
    void stop() {
        while (PlatformUI.getWorkbench().getDisplay().readAndDispatch()) {
            // let the UI updates queued for the views run before they close
        }
        // The shell is disposed only after the event queue has been drained, and then
        // closeIssueViews hides the opened views, draining the queue once more first.
        shell.dispose();
        IssueViewsTest.closeIssueViews(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
    }

    @Test
    void issueViewsShowTheirUnlicensedState() throws Exception {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        page.showView(SASTIssuesViewFactory.ID);
        page.showView(SCAIssuesViewFactory.ID);
        // The cast to IssuesPresenterProviderImpl gives access to the per-view presenter getters.
        // orElseThrow fails the test if opening a view did not register its presenter.
        IssuesPresenterProviderImpl presenters = (IssuesPresenterProviderImpl) serviceProvider.getService(IssuesPresenterProvider.class);
        SASTIssuesViewImpl sast = (SASTIssuesViewImpl) presenters.getSastIssuesViewPresenter().orElseThrow().getView();
        SCAIssuesViewImpl sca = (SCAIssuesViewImpl) presenters.getScaIssuesViewPresenter().orElseThrow().getView();

        String header = Messages.getMessage("IssuesViewWarningNotEntitledHeader");
        // Waits until both views meet both conditions: the pane header is the not-entitled text,
        // and the warning composite is the layout's topControl.
        waitUntil(() -> showsWarning(sast, header) && showsWarning(sca, header), 10);
        for (AbstractIssuesScanViewImpl<?> view : List.of(sast, sca)) {
            assertEquals(header, warningHeader(view));
            // The warning composite must be on top of the layout, in front of the table, and the
            // table must hold no rows.
            assertSame(view.getWarningMessageComposite(), view.getWarningOrTableLayout().topControl);
            assertEquals(0, view.getTestAccessor().getRowCount());
        }
        // No tool is entitled, so no scan type can be run.
        for (ScanningOption option : sast.getIssuesViewTestAccessor().getScanTypeOptions()) {
            assertFalse(option.toolEnabled, option.manualScanType.name());
        }
    }

    @Test
    void sastPresenterShowsTheIssuesItIsGiven() throws Exception {
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(SASTIssuesViewFactory.ID);
        // The filtering is awaited and settle then runs, so the view's own empty results land
        // before the test sets issues and cannot overwrite them.
        await(serviceProvider.getService(IssueFilterService.class).filterIssuesAsync(SolnoTixIssuesTab.CODE_ANALYSIS));
        // Let the view's own first filterings (empty: the stand-in holds no issues) land first.
        IssueViewsTest.settle();
        SASTIssuesViewPresenter presenter = ((IssuesPresenterProviderImpl) serviceProvider.getService(IssuesPresenterProvider.class))
                .getSastIssuesViewPresenter().orElseThrow();
        SASTIssuesViewImpl view = (SASTIssuesViewImpl) presenter.getView();

        // Two issues are set and the test waits for two rows and for the table to replace the
        // warning composite; the presenter must also keep both issues.
        presenter.setIssues(List.of(Issues.sigma("a", IssueImpact.HIGH, "/tmp/A.java", 3), Issues.sigma("b", IssueImpact.LOW, "/tmp/B.java", 9)));
        waitUntil(() -> view.getTestAccessor().getRowCount() == 2
                && view.getWarningOrTableLayout().topControl != view.getWarningMessageComposite(), 10);
        assertEquals(2, view.getTestAccessor().getRowCount());
        assertEquals(2, presenter.getIssues().size());

        // Setting an empty list brings the warning composite back to the top and leaves no rows.
        presenter.setIssues(List.of());
        waitUntil(() -> view.getWarningOrTableLayout().topControl == view.getWarningMessageComposite(), 10);
        assertEquals(0, view.getTestAccessor().getRowCount());
        assertSame(view.getWarningMessageComposite(), view.getWarningOrTableLayout().topControl);
    }

    @Test
    void issuesAfterACancelledScanAndAnEmptyListShowTheTable() throws Exception {
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(SASTIssuesViewFactory.ID);
        IssueViewsTest.settle();
        SASTIssuesViewPresenter presenter = ((IssuesPresenterProviderImpl) serviceProvider.getService(IssuesPresenterProvider.class))
                .getSastIssuesViewPresenter().orElseThrow();
        SASTIssuesViewImpl view = (SASTIssuesViewImpl) presenter.getView();
        // What the scan service publishes for a scan the user cancelled (the stand-in runs none).
        ScanStateService scanStates = serviceProvider.getService(ScanStateService.class);
        // A completed scan with the CANCELLED result makes the view show its cover composite over
        // the issues table.
        scanStates.publish(new ScanStateChangedEvent("cancelled-job", Domain.SAST, ScanState.COMPLETE, ScanResult.CANCELLED, "Scan cancelled", false));
        try {
            waitUntil(() -> view.getWarningOrTableLayout().topControl == view.getCoverIssuesTableComposite(), 5);
            // After the cancellation, an empty list still switches to the warning composite.
            presenter.setIssues(List.of());
            waitUntil(() -> view.getWarningOrTableLayout().topControl == view.getWarningMessageComposite(), 5);

            presenter.setIssues(List.of(Issues.sigma("a", IssueImpact.HIGH, "/tmp/A.java", 3), Issues.sigma("b", IssueImpact.LOW, "/tmp/B.java", 9)));
            // Here topControl is the Table itself rather than the cover composite, so issues
            // arriving after the cancellation show the plain table with two rows.
            waitUntil(() -> view.getWarningOrTableLayout().topControl instanceof Table, 5);
            assertTrue(view.getWarningOrTableLayout().topControl instanceof Table);
            assertEquals(2, view.getTestAccessor().getRowCount());
            // Emptying the list again returns to the warning composite with zero rows.
            presenter.setIssues(List.of());
            waitUntil(() -> view.getWarningOrTableLayout().topControl == view.getWarningMessageComposite(), 5);
            assertEquals(0, view.getTestAccessor().getRowCount());
        } finally {
            // later views would show this cancellation again as the last scan
            scanStates.publish(new ScanStateChangedEvent("cancelled-job", Domain.SAST, ScanState.COMPLETE, ScanResult.SUCCEEDED, "Scan complete", false));
        }
    }

    @Test
    void warningMessageTellsWhyTheTableIsEmpty() {
        // Collects every filter type that the presenter passes to its callback when a link is
        // clicked.
        List<FilterItem.FilterType> selected = new ArrayList<>();
        RecordingWarningView view = new RecordingWarningView();
        // The presenter receives FileScope and selected::add, and it talks only to the recording
        // view, so every call leaves its result in view.content and view.noIssuesIcon.
        WarningMessagePresenter presenter = new WarningMessagePresenter(serviceProvider, view, FilterItem.FilterType.FileScope, selected::add);

        // With false as the first argument the presenter shows the "starting" header.
        presenter.updateIssuesViewWarningMessageContent(false, SolnoTixIssuesTab.CODE_ANALYSIS, true);
        assertEquals(Messages.getMessage("IssuesViewWarningStartingHeader"), view.content.getLeft());
        // With true as the first argument and false as the third, the header is the no-projects
        // text, which is read through MessageService rather than through Messages.
        presenter.updateIssuesViewWarningMessageContent(true, SolnoTixIssuesTab.CODE_ANALYSIS, false);
        assertEquals(serviceProvider.getService(MessageService.class).getMessage("StatusViewNoProjectsWarningHeader"), view.content.getLeft());
        // The stand-in grants nothing: both views say so, each naming its own analysis.
        presenter.updateIssuesViewWarningMessageContent(true, SolnoTixIssuesTab.CODE_ANALYSIS, true);
        assertEquals(Messages.getMessage("IssuesViewWarningNotEntitledHeader"), view.content.getLeft());
        assertTrue(view.content.getRight().contains("href=\"openStatusView\""));
        String sastBody = view.content.getRight();
        // The body for the open-source tab must differ from the code-analysis body saved just
        // before, because each body names its own analysis.
        presenter.updateIssuesViewWarningMessageContent(true, SolnoTixIssuesTab.OPEN_SOURCE_ANALYSIS, true);
        assertFalse(sastBody.equals(view.content.getRight()));
        // The not-entitled message does not use the no-issues icon.
        assertFalse(view.noIssuesIcon);

        // A link naming a FilterType constant is passed on to the callback, while "notAScope" is
        // not, so exactly one entry is recorded.
        view.linkAction.accept(FilterItem.FilterType.UnspecifiedFilterType.name());
        view.linkAction.accept("notAScope");
        assertEquals(List.of(FilterItem.FilterType.UnspecifiedFilterType), selected);
    }

    @Test
    void sigmaDetailsPresenterFillsTheViewAndSelectsOccurrences() {
        SigmaIssue issue = twoOccurrenceIssue();
        // A style value of 0 requests no SWT style bits.
        SigmaDetailsViewImpl view = new SigmaDetailsViewImpl(shell, 0);
        // The presenter fills the view while it is being constructed, so the test does not keep
        // the presenter.
        new SigmaIssueDetailsPresenter(serviceProvider, view, issue);

        SigmaDetailsViewImpl.TestAccessor accessor = view.getTestAccessor();
        // The details text contains the description without its HTML tags checked, and the checker
        // shown is the first occurrence's "checker.first".
        assertTrue(accessor.getIssueDetailsText().contains("Null pointer dereference"));
        assertEquals("checker.first", accessor.getCheckerText());
        assertEquals(Messages.getMessage("IssueDetailComponentDismissButtonText"), accessor.getDismissButtonText());
        // An issue with two occurrences gets the occurrence dropdown.
        assertTrue(accessor.isOccurrenceDropdownInstantiated());

        // Moving to the next occurrence changes the selected index from 0 to 1, and the main
        // event's file path becomes "/tmp/Second.java".
        accessor.invokeNextOccurrenceButton();
        assertEquals(1, issue.getSelectedOccurrenceIndex());
        assertEquals("/tmp/Second.java", issue.getMainEventFilePath());
        // Picking the occurrence selected the issue at its new main event.
        IssueSelectionService selection = serviceProvider.getService(IssueSelectionService.class);
        assertSame(issue, selection.getSelectedIssue());
        assertSame(issue.getMainEvent(), selection.getSelectedEvent());
        // Clears the shared selection, because IssueViewsTest expects no selected issue.
        selection.selectIssue(null);
    }

    @Test
    void coverityAndBlackDuckPanes() {
        CoverityDetailsView coverity = new CoverityDetailsView(shell, 0);
        // With a null issue, the Coverity pane shows the empty-details text and has no title.
        new CoverityIssueDetailsPresenter(serviceProvider, coverity, null);
        assertEquals(Messages.getMessage("EmptyIssueComponentText"), coverity.getTestAccessor().getEmptyDetailsText());
        assertNull(coverity.getTestAccessor().getTitleText());

        ComponentOccurrence direct = new ComponentOccurrence("lib 1.0", "/tmp/pom.xml", 12, null);
        ComponentOccurrence transitive = new ComponentOccurrence("other 2.0", "/tmp/pom.xml", null, direct);
        Component component = new Component("c1", IssueImpact.CRITICAL, "Vulnerable component", "lib", "1.0",
                List.of(direct, transitive), Issues.NOW, Issues.CLOCK);
        BlackDuckDetailsViewImpl blackDuck = new BlackDuckDetailsViewImpl(shell, 0);
        new BlackDuckIssueDetailsPresenter(serviceProvider, blackDuck, component);
        // The title contains the component name and version, and each occurrence becomes one link.
        // The second link, for the transitive occurrence, is labelled "transitive".
        assertTrue(blackDuck.getTestAccessor().getTitleText().contains("lib 1.0"));
        assertEquals(2, blackDuck.getTestAccessor().getOccurrenceLinks().size());
        assertTrue(blackDuck.getTestAccessor().getOccurrenceLinks().get(1).getText().contains("transitive"));
    }

    @Test
    void dismissDialogResultReachesTheIssue() throws Exception {
        SigmaIssue issue = Issues.sigma("d", IssueImpact.MEDIUM, "/tmp/D.java", 4);
        // The scripted dialog returns CANCEL without any UI, so the issue stays undismissed.
        ScriptedDismissDialog dialog = new ScriptedDismissDialog(DialogExitStatus.CANCEL);
        await(new DismissDialogPresenter(serviceProvider, dialog, issue).showDialog());
        assertFalse(issue.isDismissed());
        // The dismiss title is set when the presenter is constructed, before showDialog runs.
        assertEquals(Messages.getMessage("DismissDialogDismissTitle"), dialog.title);

        // Answering OK dismisses the issue.
        await(new DismissDialogPresenter(serviceProvider, new ScriptedDismissDialog(DialogExitStatus.OK), issue).showDialog());
        assertTrue(issue.isDismissed());

        ScriptedDismissDialog restore = new ScriptedDismissDialog(DialogExitStatus.OK);
        // A presenter built for an issue that is already dismissed uses the undismiss title and
        // button text from construction onward.
        DismissDialogPresenter restorePresenter = new DismissDialogPresenter(serviceProvider, restore, issue);
        assertEquals(Messages.getMessage("DismissDialogUndismissTitle"), restore.title);
        assertEquals(Messages.getMessage("IssueDetailComponentUndismissButtonText"), restore.confirmText);
        await(restorePresenter.showDialog());
        // Answering OK on the undismiss dialog restores the issue.
        assertFalse(issue.isDismissed());
    }

    @Test
    void scanDetailsPopoverFollowsTheScanResult() {
        // The controller's notification is built with its builder and wrapped, with Error
        // severity, in the core NotificationMessage.
        NotificationMessage message = new NotificationMessage(com.solnotix.controller.NotificationMessage.newBuilder()
                .setTitle("Scan failed").setContent("The analysis stopped.").build(), Message.Severity.Error);
        ScanDetailsPopoverViewImpl failedView = new ScanDetailsPopoverViewImpl(shell, 0);
        // A failed SAST scan. The callback is a no-op, and the last argument is null.
        ScanDetailsPopoverPresenter failed = new ScanDetailsPopoverPresenter(serviceProvider, failedView, () -> { },
                ScanType.SAST, ScanState.COMPLETE, ScanResult.FAILED, null);
        // The remediation presenter is attached before the notification is parsed.
        failed.addRemediationPresenter(new RemediationComponentPresenter(serviceProvider, failedView.getRemediationView(), new DefaultPopoverModel()));
        failed.parseNotification(message);
        ScanDetailsPopoverViewImpl.TestAccessor accessor = failedView.getTestAccessor();
        // The header is the "failed" template with {0} replaced by the domain name. The
        // description shows the notification's content, and the show-issues section is hidden.
        assertEquals(Messages.getMessage("ScanDetailsPopoverTitleFailed").replace("{0}", Messages.getMessage("DomainSAST")),
                accessor.getHeaderStatusText());
        assertEquals("The analysis stopped.", accessor.getDescriptionText());
        assertTrue(accessor.isDescriptionSectionVisible());
        assertFalse(accessor.isShowIssuesSectionVisible());
        // No remediation came with the notification: the defaults are offered.
        Composite remediations = failedView.getRemediationView().getTestAccessor().getRemediationComposite();
        // The notification carried no remediations, so the remediation composite holds the two
        // default entries.
        assertEquals(2, remediations.getChildren().length);

        ScanDetailsPopoverViewImpl succeededView = new ScanDetailsPopoverViewImpl(shell, 0);
        new ScanDetailsPopoverPresenter(serviceProvider, succeededView, () -> { },
                ScanType.SCA, ScanState.COMPLETE, ScanResult.SUCCEEDED, null);
        // For a succeeded SCA scan, the header uses the "succeeded" template, the show-issues
        // section is visible and the description section is hidden.
        assertEquals(Messages.getMessage("ScanDetailsPopoverTitleSucceeded").replace("{0}", Messages.getMessage("DomainSCA")),
                succeededView.getTestAccessor().getHeaderStatusText());
        assertTrue(succeededView.getTestAccessor().isShowIssuesSectionVisible());
        assertFalse(succeededView.getTestAccessor().isDescriptionSectionVisible());
    }

    private static boolean showsWarning(AbstractIssuesScanViewImpl<?> view, String header) {
        // True only when the pane shows the expected header and the warning composite is the
        // layout's topControl.
        return header.equals(warningHeader(view)) && view.getWarningOrTableLayout().topControl == view.getWarningMessageComposite();
    }

    private static String warningHeader(AbstractIssuesScanViewImpl<?> view) {
        // Returns the header of the first pane that is not disposed. Disposed panes are skipped,
        // and null is returned when there is no live pane, which makes showsWarning false.
        for (Control child : view.getWarningMessageComposite().getChildren()) {
            if (child instanceof WarningMessagePaneView && !child.isDisposed()) {
                return ((WarningMessagePaneView) child).getTestAccessor().getHeaderText();
            }
        }
        return null;
    }

    private static SigmaIssue twoOccurrenceIssue() {
        CodeOccurrence first = new CodeOccurrence(new CodeOccurrence.Type("checker.first", "Null dereference"),
                List.of(new CodeEvent(Event.Type.MainEvent, "/tmp/First.java", 3, 1, "first")), List.of());
        CodeOccurrence second = new CodeOccurrence(new CodeOccurrence.Type("checker.second", "Null dereference"),
                List.of(new CodeEvent(Event.Type.MainEvent, "/tmp/Second.java", 8, 1, "second")), List.of());
        // The description is HTML. The issue was first detected 60 seconds before NOW and was last
        // seen at NOW.
        return new SigmaIssue("s1", IssueImpact.HIGH, "<p>Null pointer dereference</p>", "Check for null.", null,
                Issues.NOW.minusSeconds(60), Issues.NOW, List.of(first, second), Issues.CLOCK);
    }

    /** Keeps what the presenter shows. */
    private static final class RecordingWarningView implements WarningMessageView {
        /**
         * The latest header (left) and body (right) passed to updateContent.
         */
        private Pair<String, String> content;
        /**
         * Whether the latest update asked for the no-issues icon.
         */
        private boolean noIssuesIcon;
        /**
         * The callback the presenter registered for link clicks; the test calls it directly to
         * simulate clicks.
         */
        private Consumer<String> linkAction;

        @Override
        public void setModel(Model model) {
        }

        @Override
        public void onHyperLinkClicked(Consumer<String> onLinkClicked) {
            linkAction = onLinkClicked;
        }

        @Override
        public void updateContent(Pair<String, String> newContent, boolean useNoIssuesFoundIcon) {
            content = newContent;
            noIssuesIcon = useNoIssuesFoundIcon;
        }
    }

    /** A dialog the user closes the given way. */
    private static final class ScriptedDismissDialog implements DismissDialog {
        /**
         * The exit status that showDialog returns every time, in place of a user's choice.
         */
        private final DialogExitStatus answer;
        private String title;
        private String confirmText;

        ScriptedDismissDialog(DialogExitStatus answer) {
            this.answer = answer;
        }

        @Override
        public void setTitle(String newTitle) {
            title = newTitle;
        }

        @Override
        public void setMessage(String message) {
            // Fails the test if the presenter sends a null message.
            assertNotNull(message);
        }

        @Override
        public void setConfirmButtonText(String text) {
            confirmText = text;
        }

        @Override
        public DialogExitStatus showDialog() {
            // Returns at once with the scripted answer, so the presenter's future can complete
            // without user input.
            return answer;
        }
    }
}
