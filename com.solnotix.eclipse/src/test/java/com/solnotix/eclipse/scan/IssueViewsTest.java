/*
 * Tests the issue views, the scan menu entries, the scan commands and the next/previous-issue
 * commands inside a running workbench, using services fetched from the workbench's
 * ServiceProvider. Before each test, start waits for the startup service to report completion and
 * makes sure the "scanTarget" project exists and is open. After each test, closeViews hides both
 * issue views, so the next test opens them fresh. ScanViewPresentersTest reuses closeIssueViews,
 * settle and await, so those helpers are static and take everything they need as arguments.
 */
package com.solnotix.eclipse.scan;

import static com.solnotix.eclipse.TestUi.waitUntil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.analysis.FileScanInfo;
import com.solnotix.controller.services.analysis.RefreshResultsRequest;
import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.scan.ManualScanType;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.scan.IssueFilterService;
import com.solnotix.core.scan.IssueSelectionService;
import com.solnotix.core.scan.ScanNotEntitledException;
import com.solnotix.core.scan.ScanService;
import com.solnotix.core.scan.ScansCoordinator;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.startup.StartupService;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.handlers.AbstractEclipseTriggerManualScanHandler;
import com.solnotix.eclipse.handlers.EclipseTriggerManualScanEditorHandler;
import com.solnotix.eclipse.handlers.EclipseTriggerManualScanExplorerHandler;
import com.solnotix.eclipse.handlers.NextIssueHandler;
import com.solnotix.eclipse.handlers.PreviousIssueHandler;
import com.solnotix.eclipse.menu.EclipseScanEditorContributionItem;
import com.solnotix.eclipse.menu.EclipseScanExplorerProjectContributionItem;
import com.solnotix.eclipse.resources.EclipseResource;
import com.solnotix.eclipse.ui.views.SASTIssuesViewFactory;
import com.solnotix.eclipse.ui.views.SCAIssuesViewFactory;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The issue-view and scan jobs through the program's own wiring, against the stand-in controller,
 * which holds no issues and grants no entitlement.
 */
class IssueViewsTest {
    /**
     * Every core service these tests use is looked up through this provider, which the workbench
     * supplies anew before each test.
     */
    private ServiceProvider serviceProvider;
    private IWorkbenchPage page;
    private IProject project;

    @BeforeEach
    void start() throws Exception {
        serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        // Services are queried only after the startup service reports completion, with 20 as the
        // limit passed to waitUntil.
        waitUntil(serviceProvider.getService(StartupService.class)::isStartupComplete, 20);
        page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // getProject returns a handle whether or not the project exists, so the project is created
        // only when missing and is reused by later tests. A newly created project starts closed,
        // so open is called every time.
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("scanTarget");
        if (!project.exists()) {
            project.create(new NullProgressMonitor());
        }
        project.open(new NullProgressMonitor());
    }

    @AfterEach
    void closeViews() {
        closeIssueViews(page);
    }

    /**
     * The caller must be on the UI thread, because Display.getCurrent() returns null anywhere else
     * and the loop below would then throw.
     */
    static void closeIssueViews(IWorkbenchPage page) {
        // Let the UI updates already queued for the view run before it closes.
        while (Display.getCurrent().readAndDispatch()) {
            // run them
        }
        // findView returns null for a view that is not open, so only open views are hidden and
        // calling this twice is harmless.
        for (String id : new String[] {SASTIssuesViewFactory.ID, "com.solnotix.eclipse.ui.views.SCAIssuesViewFactory"}) {
            IViewPart part = page.findView(id);
            if (part != null) {
                page.hideView(part);
            }
        }
    }

    @Test
    void bothIssueViewsOpenEmpty() throws Exception {
        // showView creates each registered view ID, and the instanceof checks prove that each ID
        // maps to its expected view class.
        IViewPart sast = page.showView(SASTIssuesViewFactory.ID);
        IViewPart sca = page.showView("com.solnotix.eclipse.ui.views.SCAIssuesViewFactory");
        assertTrue(sast instanceof SASTIssuesViewFactory);
        assertTrue(sca instanceof SCAIssuesViewFactory);

        IssueFilterService filterService = serviceProvider.getService(IssueFilterService.class);
        // The open-source tab is filtered asynchronously and awaited, while the code-analysis
        // tab's current result is read directly; both must be empty.
        assertTrue(await(filterService.filterIssuesAsync(SolnoTixIssuesTab.OPEN_SOURCE_ANALYSIS)).isEmpty());
        assertTrue(filterService.getFilteredIssues(SolnoTixIssuesTab.CODE_ANALYSIS).isEmpty());
    }

    @Test
    void scanMenuEntriesAreDisabledWithoutEntitlement() {
        // Each anonymous subclass adds an items() method that calls getContributionItems() from
        // inside the subclass, which gives the test the entries the menu would show.
        IContributionItem[] projectItems = new EclipseScanExplorerProjectContributionItem() {
            IContributionItem[] items() {
                return getContributionItems();
            }
        }.items();
        IContributionItem[] editorItems = new EclipseScanEditorContributionItem() {
            IContributionItem[] items() {
                return getContributionItems();
            }
        }.items();
        // The explorer menu contributes three entries and the editor menu two. Every entry must be
        // disabled, and the project entries must still be visible, so disabled entries are not
        // hidden. Each entry's ID is passed as the failure message, which names the entry that
        // failed.
        assertEquals(3, projectItems.length);
        assertEquals(2, editorItems.length);
        for (IContributionItem item : projectItems) {
            assertTrue(item instanceof CommandContributionItem);
            assertFalse(item.isEnabled(), item.getId());
            assertTrue(item.isVisible());
        }
        for (IContributionItem item : editorItems) {
            assertFalse(item.isEnabled(), item.getId());
        }
    }

    @Test
    void scanStopsAtTheEntitlementGate() throws Exception {
        // The command as the Project Explorer runs it with nothing selected: the workspace's projects.
        ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
        Command command = commands.getCommand(EclipseTriggerManualScanExplorerHandler.commandId);
        // The MANUAL_SCAN_TYPE parameter carries the enum constant's name, here SIGMA_FULL_SCAN,
        // as a string.
        ParameterizedCommand scan = ParameterizedCommand.generateCommand(command,
                Map.of(AbstractEclipseTriggerManualScanHandler.MANUAL_SCAN_TYPE, ManualScanType.SIGMA_FULL_SCAN.name()));
        IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
        // With a null trigger the handler receives no selection, and afterwards no SAST scan may
        // be marked as running.
        handlers.executeCommand(scan, null);
        assertFalse(serviceProvider.getService(ScansCoordinator.class).getIsScanRunning(Domain.SAST));

        // "Scan Current File" on an editor of a file outside the workspace does nothing.
        File outside = File.createTempFile("outside", ".txt");
        // The temporary file has no workspace resource, so it is opened through its local file
        // store instead of as an IFile.
        IEditorPart editor = IDE.openEditorOnFileStore(page, EFS.getLocalFileSystem().getStore(outside.toURI()));
        handlers.executeCommand(ParameterizedCommand.generateCommand(commands.getCommand(EclipseTriggerManualScanEditorHandler.commandId),
                Map.of(AbstractEclipseTriggerManualScanHandler.MANUAL_SCAN_TYPE, ManualScanType.SIGMA_FULL_SCAN.name())), null);
        // The editor is closed with false, so nothing is saved.
        page.closeEditor(editor, false);

        // Asks the scan service directly for a full Blackduck scan of the project, a request this
        // test expects to be refused.
        ListenableFuture<String> refused = serviceProvider.getService(ScanService.class).requestScanAsync(
                ImmutableSet.of(new EclipseResource(project)), FileScanInfo.Type.Full,
                RefreshResultsRequest.Trigger.UserRequested, LicensedToolsConfig.Type.Blackduck);
        ExecutionException failure = null;
        try {
            // The refusal arrives as an ExecutionException wrapping the cause. If the future is
            // not done within one second, the TimeoutException escapes the test method and fails
            // it.
            refused.get(1, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            failure = e;
        }
        assertNotNull(failure);
        assertTrue(failure.getCause() instanceof ScanNotEntitledException);
        // The cause must carry the localized "ManualScanNotEntitled" text, the same text the user
        // is shown.
        assertEquals(Messages.getMessage("ManualScanNotEntitled"), failure.getCause().getMessage());
    }

    @Test
    void nextAndPreviousRunFromTheirBindings() throws Exception {
        IBindingService bindings = PlatformUI.getWorkbench().getService(IBindingService.class);
        // getBestActiveBindingFor returns null for a command with no active key binding, so this
        // asserts that both commands are bound.
        assertNotNull(bindings.getBestActiveBindingFor(NextIssueHandler.commandId));
        assertNotNull(bindings.getBestActiveBindingFor(PreviousIssueHandler.commandId));

        IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
        // Both commands are executed by ID with no triggering event.
        handlers.executeCommand(NextIssueHandler.commandId, null);
        handlers.executeCommand(PreviousIssueHandler.commandId, null);
        // No issue is shown, so there is nothing to select.
        assertEquals(null, serviceProvider.getService(IssueSelectionService.class).getSelectedIssue());
    }


    /**
     * Lets a view's pending UI updates (issue filtering, table and banner refreshes) run:
     * dispatches events for 300 ms.
     */
    static void settle() {
        // The deadline is 300 ms after now: 300 ms converts to 300,000,000 ns added to
        // System.nanoTime(). waitUntil keeps polling until nanoTime passes that deadline.
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(300);
        waitUntil(() -> System.nanoTime() > end, 1);
    }

    static <T> T await(ListenableFuture<T> future) throws Exception {
        // The future is read only after waitUntil sees it done (limit 10), so the one-second get
        // normally returns at once. A failed future throws its ExecutionException from here to the
        // caller.
        waitUntil(future::isDone, 10);
        return future.get(1, TimeUnit.SECONDS);
    }
}
