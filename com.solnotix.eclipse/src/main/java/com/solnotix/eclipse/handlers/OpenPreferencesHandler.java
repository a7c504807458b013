/*
 * Command handler that opens the plugin's preference page through EclipseOpenPreferencePageService
 * and returns null.
 */
package com.solnotix.eclipse.handlers;

import com.solnotix.eclipse.services.EclipseOpenPreferencePageService;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Eclipse part handler that opens the preferences page on the correct tab.
 *
 */
public class OpenPreferencesHandler extends AbstractHandler {

    public static final String commandId = "com.solnotix.eclipse.command.OpenPreferences";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // This id must match a preference page registered by the plugin for the service to find
        // and open it.
        String preferencePageId = "com.solnotix.eclipse.pages.EclipseParentPreference";
        EclipseOpenPreferencePageService.openPreferencePage(preferencePageId);
        return null;
    }

}
