package com.solnotix.eclipse.services;

import com.solnotix.core.services.WebBrowserService;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.net.URL;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.jetbrains.annotations.NotNull;

/**
 * Opens addresses through Eclipse's browser support, in the browser the user chose in the
 * workbench preferences (the external one by default). Runs on the UI thread.
 */
public class EclipseWebBrowserService implements WebBrowserService {

    private static final CSLogger logger = Logger.getLogger(EclipseWebBrowserService.class.getName());

    @Override
    public void browse(@NotNull URL url) {
        // asyncExec returns at once, so browse never waits for the browser and callers are not
        // told of failures. A PartInitException is only logged.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            try {
                final IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
                browserSupport.getExternalBrowser().openURL(url);
            } catch (PartInitException e) {
                logger.warn("Unable to open " + url, e);
            }
        });
    }
}
