/*
 * Checks the code-analysis view after the test hands its presenter two issues directly. Setup
 * waits for startup, opens the view, awaits one filter pass and lets the UI settle before setting
 * the issues. It then waits for two table rows and settles again. The tests select an issue to get
 * its details composite, dismiss through the details button and its modal dialog, and copy the
 * selected rows with the copy key. Teardown clears the selection and closes the issue views.
 */
package com.solnotix.eclipse.scan;

import static com.solnotix.eclipse.scan.IssueViewsTest.await;
import static com.solnotix.eclipse.TestUi.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.core.models.issues.IssueImpact;
import com.solnotix.core.models.issues.SigmaIssue;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.scan.IssueFilterService;
import com.solnotix.core.scan.IssueSelectionService;
import com.solnotix.core.scan.IssuesPresenterProviderImpl;
import com.solnotix.core.scan.view.SASTIssuesViewPresenter;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.startup.StartupService;
import com.solnotix.core.services.view.IssuesPresenterProvider;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.ui.DismissDialogImpl;
import com.solnotix.eclipse.ui.SigmaDetailsViewImpl;
import com.solnotix.eclipse.ui.views.SASTIssuesViewFactory;
import com.solnotix.eclipse.ui.views.SASTIssuesViewImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The code-analysis view with issues the test hands its presenter: selecting one shows its details,
 * the copy key puts the selected rows on the clipboard.
 */
class IssueSelectionAndCopyTest {
    private ServiceProvider serviceProvider;
    private SASTIssuesViewImpl view;
    /**
     * The two issues differ in impact and file name, so each clipboard row can be matched to its
     * issue.
     */
    private final SigmaIssue high = Issues.sigma("a", IssueImpact.HIGH, "/tmp/A.java", 3);
    private final SigmaIssue low = Issues.sigma("b", IssueImpact.LOW, "/tmp/B.java", 9);

    @BeforeEach
    void showIssues() throws Exception {
        serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        waitUntil(serviceProvider.getService(StartupService.class)::isStartupComplete, 20);
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(SASTIssuesViewFactory.ID);
        // One filter pass is awaited and the UI settled before the test's own issues are set, so
        // the view's earlier updates are done first.
        await(serviceProvider.getService(IssueFilterService.class).filterIssuesAsync(SolnoTixIssuesTab.CODE_ANALYSIS));
        IssueViewsTest.settle();
        SASTIssuesViewPresenter presenter = ((IssuesPresenterProviderImpl) serviceProvider.getService(IssuesPresenterProvider.class))
                .getSastIssuesViewPresenter().orElseThrow();
        view = (SASTIssuesViewImpl) presenter.getView();
        // The issues go to the presenter and not through the filter service, and the rows appear
        // asynchronously.
        presenter.setIssues(List.of(high, low));
        waitUntil(() -> view.getTestAccessor().getRowCount() == 2, 10);
        assertEquals(2, view.getTestAccessor().getRowCount());
        // Let the view's last model updates (which reset the table's selection) land.
        IssueViewsTest.settle();
    }

    @AfterEach
    void closeView() {
        serviceProvider.getService(IssueSelectionService.class).selectIssue(null);
        IssueViewsTest.closeIssueViews(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
    }

    @Test
    void selectedIssueShowsItsDetails() {
        serviceProvider.getService(IssueSelectionService.class).selectIssue(low);
        // The details composite is created asynchronously, so the test polls until it shows the
        // selected issue's description.
        waitUntil(() -> details() != null && String.valueOf(details().getTestAccessor().getIssueDetailsText()).contains("description b"), 5);
        assertTrue(String.valueOf(details().getTestAccessor().getIssueDetailsText()).contains("description b"));
        // Exactly one child in the details parent means the details are not stacked.
        assertEquals(1, view.getDetailsParent().getChildren().length);
    }

    @Test
    void dismissButtonOfTheDetailsDismissesTheIssueThroughItsDialog() {
        serviceProvider.getService(IssueSelectionService.class).selectIssue(low);
        waitUntil(() -> details() != null, 5);
        // Display.getCurrent returns a display only on the UI thread, which the timers and the
        // modal dialog below rely on.
        Display display = Display.getCurrent();
        List<String> dialogs = new ArrayList<>();
        // The dismiss dialog is modal: confirm it from its own event loop.
        Runnable confirm = new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.getData() instanceof DismissDialogImpl dialog && shell.isVisible()) {
                        dialogs.add(shell.getText());
                        dialog.getTestAccessor().confirm();
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, confirm);
        try {
            details().getTestAccessor().invokeDismissButton();
            waitUntil(low::isDismissed, 5);
        } finally {
            // A delay of -1 cancels any pending run, in case the dialog never appeared.
            display.timerExec(-1, confirm);
        }
        // Exactly one dismiss dialog must have been seen, with the dismiss title.
        assertEquals(List.of(Messages.getMessage("DismissDialogDismissTitle")), dialogs);
        assertTrue(low.isDismissed());
    }

    /**
     * Returns the first undisposed details composite, or null when there is none, so it can be
     * used inside polls.
     */
    private SigmaDetailsViewImpl details() {
        return Arrays.stream(view.getDetailsParent().getChildren())
                .filter(child -> child instanceof SigmaDetailsViewImpl && !child.isDisposed())
                .map(SigmaDetailsViewImpl.class::cast).findFirst().orElse(null);
    }

    @Test
    void copyKeyPutsTheSelectedRowsOnTheClipboard() {
        Display display = Display.getCurrent();
        Clipboard clipboard = new Clipboard(display);
        try {
            // The clipboard is seeded with "before" so that any change shows the copy took place.
            clipboard.setContents(new Object[] {"before"}, new Transfer[] {TextTransfer.getInstance()});
            Table table = view.getTestAccessor().getRow(0).getParent();
            table.selectAll();
            Event copy = new Event();
            copy.keyCode = 'c';
            copy.character = 'c';
            // MOD1 is the platform's primary modifier, Ctrl or Command, so this event is the copy
            // shortcut.
            copy.stateMask = SWT.MOD1;
            // The key event goes straight to the table's listeners, without real keyboard input.
            table.notifyListeners(SWT.KeyDown, copy);
            waitUntil(() -> !"before".equals(clipboard.getContents(TextTransfer.getInstance())), 5);
            // Each row starts with the impact followed by a tab and contains the file name. The
            // rows follow table order, high then low.
            String[] rows = String.valueOf(clipboard.getContents(TextTransfer.getInstance())).split("\n");
            assertEquals(2, rows.length, String.join("|", rows));
            assertTrue(rows[0].startsWith(high.getImpact() + "\t") && rows[0].contains("A.java"), rows[0]);
            assertTrue(rows[1].startsWith(low.getImpact() + "\t") && rows[1].contains("B.java"), rows[1]);
        } finally {
            clipboard.dispose();
        }
    }
}
