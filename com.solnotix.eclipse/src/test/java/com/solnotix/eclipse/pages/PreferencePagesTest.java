/*
 * Opens every preference page of the plug-in by its id, and runs the open-preferences and help
 * commands through the workbench handler service. The page test collects error statuses whose
 * exception has a com.solnotix frame in its stack, so a page that opens but logs a failure still
 * fails. The command tests look among the display's shells: findPreferenceDialog picks the shell
 * whose data is a PreferenceDialog, and the help test closes any shell that appears after the
 * command runs. The class does not extend PreferenceTestSupport, so it waits for start-up itself
 * where needed.
 */
package com.solnotix.eclipse.pages;

import static com.solnotix.eclipse.TestUi.waitUntil;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.eclipse.handlers.OpenPreferencesHandler;
import com.solnotix.eclipse.handlers.PluginHelpHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

/**
 * Every page of the plug-in opens by its id, and the two commands run by theirs.
 */
class PreferencePagesTest {
    /**
     * Map.of fixes no iteration order, so the pages open in no set order; a repeated id would
     * throw when the class initialises.
     */
    private static final Map<String, Class<?>> PAGES = Map.of(
            EclipseParentPreferencePage.ID, EclipseParentPreferencePage.class,
            EclipseAnalysisSettingsPreferencePage.ID, EclipseAnalysisSettingsPreferencePage.class,
            EclipseRapidScanSCAPreferencePage.ID, EclipseRapidScanSCAPreferencePage.class,
            EclipseRapidScanStaticPreferencePage.ID, EclipseRapidScanStaticPreferencePage.class,
            EclipseGeneralPreferencePage.ID, EclipseGeneralPreferencePage.class,
            EclipseProxySettingsPreferencePage.ID, EclipseProxySettingsPreferencePage.class,
            EclipseServerSettingsPreferencePage.ID, EclipseServerSettingsPreferencePage.class,
            EclipseAuthenticationParentPreferencePage.ID, EclipseAuthenticationParentPreferencePage.class,
            EclipseTroubleshootingPreferencePage.ID, EclipseTroubleshootingPreferencePage.class);

    @Test
    void eachPageOpensByItsId() {
        // Waits for start-up, since the pages rely on the program's services; the returned
        // provider is not needed.
        PreferenceTestSupport.startedServiceProvider();
        List<Throwable> errors = new ArrayList<>();
        ILogListener listener = (status, plugin) -> {
            Throwable e = status.getException();
            // Keeps only errors that carry an exception traced through plug-in code, so platform
            // log noise does not fail the test.
            if (status.getSeverity() == IStatus.ERROR && e != null
                    && Arrays.stream(e.getStackTrace()).anyMatch(frame -> frame.getClassName().startsWith("com.solnotix"))) {
                errors.add(e);
            }
        };
        Platform.addLogListener(listener);
        try {
            PAGES.forEach((id, pageClass) -> {
                PreferenceDialog dialog = PreferenceTestSupport.openPage(id);
                try {
                    // The id is the failure message, naming the page that failed.
                    assertInstanceOf(pageClass, dialog.getSelectedPage(), id);
                    // A non-null control shows the page built its contents.
                    assertNotNull(((IPreferencePage) dialog.getSelectedPage()).getControl(), id);
                } finally {
                    dialog.close();
                }
            });
        } finally {
            Platform.removeLogListener(listener);
        }
        // The message supplier runs only on failure and lists every collected exception.
        assertTrue(errors.isEmpty(), () -> errors.toString());
    }

    @Test
    void openPreferencesCommandOpensTheRootPage() throws Exception {
        // The command is run with no triggering event, as a menu would run it.
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(OpenPreferencesHandler.commandId, null);
        // The dialog may open after executeCommand returns, hence the wait.
        waitUntil(() -> findPreferenceDialog() != null, 10);
        PreferenceDialog dialog = findPreferenceDialog();
        assertNotNull(dialog);
        try {
            // The command must select the root page.
            assertInstanceOf(EclipseParentPreferencePage.class, dialog.getSelectedPage());
        } finally {
            dialog.close();
        }
    }

    @Test
    void helpCommandIsHandledAndRuns() throws Exception {
        Command command = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(PluginHelpHandler.commandId);
        // Fails if no handler is active for the help command.
        assertTrue(command.isHandled());
        List<IStatus> problems = new ArrayList<>();
        ILogListener listener = (status, plugin) -> {
            // Records warnings and errors whose message names the help handler.
            if (status.getSeverity() >= IStatus.WARNING && status.getMessage().contains("PluginHelpHandler")) {
                problems.add(status);
            }
        };
        Display display = Display.getCurrent();
        // Snapshot of the open shells, so the timer can tell which shell the command added.
        Set<Shell> before = Set.of(display.getShells());
        // A one-element array, because the anonymous Runnable cannot assign a captured local.
        boolean[] dialogClosed = {false};
        // With no browser on the machine the workbench says so in a modal dialog: close it.
        Runnable closeNewShells = new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (!before.contains(shell)) {
                        dialogClosed[0] = true;
                        shell.close();
                    }
                }
                if (!dialogClosed[0]) {
                    // Re-arms itself every 100 ms until it has closed a new shell.
                    display.timerExec(100, this);
                }
            }
        };
        Platform.addLogListener(listener);
        try {
            // Scheduled before the command because a modal dialog would run its own event loop
            // inside executeCommand, and that loop still fires timers that can close it.
            display.timerExec(100, closeNewShells);
            PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(PluginHelpHandler.commandId, null);
            // With a browser present no dialog appears, and this wait just ends after 5 seconds.
            waitUntil(() -> dialogClosed[0], 5);
        } finally {
            // A negative delay cancels any still-pending run of the timer.
            display.timerExec(-1, closeNewShells);
            Platform.removeLogListener(listener);
        }
        assertTrue(problems.isEmpty(), () -> problems.toString());
    }

    /**
     * JFace windows store themselves as their shell's data, so this finds an open preference
     * dialog or returns null.
     */
    private static PreferenceDialog findPreferenceDialog() {
        return Arrays.stream(Display.getCurrent().getShells())
                .map(Shell::getData)
                .filter(PreferenceDialog.class::isInstance)
                .map(PreferenceDialog.class::cast)
                .findFirst()
                .orElse(null);
    }
}
