/*
 * Drives one end-to-end workbench test of the Rapid Scan Static language server on the UI thread,
 * using waits that keep pumping UI events. The test entitles Sigma with a plug-in event. It then
 * picks two scripts in turn through the preference page's presenter: choose applies the page and
 * waits until a tool-state listener reports that script as Sigma's install path, and open reopens
 * a text file. The first script cannot run, and showsLabel searches the window's widgets for the
 * warning. The second writes its arguments to a file, which read compares with the command list
 * LSPCommandOptions builds. The finally block then removes the listener, the editors, the
 * entitlement, the stored path and the project.
 */
package com.solnotix.eclipse.pages;

import static com.solnotix.eclipse.TestUi.waitUntil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.analysis.AnalysisContext;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.models.entitlement.Entitlement;
import com.solnotix.core.models.lsp.LSPCommandOptions;
import com.solnotix.core.models.tools.InstalledToolInfo;
import com.solnotix.core.services.AnalysisContextService;
import com.solnotix.core.services.events.PluginEventService;
import com.solnotix.core.services.events.types.product.EntitlementStateEvent;
import com.solnotix.core.services.events.types.product.EntitlementStateEventFilter;
import com.solnotix.core.services.events.types.toolstate.ToolStateEventFilter;
import com.solnotix.core.services.events.types.toolstate.ToolStateEventListener;
import com.solnotix.core.services.view.SigmaErrorService;
import com.solnotix.core.utils.Messages;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Rapid Scan Static language server as the program starts it: behind the gate (the test's own
 * event entitles Sigma), the binary chosen on the Rapid Scan Static page is the tool's install, and
 * opening a text file starts it through lsp4e with the command line the plug-in builds; a chosen
 * file that cannot run shows the code-analysis view's start-up warning.
 */
class LanguageServerTest extends PreferenceTestSupport {
    /**
     * Preference key under the com.solnotix.eclipse instance node that holds the chosen binary;
     * the finally block removes it so later tests start with no stored path.
     */
    private static final String STATIC_KEY = "SOLNOTIX_DESKTOP_ECLIPSE_RAPID_SCAN_STATIC_BINARY_PATH";
    /**
     * View id that is hidden before the broken script is chosen, so finding the view again
     * afterwards shows it was opened anew rather than left over.
     */
    private static final String SAST_VIEW = "com.solnotix.eclipse.ui.views.IssuesViewFactory";
    /**
     * Editor id passed to IDE.openEditor so notes.txt always opens in the plain text editor.
     */
    private static final String TEXT_EDITOR = "org.eclipse.ui.DefaultTextEditor";

    /**
     * JUnit supplies a fresh directory per test; both scripts and the arguments file live there.
     */
    @TempDir
    Path tempDir;

    @Test
    void chosenBinaryServesOpenTextFiles() throws Exception {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        PluginEventService events = serviceProvider.getService(PluginEventService.class);
        // The project name is fixed and IProject.create throws if the project already exists,
        // which is why the finally block deletes it.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("languageServer");
        project.create(new NullProgressMonitor());
        project.open(new NullProgressMonitor());
        IFile notes = project.getFile("notes.txt");
        notes.create(new ByteArrayInputStream("notes".getBytes(StandardCharsets.UTF_8)), true, new NullProgressMonitor());
        // Latest Sigma tool info from tool-state events, shared between the listener and the waits
        // in choose; starts null.
        AtomicReference<InstalledToolInfo> sigmaSeen = new AtomicReference<>();
        // Stores Sigma's entry from every tool-state event, possibly null, so choose can wait for
        // the install path it expects.
        ToolStateEventListener toolListener = event -> sigmaSeen.set(event.getToolInfo(LicensedToolsConfig.Type.Sigma));
        try {
            // Opening a text file evaluates the server's enablement (not entitled yet: no server).
            IDE.openEditor(page, notes, TEXT_EDITOR, true);
            // Lets jobs started by the first open finish before the entitlement changes; the wait
            // simply ends after 10 seconds if jobs remain.
            waitUntil(Job.getJobManager()::isIdle, 10);
            page.closeAllEditors(false);
            // Awaited so the entitlement is in effect before any binary is chosen; await pumps
            // events until the notification's future is done.
            await(events.notifyPluginEventListenersAsync(new EntitlementStateEvent(new Entitlement(false, true, false)),
                    EnumSet.allOf(EntitlementStateEventFilter.class)));
            // Registered after the entitlement event, so sigmaSeen is filled by the tool-state
            // events that follow it.
            events.addPluginEventListener(toolListener, ToolStateEventFilter.SAST);

            // A file whose interpreter is missing cannot run: the code-analysis view shows the warning.
            IViewPart sastView = page.findView(SAST_VIEW);
            // findView returns null when the view is closed, so it is hidden only if open.
            if (sastView != null) {
                page.hideView(sastView);
            }
            // The shebang names an interpreter that does not exist, so the file passes the page's
            // executable check but cannot start.
            choose(script("broken", "#!/nonexistent/interpreter\n"), sigmaSeen);
            open(page, notes);
            // Both waits end quietly on timeout; the assertion after them is what fails the test.
            waitUntil(() -> serviceProvider.getService(SigmaErrorService.class).getSigmaError(), 10);
            String warning = Messages.getMessage("notificationPopupSigmaFailedToStart");
            // The label can sit anywhere under the window's shell, so the whole widget tree is
            // searched.
            waitUntil(() -> page.findView(SAST_VIEW) != null && showsLabel(page.getWorkbenchWindow().getShell(), warning), 10);
            assertTrue(showsLabel(page.getWorkbenchWindow().getShell(), warning));

            // A runnable one starts with the command line LSPCommandOptions builds.
            Path arguments = tempDir.resolve("arguments");
            // echo writes all arguments, separated by single spaces, into the arguments file; exec
            // sleep 60 then keeps the process alive instead of exiting at once.
            String server = choose(script("rapid-static", "#!/bin/sh\necho \"$@\" > " + arguments + "\nexec sleep 60\n"), sigmaSeen);
            open(page, notes);
            // Waits for non-empty content, not just existence, because the file can exist before
            // echo's output is in it; read yields "" while reading fails.
            waitUntil(() -> Files.exists(arguments) && !read(arguments).isEmpty(), 10);
            AnalysisContext.Id contextId = serviceProvider.getService(AnalysisContextService.class).getContextId();
            ControllerClientService controller = serviceProvider.getService(ControllerClientService.class);
            // The expected command is built from live values of the running program: context id,
            // Sigma's log file and the controller address.
            String logFile = controller.getSigmaService().get().GetLogFile(contextId).get().getPath();
            LSPCommandOptions expected = new LSPCommandOptions(contextId.getValue(), server, logFile, controller.getControllerAddress().get());
            // subList(1, size) drops the first element, the executable, because "$@" holds only
            // the arguments; for example, a list [server, a, b] is expected as "a b".
            assertEquals(String.join(" ", expected.toCommandList().subList(1, expected.toCommandList().size())), read(arguments));
            waitUntil(() -> !serviceProvider.getService(SigmaErrorService.class).getSigmaError(), 5);
        } finally {
            // Removed first so tool events caused by the clean-up no longer touch sigmaSeen.
            events.removePluginEventListener(toolListener);
            page.closeAllEditors(false);
            // Sigma no longer entitled: the server stops.
            events.notifyPluginEventListenersAsync(new EntitlementStateEvent(Entitlement.NONE), EnumSet.allOf(EntitlementStateEventFilter.class));
            InstanceScope.INSTANCE.getNode("com.solnotix.eclipse").remove(STATIC_KEY);
            // Forced delete also removes notes.txt and frees the fixed project name.
            project.delete(true, new NullProgressMonitor());
        }
    }

    /**
     * Writes the script text and marks it executable; the assertion fails the test where the file
     * system refuses the executable bit.
     */
    private Path script(String name, String text) throws Exception {
        Path script = Files.writeString(tempDir.resolve(name), text);
        assertTrue(script.toFile().setExecutable(true));
        return script;
    }

    /** Chooses the binary on the Rapid Scan Static page, applies it and waits for the tool state. */
    private static String choose(Path binary, AtomicReference<InstalledToolInfo> sigmaSeen) {
        // Opens the real dialog but drives the presenter directly, so no file-chooser dialog is
        // involved.
        PreferenceDialog dialog = openPage(EclipseRapidScanStaticPreferencePage.ID);
        try {
            EclipseRapidScanStaticPreferencePage page = (EclipseRapidScanStaticPreferencePage) dialog.getSelectedPage();
            page.getTestAccessor().getPresenter().onFileChosen(binary.toString());
            // performOk returns true only when the page accepted and applied the path.
            assertTrue(page.performOk());
        } finally {
            // Closed in finally so a failed assertion does not leave the preference dialog open.
            dialog.close();
        }
        // Checks the path itself, so a leftover event for the previous script cannot satisfy the
        // wait.
        waitUntil(() -> sigmaSeen.get() != null && binary.toString().equals(sigmaSeen.get().getInstallPath()), 5);
        assertEquals(binary.toString(), sigmaSeen.get().getInstallPath());
        return binary.toString();
    }

    private static void open(IWorkbenchPage page, IFile file) throws Exception {
        // Closing first makes each call a fresh open of notes.txt rather than a switch to an
        // editor that is already open.
        page.closeAllEditors(false);
        IDE.openEditor(page, file, TEXT_EDITOR, true);
    }

    /**
     * Trims echo's trailing newline; any exception, such as a missing file, gives "".
     */
    private static String read(Path path) {
        try {
            return Files.readString(path).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Depth-first search for a Label whose text equals the given text exactly; SWT's isVisible
     * also requires every ancestor up to the shell to be visible.
     */
    private static boolean showsLabel(Control control, String text) {
        if (control instanceof Label label && label.isVisible() && text.equals(label.getText())) {
            return true;
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                if (showsLabel(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
