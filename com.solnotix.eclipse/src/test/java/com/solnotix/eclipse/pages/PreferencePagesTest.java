package com.solnotix.eclipse.pages;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.eclipse.handlers.OpenPreferencesHandler;
import com.solnotix.eclipse.handlers.PluginHelpHandler;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.commands.Command;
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
        PreferenceTestSupport.startedServiceProvider();
        PAGES.forEach((id, pageClass) -> {
            PreferenceDialog dialog = PreferenceTestSupport.openPage(id);
            try {
                assertInstanceOf(pageClass, dialog.getSelectedPage(), id);
                assertNotNull(((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl(), id);
            } finally {
                dialog.close();
            }
        });
    }

    @Test
    void openPreferencesCommandOpensTheRootPage() throws Exception {
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(OpenPreferencesHandler.commandId, null);
        PreferenceTestSupport.waitUntil(() -> findPreferenceDialog() != null, 10);
        PreferenceDialog dialog = findPreferenceDialog();
        assertNotNull(dialog);
        try {
            assertInstanceOf(EclipseParentPreferencePage.class, dialog.getSelectedPage());
        } finally {
            dialog.close();
        }
    }

    @Test
    void helpCommandIsHandledAndRuns() throws Exception {
        Command command = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(PluginHelpHandler.commandId);
        assertTrue(command.isDefined());
        assertTrue(command.isHandled());
        // The handler reports a browser failure only in the log, so running it must not throw.
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(PluginHelpHandler.commandId, null);
    }

    private static PreferenceDialog findPreferenceDialog() {
        return Arrays.stream(Display.getCurrent().getShells())
                .map(Shell::getData)
                .filter(PreferenceDialog.class::isInstance)
                .map(PreferenceDialog.class::cast)
                .findFirst()
                .orElse(null);
    }
}
