/*
 * Opens the team, local and contributing-details views and two preference dialogs in the running
 * workbench, then checks the text, tables, links and dialogs they show. Every helper and hook
 * calls Display.getCurrent(), so the tests must run on the UI thread. start arms a repeating timer
 * that records and closes message dialogs, waits for startup and takes the active page. closeViews
 * stops that timer, drains queued events, hides the views and fails if any dialog was recorded.
 * Views fill in asynchronously, so tests poll with waitUntil before asserting. Recursive helpers
 * walk the SWT control tree for table headers, typed controls and visible text.
 */
package com.solnotix.eclipse.ui.views;

import static com.solnotix.eclipse.TestUi.waitUntil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.solnotix.core.models.view.DialogExitStatus;
import com.solnotix.core.models.view.IssuesModelImpl;
import com.solnotix.core.scan.configuration.ScanConfigurationsDialogResult;
import com.solnotix.core.services.DialogService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UiComponentFactory;
import com.solnotix.core.services.feature.FeatureService;
import com.solnotix.core.services.startup.StartupService;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.pages.EclipseSourcesPreferencePage;
import com.solnotix.eclipse.pages.EclipseTroubleshootingPreferencePage;
import com.solnotix.eclipse.ui.EclipseScanConfigurationDialogImpl;

/**
 * The team, local and contributing-details views and the sources page, opened by id through the
 * workbench, against the stand-in controller (which refuses every sign-in and holds no issues).
 */
class TeamLocalViewsTest {
    /**
     * The only views closeViews hides after each test; a test opening any other view must close it
     * itself.
     */
    private static final String[] VIEW_IDS = {EclipseTeamViewFactory.ID, EclipseLocalViewFactory.ID, ContributingDetailsViewFactory.ID};
    private ServiceProvider serviceProvider;
    private IWorkbenchPage page;
    /** Message and error dialogs that opened during the test; each would block the UI thread. */
    private final List<String> dialogs = new ArrayList<>();
    /**
     * Records each message dialog's title and label texts before closing it, so closeViews can
     * report what appeared. It then re-arms itself, so dialogs opening at any point while the test
     * spins the event loop are caught.
     */
    private final Runnable closeDialogs = new Runnable() {
        @Override
        public void run() {
            for (Shell shell : Display.getCurrent().getShells()) {
                if (!shell.isDisposed() && shell.getData() instanceof IconAndMessageDialog dialog) {
                    dialogs.add(shell.getText() + ": " + texts(shell));
                    dialog.close();
                }
            }
            // Re-registering keeps the check running every 200 ms until closeViews cancels it with
            // the same Runnable.
            Display.getCurrent().timerExec(200, this);
        }
    };

    @BeforeEach
    void start() {
        Display.getCurrent().timerExec(200, closeDialogs);
        serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        StartupService startup = serviceProvider.getService(StartupService.class);
        // The services the views rely on must finish starting before any view opens; the assertion
        // below fails the test if the wait ran out.
        waitUntil(startup::isStartupComplete, 10);
        assertTrue(startup.isStartupComplete());
        page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    @AfterEach
    void closeViews() {
        // In SWT a negative delay cancels the pending timer for this Runnable, ending the dialog
        // sweep before the assertion below.
        Display.getCurrent().timerExec(-1, closeDialogs);
        // Let the UI updates already queued for the view run before it closes.
        while (Display.getCurrent().readAndDispatch()) {
            // run them
        }
        for (String id : VIEW_IDS) {
            IViewPart view = page.findView(id);
            if (view != null) {
                page.hideView(view);
            }
        }
        // Checked after the views are hidden so a failure here still leaves the page clean for the
        // next test.
        assertEquals(List.of(), dialogs);
    }

    @Test
    void teamViewShowsThatNoServerIsSignedIn() throws Exception {
        // The cast reaches the test accessor, which exposes the view's internal widgets.
        EclipseTeamViewFactory part = (EclipseTeamViewFactory) page.showView(EclipseTeamViewFactory.ID);
        EclipseTeamViewImpl view = part.getTestAccessor().geteEclipseTeamViewImpl();
        StyledText status = view.getTestAccessor().getScanStatusComposite().getStatusText();
        // the stand-in controller refuses every sign-in: the view asks for one and cannot refresh
        String signIn = Messages.getMessage("TeamViewStatusNoServer");
        waitUntil(() -> status.getText().contains(signIn), 5);
        assertTrue(status.getText().contains(signIn), status.getText());
        assertTrue(status.getText().contains(Messages.getMessage("TeamViewStatusAddServerLink")), status.getText());
        // With no server signed in, the refresh/cancel control stays disabled.
        assertFalse(view.getTestAccessor().getRefreshAndCancel().isEnabled());
        assertNotNull(view.getTestAccessor().getDropDownComponent());
    }

    @Test
    void contributingDetailsViewAsksForAnIssue() throws Exception {
        IViewPart part = page.showView(ContributingDetailsViewFactory.ID);
        assertTrue(part instanceof ContributingDetailsViewFactory);
        String text = Messages.getMessage("ContributingDetailsNoIssueSelected");
        // The whole window shell is searched because the message may sit in a Label or a
        // StyledText anywhere under the view.
        waitUntil(() -> containsText(page.getWorkbenchWindow().getShell(), text), 5);
        assertTrue(containsText(page.getWorkbenchWindow().getShell(), text));
    }

    @Test
    void localViewFollowsItsFeatureFlagAndShowsThatNoScanRan() throws Exception {
        boolean enabled = serviceProvider.getService(FeatureService.class).localViewEnabled();
        boolean activityEnabled = PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getEnabledActivityIds()
                .contains(EclipseLocalViewFactory.ACTIVITY_ID);
        // The feature flag and the workbench activity must agree; the activity is what hides the
        // view from menus.
        assertEquals(enabled, activityEnabled);
        // the flag only hides the view from the menus: by id it opens either way
        page.showView(EclipseLocalViewFactory.ID);
        String empty = Messages.getMessage("LocalView_NoScansMessage");
        waitUntil(() -> containsText(page.getWorkbenchWindow().getShell(), empty), 5);
        assertTrue(containsText(page.getWorkbenchWindow().getShell(), empty));
    }

    @Test
    void localViewClosedAsSoonAsItOpensIsNotUpdated() throws Exception {
        List<String> errors = new ArrayList<>();
        // Collects only ERROR-severity entries logged while the listener is registered, such as a
        // failure from an update reaching a disposed view.
        ILogListener listener = (status, plugin) -> {
            if (status.getSeverity() == IStatus.ERROR) {
                errors.add(status.getMessage() + ": " + status.getException());
            }
        };
        Platform.addLogListener(listener);
        try {
            // as StartupActions does on a start with the local view's switch off
            page.hideView(page.showView(EclipseLocalViewFactory.ID));
            // Runs the updates the view queued before it was hidden, so any error they log lands
            // in the list before the check.
            while (Display.getCurrent().readAndDispatch()) {
                // run what the view queued
            }
            assertEquals(List.of(), errors);
        } finally {
            // Removed in finally so a failing test leaves no listener behind for later tests.
            Platform.removeLogListener(listener);
        }
    }

    @Test
    void sourcesPageOffersToConnectAServer() {
        // Passing the page id makes that page the selected one when the dialog opens.
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(page.getWorkbenchWindow().getShell(),
                EclipseSourcesPreferencePage.ID, null, null);
        // Without this, open would run a modal loop and not return until the dialog closed.
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            EclipseSourcesPreferencePage sources = (EclipseSourcesPreferencePage) dialog.getSelectedPage();
            var view = sources.getTestAccessor().getView().getTestAccessor();
            waitUntil(() -> view.getServerPagesComposite().getVisible(), 5);
            assertTrue(view.getServerPagesComposite().getVisible());
            // Four header entries, and no rows because no sources are configured.
            assertEquals(4, view.getTableHeaders().length);
            assertEquals(0, view.getSourcesTable().getItemCount());
        } finally {
            dialog.close();
        }
    }

    @Test
    void teamAndLocalTablesShowTheirColumns() throws Exception {
        page.showView(EclipseTeamViewFactory.ID);
        page.showView(EclipseLocalViewFactory.ID);
        // Each list must equal one table's headers exactly, in order; the first column has an
        // empty header.
        List<String> team = List.of("", IssuesModelImpl.REMOTE_COLUMN_TYPE, IssuesModelImpl.COLUMN_LOCATION, IssuesModelImpl.DOMAIN_COLUMN);
        List<String> local = List.of("", IssuesModelImpl.REMOTE_COLUMN_TYPE, IssuesModelImpl.COLUMN_LOCATION, IssuesModelImpl.COLUMN_FIRST_DETECTED);
        Shell window = page.getWorkbenchWindow().getShell();
        waitUntil(() -> headers(window).contains(team) && headers(window).contains(local), 5);
        assertTrue(headers(window).contains(team), headers(window).toString());
        assertTrue(headers(window).contains(local), headers(window).toString());
    }

    @Test
    void teamViewErrorCardShowsTheErrorAndOpensTroubleshooting() throws Exception {
        EclipseTeamViewFactory part = (EclipseTeamViewFactory) page.showView(EclipseTeamViewFactory.ID);
        EclipseTeamViewImpl view = part.getTestAccessor().geteEclipseTeamViewImpl();
        // Puts the error card into the view directly, without needing a failing server.
        serviceProvider.getService(UiComponentFactory.class).setDetailsErrorComponent(view, "The server did not answer.");
        waitUntil(() -> find(view, Text.class, "The server did not answer.") != null, 5);
        assertNotNull(find(view, Text.class, "The server did not answer."));

        Link exportLogs = find(view, Link.class, Messages.getMessage("ExportLogsButtonText"));
        // Sends a Selection event as a click would, running the link's listeners synchronously.
        exportLogs.notifyListeners(SWT.Selection, new Event());
        // The link does not hand back its dialog, so it is found by scanning the open shells.
        waitUntil(() -> preferenceDialog() != null, 5);
        PreferenceDialog dialog = preferenceDialog();
        assertNotNull(dialog);
        try {
            assertTrue(dialog.getSelectedPage() instanceof EclipseTroubleshootingPreferencePage);
        } finally {
            dialog.close();
        }
    }

    @Test
    void scanConfigurationsDialogOpensThroughTheDialogService() {
        Display display = Display.getCurrent();
        List<String> shown = new ArrayList<>();
        // The dialog is modal: look at it and close it from its own event loop.
        Runnable closeWhenShown = new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.getData() instanceof EclipseScanConfigurationDialogImpl && find(shell, Tree.class, null) != null) {
                        shown.add(shell.getText());
                        shell.close();
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        };
        display.timerExec(100, closeWhenShown);
        try {
            ScanConfigurationsDialogResult result = serviceProvider.getService(DialogService.class).showScanConfigurationsDialog("Nightly");
            // Closing the shell counts as a cancel, and the result keeps the configuration name
            // passed in.
            assertEquals(DialogExitStatus.CANCEL, result.getExitStatus());
            assertEquals("Nightly", result.getSelectedConfiguration());
        } finally {
            // Cancels the timer even if the dialog never appeared or the call threw.
            display.timerExec(-1, closeWhenShown);
        }
        // Exactly one matching dialog must have been seen and closed.
        assertEquals(1, shown.size());
    }

    /**
     * JFace windows store themselves as their shell's data, so the first shell holding a
     * PreferenceDialog gives the dialog; null if none is open.
     */
    private static PreferenceDialog preferenceDialog() {
        return Arrays.stream(Display.getCurrent().getShells()).map(Shell::getData)
                .filter(PreferenceDialog.class::isInstance).map(PreferenceDialog.class::cast).findFirst().orElse(null);
    }

    /** The column headers of every table under the control. */
    private static List<List<String>> headers(Control control) {
        // A window with the team and local tables yields two header lists. A Table is matched
        // before the Composite branch, so its own children are not searched.
        List<List<String>> all = new ArrayList<>();
        if (control instanceof Table table) {
            all.add(Arrays.stream(table.getColumns()).map(TableColumn::getText).toList());
        } else if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                all.addAll(headers(child));
            }
        }
        return all;
    }

    /** The first control of the type under the given one whose text contains the given text (any, if null). */
    static <T extends Control> T find(Control control, Class<T> type, String text) {
        // A null text matches any control of the type. Otherwise text() gives a string only for
        // Text and Link, so other types cannot match on text.
        if (type.isInstance(control) && (text == null || text(control).contains(text))) {
            return type.cast(control);
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                // Depth-first in child order: the first match found in a subtree is returned
                // without looking at later siblings.
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Control control) {
        // Only Text and Link controls contribute text; every other control gives an empty string.
        return control instanceof Text text ? text.getText() : control instanceof Link link ? link.getText() : "";
    }

    private static String texts(Control control) {
        // Each Label adds its text and a space, followed by its descendants' labels in child
        // order, giving one line for a dialog's record.
        StringBuilder all = new StringBuilder(control instanceof Label label ? label.getText() + " " : "");
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                all.append(texts(child));
            }
        }
        return all.toString();
    }

    static boolean containsText(Control control, String text) {
        // SWT throws when reading a disposed widget, and a closed view's controls may already be
        // disposed while the test polls.
        if (control.isDisposed()) {
            return false;
        }
        // && binds tighter than ||, so each type check guards its own getText call.
        if (control instanceof Label label && label.getText().contains(text)
                || control instanceof StyledText styled && styled.getText().contains(text)) {
            return true;
        }
        // Searches children depth-first and stops at the first match.
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                if (containsText(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }

}
