/*
 * Opens plugin preference pages in a non-blocking Eclipse preferences dialog. The enum overload
 * maps each listed page to its preference page id and passes it to the string overload. That
 * overload and the authentication variant both create the dialog asynchronously on the main
 * thread, so callers return at once.
 */
package com.solnotix.eclipse.services;

import com.solnotix.controller.ServerType;
import com.solnotix.core.services.OpenPreferencePageService;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.eclipse.EclipseIDE;
import com.google.common.base.Function;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class EclipseOpenPreferencePageService implements OpenPreferencePageService
{

    @Override
    public void openPreferencePage(PreferencePageEnum preferencePage) {
        String preferencePageId = "";
        // Each case picks the preference page id that createPreferenceDialogOn will select when
        // the dialog opens.
        switch (preferencePage) {
            case AUTHENTICATION_PAGE:
                preferencePageId = "com.solnotix.eclipse.pages.EclipseAuthenticationParentPreferencePage";
                break;
            case PROXY_CONFIGURATION_PAGE:
                preferencePageId = "com.solnotix.eclipse.pages.EclipseProxySettingsPreferencePage";
                break;
            case RAPID_SCAN_SCA_PAGE:
                preferencePageId = "com.solnotix.eclipse.pages.EclipseRapidScanSCAPreferencePage";
                break;
            case RAPID_SCAN_STATIC_PAGE:
                preferencePageId = "com.solnotix.eclipse.pages.EclipseRapidScanStaticPreferencePage";
                break;
            case ANALYSIS_SETTINGS_PAGE:
                preferencePageId = "com.solnotix.eclipse.pages.EclipseAnalysisSettingsPreferencePage";
                break;
            case SOURCES_PAGE:
                preferencePageId = "com.solnotix.eclipse.pages.EclipseSourcesPreferencePage";
                break;
            default:
        }

        openPreferencePage(preferencePageId);
    }

    /**
     * Static so other code can open a page by id without a service instance; null displayed ids
     * leave every preference page listed, and null data passes nothing to the page.
     */
    public static void openPreferencePage(String preferencePageId) {
        Threading.runOnMainThreadAsync((Function<Void, Void>) aVoid -> {
            PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(EclipseIDE.getShell(), preferencePageId, null, null);
            // A non-blocking open lets the async task finish instead of waiting until the dialog
            // closes.
            dialog.setBlockOnOpen(false);
            dialog.open();
            return null;
        });
    }

    @Override
    public void openAuthenticationPreferencePage(ServerType serverType) {
        Threading.runOnMainThreadAsync((Function<Void, Void>) aVoid -> {
            // Passes serverType as the dialog's data argument, which the preferences framework
            // hands to the selected page.
            PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
                    EclipseIDE.getShell(),
                    "com.solnotix.eclipse.pages.EclipseAuthenticationParentPreferencePage",
                    null,
                    serverType
            );
            dialog.setBlockOnOpen(false);
            dialog.open();
            return null;
        });
    }
}
