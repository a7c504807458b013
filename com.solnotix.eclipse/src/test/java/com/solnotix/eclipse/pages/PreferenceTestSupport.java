package com.solnotix.eclipse.pages;

import static com.solnotix.eclipse.TestUi.waitUntil;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.startup.StartupService;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Shared steps of the preference tests (which run on the UI thread); a test extending it gets the
 * started program's service provider and a fresh shell.
 */
abstract class PreferenceTestSupport {
    protected ServiceProvider serviceProvider;
    protected Shell shell;

    @BeforeEach
    void startAndOpenShell() {
        // Each test gets a new shell, disposed after it.
        serviceProvider = startedServiceProvider();
        shell = new Shell(SWT.NONE);
    }

    @AfterEach
    void disposeShell() {
        shell.dispose();
    }

    /** The program's service provider, once start-up (and so the controller) is complete. */
    static ServiceProvider startedServiceProvider() {
        ServiceProvider serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        // Returns after 20 s even if start-up is not complete; callers that need completion check
        // it themselves.
        waitUntil(serviceProvider.getService(StartupService.class)::isStartupComplete, 20);
        return serviceProvider;
    }

    /** Pumps events until the future is done and returns its value. */
    static <T> T await(Future<T> future) throws Exception {
        // Events are pumped so work the future waits on can run on the UI thread. If it is still
        // not done after 10 s, get throws TimeoutException after 1 s more.
        waitUntil(future::isDone, 10);
        return future.get(1, TimeUnit.SECONDS);
    }

    /** Opens the preference dialog on a page, as PreferencesUtil does for the program. */
    static PreferenceDialog openPage(String pageId) {
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), pageId, null, null);
        // Without this, open would run its own event loop until the dialog closed, and the test
        // would never get control back.
        dialog.setBlockOnOpen(false);
        dialog.open();
        // Runs the steps the page queued on the UI thread while it was created.
        while (Display.getCurrent().readAndDispatch()) {
            // keep dispatching
        }
        return dialog;
    }
}
