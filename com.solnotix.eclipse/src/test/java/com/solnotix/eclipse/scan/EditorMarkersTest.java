/*
 * Drives the plug-in's issue markers, ruler context menu, language-server enablement and editor
 * events inside a live workbench. Each test waits for startup, then creates or reuses a
 * "markerTarget" project holding two seven-line text files. Issues go in through the
 * IssueCoordinator's code-analysis tab and are awaited, and markers are then read back from
 * Main.txt by line. The ruler menu is built from the contribution factory found in the extension
 * registry rather than from a real popup. Teardown clears the selection, empties the code-analysis
 * issues and closes editors, so the next test starts without a selection or leftover issues.
 */
package com.solnotix.eclipse.scan;

import static com.solnotix.eclipse.scan.IssueViewsTest.await;
import static com.solnotix.eclipse.TestUi.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.core.models.issues.IssueImpact;
import com.solnotix.core.models.issues.SigmaIssue;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.scan.IssueCoordinator;
import com.solnotix.core.scan.IssueFilterService;
import com.solnotix.core.scan.IssueSelectionService;
import com.solnotix.core.scan.IssuesPresenterProviderImpl;
import com.solnotix.core.services.PluginStateService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.startup.StartupService;
import com.solnotix.core.services.view.IssuesPresenterProvider;
import com.solnotix.core.services.view.SigmaErrorService;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.event.MarkerContributionFactory;
import com.solnotix.eclipse.handlers.PreviousIssueHandler;
import com.solnotix.eclipse.ui.util.MarkerUtils;
import com.solnotix.eclipse.ui.views.SASTIssuesViewFactory;
import com.solnotix.eclipse.ui.views.SASTIssuesViewImpl;
import com.google.common.collect.ImmutableList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.menus.AbstractContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Issue markers in a real editor, the ruler menu built from them, and the editor events the core
 * listens to.
 */
class EditorMarkersTest {
    /**
     * Every editor is opened by this id, so the test does not depend on which editor the workbench
     * would pick for a .txt file.
     */
    private static final String TEXT_EDITOR = "org.eclipse.ui.DefaultTextEditor";
    private ServiceProvider serviceProvider;
    private IWorkbenchPage page;
    private IFile main;
    private IFile other;
    private String mainPath;

    @BeforeEach
    void start() throws Exception {
        serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        // Setup blocks until StartupService reports completion before it touches any other
        // service.
        waitUntil(serviceProvider.getService(StartupService.class)::isStartupComplete, 20);
        page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("markerTarget");
        // The project and its files are created only when missing, so reruns reuse them; open is
        // still needed because a newly created project is closed.
        if (!project.exists()) {
            project.create(new NullProgressMonitor());
        }
        project.open(new NullProgressMonitor());
        main = file(project, "Main.txt");
        other = file(project, "Other.txt");
        // Issues name their file by absolute filesystem path, so this is the path that ties an
        // issue to Main.txt.
        mainPath = main.getLocation().toFile().getAbsolutePath();
    }

    private static IFile file(IProject project, String name) throws Exception {
        IFile file = project.getFile(name);
        if (!file.exists()) {
            String text = "line 1\n  line 2\n    call(x);\nline 4\n  y = x.f;\nline 6\nline 7\n";
            file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, new NullProgressMonitor());
        }
        return file;
    }

    @AfterEach
    void stop() throws Exception {
        // The selection is cleared before the issues are emptied, and editors are closed without
        // saving.
        serviceProvider.getService(IssueSelectionService.class).selectIssue(null);
        await(serviceProvider.getService(IssueCoordinator.class).setIssuesAsync(SolnoTixIssuesTab.CODE_ANALYSIS, List.of()));
        page.closeAllEditors(false);
    }

    /** Shows the issue in the open editor of Main.txt: main event on line 3, path event on line 5. */
    private SigmaIssue showIssue() throws Exception {
        // The editor is opened before the issue is set, so Main.txt is already open when the
        // coordinator applies the issue.
        IDE.openEditor(page, main, TEXT_EDITOR, true);
        SigmaIssue issue = Issues.sigma("m", IssueImpact.HIGH, mainPath, 3);
        // Awaiting the coordinator's future means the markers exist by the time this returns.
        await(serviceProvider.getService(IssueCoordinator.class).setIssuesAsync(SolnoTixIssuesTab.CODE_ANALYSIS, List.of(issue)));
        return issue;
    }

    /** The plug-in's markers on Main.txt, by line. */
    private Map<Integer, IMarker> markers() throws Exception {
        // A TreeMap keeps the lines in ascending order, which the key-list assertion relies on. A
        // marker without a line is filed under 0, and a second marker on the same line replaces
        // the first. Searching for PARENT_MARKER with subtypes included picks up every marker kind
        // the tests check, on this file only.
        Map<Integer, IMarker> byLine = new TreeMap<>();
        for (IMarker marker : main.findMarkers(MarkerUtils.PARENT_MARKER, true, IResource.DEPTH_ZERO)) {
            byLine.put(marker.getAttribute(IMarker.LINE_NUMBER, 0), marker);
        }
        return byLine;
    }

    @Test
    void issueMarkersFollowTheIssuesOfAnOpenFile() throws Exception {
        SigmaIssue issue = showIssue();
        Map<Integer, IMarker> markers = markers();
        assertEquals(List.of(3, 5), List.copyOf(markers.keySet()));
        IMarker mainMarker = markers.get(3);
        assertEquals(MarkerUtils.UNSELECTED_ISSUE_MARKER, mainMarker.getType());
        assertEquals(MarkerUtils.PATH_MARKER, markers.get(5).getType());
        // The tooltip comes from the plug-in's own texts (MessageService): "{0}{1}: {2}".
        assertEquals("Type m: description m", mainMarker.getAttribute(IMarker.MESSAGE, ""));
        // The line is highlighted from its first non-blank character: "    call(x);" starts at 16.
        assertEquals(20, mainMarker.getAttribute(IMarker.CHAR_START, -1));
        assertEquals(28, mainMarker.getAttribute(IMarker.CHAR_END, -1));
        // The main marker carries only the issue's main event, not its path event.
        assertEquals(List.of(issue.getMainEvent()), MarkerUtils.getEventsForMarker(mainMarker));

        // Selecting the issue redraws its marker as selected; no issues, no markers.
        serviceProvider.getService(IssueSelectionService.class).selectIssue(issue);
        // The marker is redrawn asynchronously, so its type is polled before it is asserted.
        waitUntil(() -> MarkerUtils.SELECTED_ISSUE_MARKER.equals(type(3)), 5);
        assertEquals(MarkerUtils.SELECTED_ISSUE_MARKER, type(3));
        await(serviceProvider.getService(IssueCoordinator.class).setIssuesAsync(SolnoTixIssuesTab.CODE_ANALYSIS, List.of()));
        assertTrue(markers().isEmpty());
    }

    /**
     * Returns null both for a line without a marker and on any exception, so it can sit inside a
     * waitUntil poll without throwing.
     */
    private String type(int line) {
        try {
            IMarker marker = markers().get(line);
            return marker == null ? null : marker.getType();
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    void rulerMenuOfAMarkerListsItsEventAndSelectsTheIssue() throws Exception {
        SigmaIssue issue = showIssue();
        ITextEditor editor = (ITextEditor) page.getActiveEditor();
        // A right click on the ruler at line 3.
        StyledText text = (StyledText) editor.getAdapter(Control.class);
        ((CompositeRuler) editor.getAdapter(IVerticalRulerInfo.class)).setLocationOfLastMouseButtonActivity(1, text.getLinePixel(2) + 1);

        // The factory the workbench uses for the ruler's context menu, as plugin.xml declares it.
        IConfigurationElement declared = Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.menus"))
                .filter(element -> MarkerContributionFactory.class.getName().equals(element.getAttribute("class")))
                .findFirst().orElseThrow();
        // The factory must be registered for the text editor ruler's context menu, not some other
        // menu.
        assertTrue(declared.getAttribute("locationURI").startsWith("popup:#AbstractTextEditorRulerContext"));
        List<IContributionItem> items = new ArrayList<>();
        ((AbstractContributionFactory) declared.createExecutableExtension("class")).createContributionItems(PlatformUI.getWorkbench(),
                new IContributionRoot() {
                    @Override
                    public void addContributionItem(IContributionItem item, Expression visibleWhen) {
                        items.add(item);
                    }

                    @Override
                    public void registerVisibilityForChild(IContributionItem item, Expression visibleWhen) {
                    }
                });

        // A child shell hosts the popup menu, and disposing it in finally disposes the menu as
        // well.
        Shell shell = new Shell(page.getWorkbenchWindow().getShell());
        try {
            Menu menu = new Menu(shell, SWT.POP_UP);
            // Each item fills at the current item count, so items keep the factory's order.
            items.forEach(item -> item.fill(menu, menu.getItemCount()));
            // Previous, next, a separator, then the issue on the clicked line.
            assertEquals(4, menu.getItemCount());
            MenuItem previous = menu.getItem(0);
            assertEquals(Messages.getMessage("ContextMenuPreviousIssue"), previous.getText());
            // A non-zero accelerator shows that the previous-issue command's key binding reached
            // the menu item.
            assertNotEquals(0, previous.getAccelerator(), "the accelerator of " + PreviousIssueHandler.commandId);
            MenuItem select = menu.getItem(3);
            assertEquals(MessageFormat.format(Messages.getMessage("ContextMenuSelectIssue"), issue.getTypeDisplayText()), select.getText());
            // Firing Selection on the item runs its action without opening the menu.
            select.notifyListeners(SWT.Selection, new Event());
            assertSame(issue, serviceProvider.getService(IssueSelectionService.class).getSelectedIssue());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void languageServerStaysOffUnentitledAndItsStartFailureShowsInTheSastView() throws Exception {
        // lsp4e starts the server for a text file only while the mapping's enabledWhen holds.
        IConfigurationElement mapping = Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.lsp4e.languageServer"))
                .filter(element -> "contentTypeMapping".equals(element.getName()) && "com.solnotix.eclipse.sigma.server".equals(element.getAttribute("id")))
                .findFirst().orElseThrow();
        // The first child of the mapping's first enabledWhen element is converted into an
        // evaluable Expression. It must yield FALSE with Main.txt as the default variable, so
        // lsp4e would not start the server here.
        Expression enabledWhen = ExpressionConverter.getDefault().perform(mapping.getChildren("enabledWhen")[0].getChildren()[0]);
        assertEquals(EvaluationResult.FALSE, enabledWhen.evaluate(new EvaluationContext(null, main)));

        // The issue views are closed first, so the next assertion shows that the error itself
        // opened the code-analysis view.
        IssueViewsTest.closeIssueViews(page);
        SigmaErrorService sigmaErrors = serviceProvider.getService(SigmaErrorService.class);
        try {
            sigmaErrors.setSigmaError(true);
            assertTrue(page.findView(SASTIssuesViewFactory.ID) != null, "the failure opens the code-analysis view");
            SASTIssuesViewImpl view = (SASTIssuesViewImpl) ((IssuesPresenterProviderImpl) serviceProvider.getService(IssuesPresenterProvider.class))
                    .getSastIssuesViewPresenter().orElseThrow().getView();
            // The switch of the layout's topControl to the startup-warning composite happens
            // asynchronously, hence the poll.
            waitUntil(() -> view.getWarningOrTableLayout().topControl == view.getSigmaStartupWarningComposite(), 5);
            assertSame(view.getSigmaStartupWarningComposite(), view.getWarningOrTableLayout().topControl);
        } finally {
            // The error flag is reset and the views closed even on failure, so later tests do not
            // start with the warning showing.
            sigmaErrors.setSigmaError(false);
            IssueViewsTest.closeIssueViews(page);
        }
    }

    @Test
    void activatingAnEditorRefiltersAndClosingTheLastOneIsReported() throws Exception {
        IEditorPart mainEditor = IDE.openEditor(page, main, TEXT_EDITOR, true);
        // Other.txt is opened last and is therefore the active editor before the test activates
        // Main.txt.
        IEditorPart otherEditor = IDE.openEditor(page, other, TEXT_EDITOR, true);
        List<SolnoTixIssuesTab> refiltered = new ArrayList<>();
        // The listener records only which tab was refiltered and ignores the issues shown.
        BiConsumer<SolnoTixIssuesTab, ImmutableList<com.solnotix.core.models.issues.Issue>> listener = (tab, shown) -> refiltered.add(tab);
        IssueFilterService filterService = serviceProvider.getService(IssueFilterService.class);
        filterService.addFilterListener(listener);
        List<PluginStateService.PluginStateTypeEnum> states = new ArrayList<>();
        serviceProvider.getService(PluginStateService.class).subscribeStateChangeListener(states::add);
        try {
            // Switching the active editor to Main.txt must trigger an asynchronous refilter of the
            // code-analysis tab.
            page.activate(mainEditor);
            waitUntil(() -> refiltered.contains(SolnoTixIssuesTab.CODE_ANALYSIS), 5);
            assertTrue(refiltered.contains(SolnoTixIssuesTab.CODE_ANALYSIS));

            // With Main.txt still open, closing Other.txt must not produce any plugin state
            // change.
            page.closeEditor(otherEditor, false);
            assertTrue(states.isEmpty(), "a file is still open");
            page.closeAllEditors(false);
            // Closing the last editor must report exactly one state, ALL_FILES_CLOSED.
            assertEquals(List.of(PluginStateService.PluginStateTypeEnum.ALL_FILES_CLOSED), states);
        } finally {
            // The filter listener is removed so it does not outlive this test.
            filterService.removeFilterListener(listener);
        }
    }
}
