package com.solnotix.eclipse.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.feature.FeatureService;
import com.solnotix.core.services.startup.StartupService;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.pages.EclipseSourcesPreferencePage;

/**
 * The team, local and contributing-details views and the sources page, opened by id through the
 * workbench, against the stand-in controller (which refuses every sign-in and holds no issues).
 */
class TeamLocalViewsTest {
    private static final String[] VIEW_IDS = {EclipseTeamViewFactory.ID, EclipseLocalViewFactory.ID, ContributingDetailsViewFactory.ID};
    private ServiceProvider serviceProvider;
    private IWorkbenchPage page;
    /** Message and error dialogs that opened during the test; each would block the UI thread. */
    private final List<String> dialogs = new ArrayList<>();
    private final Runnable closeDialogs = new Runnable() {
        @Override
        public void run() {
            for (Shell shell : Display.getCurrent().getShells()) {
                if (!shell.isDisposed() && shell.getData() instanceof IconAndMessageDialog dialog) {
                    dialogs.add(shell.getText() + ": " + texts(shell));
                    dialog.close();
                }
            }
            Display.getCurrent().timerExec(200, this);
        }
    };

    @BeforeEach
    void start() {
        Display.getCurrent().timerExec(200, closeDialogs);
        serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        StartupService startup = serviceProvider.getService(StartupService.class);
        waitUntil(startup::isStartupComplete, 10);
        assertTrue(startup.isStartupComplete());
        page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    @AfterEach
    void closeViews() {
        Display.getCurrent().timerExec(-1, closeDialogs);
        for (String id : VIEW_IDS) {
            IViewPart view = page.findView(id);
            if (view != null) {
                page.hideView(view);
            }
        }
        assertEquals(List.of(), dialogs);
    }

    @Test
    void teamViewShowsThatNoServerIsSignedIn() throws Exception {
        EclipseTeamViewFactory part = (EclipseTeamViewFactory) page.showView(EclipseTeamViewFactory.ID);
        EclipseTeamViewImpl view = part.getTestAccessor().geteEclipseTeamViewImpl();
        StyledText status = view.getTestAccessor().getScanStatusComposite().getStatusText();
        // the stand-in controller refuses every sign-in: the view asks for one and cannot refresh
        String signIn = Messages.getMessage("TeamViewStatusNoServer");
        waitUntil(() -> status.getText().contains(signIn), 5);
        assertTrue(status.getText().contains(signIn), status.getText());
        assertTrue(status.getText().contains(Messages.getMessage("TeamViewStatusAddServerLink")), status.getText());
        assertFalse(view.getTestAccessor().getRefreshAndCancel().isEnabled());
        assertNotNull(view.getTestAccessor().getDropDownComponent());
    }

    @Test
    void contributingDetailsViewAsksForAnIssue() throws Exception {
        IViewPart part = page.showView(ContributingDetailsViewFactory.ID);
        assertTrue(part instanceof ContributingDetailsViewFactory);
        String text = Messages.getMessage("ContributingDetailsNoIssueSelected");
        waitUntil(() -> containsText(page.getWorkbenchWindow().getShell(), text), 5);
        assertTrue(containsText(page.getWorkbenchWindow().getShell(), text));
    }

    @Test
    void localViewFollowsItsFeatureFlagAndShowsThatNoScanRan() throws Exception {
        boolean enabled = serviceProvider.getService(FeatureService.class).localViewEnabled();
        boolean activityEnabled = PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getEnabledActivityIds()
                .contains(EclipseLocalViewFactory.ACTIVITY_ID);
        assertEquals(enabled, activityEnabled);
        // the flag only hides the view from the menus: by id it opens either way
        page.showView(EclipseLocalViewFactory.ID);
        String empty = Messages.getMessage("LocalView_NoScansMessage");
        waitUntil(() -> containsText(page.getWorkbenchWindow().getShell(), empty), 5);
        assertTrue(containsText(page.getWorkbenchWindow().getShell(), empty));
    }

    @Test
    void sourcesPageOffersToConnectAServer() {
        PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(page.getWorkbenchWindow().getShell(),
                EclipseSourcesPreferencePage.ID, null, null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            EclipseSourcesPreferencePage sources = (EclipseSourcesPreferencePage) dialog.getSelectedPage();
            var view = sources.getTestAccessor().getView().getTestAccessor();
            waitUntil(() -> view.getServerPagesComposite().getVisible(), 5);
            assertTrue(view.getServerPagesComposite().getVisible());
            assertEquals(4, view.getTableHeaders().length);
            assertEquals(0, view.getSourcesTable().getItemCount());
        } finally {
            dialog.close();
        }
    }

    private static String texts(Control control) {
        StringBuilder all = new StringBuilder(control instanceof Label label ? label.getText() + " " : "");
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                all.append(texts(child));
            }
        }
        return all.toString();
    }

    static boolean containsText(Control control, String text) {
        if (control.isDisposed()) {
            return false;
        }
        if (control instanceof Label label && label.getText().contains(text)
                || control instanceof StyledText styled && styled.getText().contains(text)) {
            return true;
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                if (containsText(child, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void waitUntil(BooleanSupplier condition, long seconds) {
        Display display = Display.getCurrent();
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            if (!display.readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
