/*
 * Opens the plugin's online help page in a browser through the core WebBrowserService and returns
 * null.
 */
package com.solnotix.eclipse.handlers;

import com.solnotix.core.services.WebBrowserService;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.EclipseIDE;

import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Launches a web browser to the help page
 *
 *
 */
public class PluginHelpHandler extends AbstractHandler {

    private static final CSLogger logger = Logger.getLogger(PluginHelpHandler.class.getName());

    public static final String commandId = "com.solnotix.eclipse.command.PluginHelpLink";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        // Any failure is logged as a warning and swallowed, so the command does not throw; this
        // covers a malformed address, a missing service or an error from the browser.
        try {
            WebBrowserService webBrowserService = EclipseIDE.getServiceProvider().getService(WebBrowserService.class);

            // A fixed address, built without any per-user or per-project parts.
            String helpUrl = "https://docs.vendor.example/bundle/plugin_latest";

            webBrowserService.browse(new URL(helpUrl));
        } catch (Exception e) {
            logger.warn(e);
        }

        return null;
    }

}
