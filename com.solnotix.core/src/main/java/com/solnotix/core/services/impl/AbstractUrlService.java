/*
 * Opens the support and documentation pages. Each action looks up its address in the message
 * resources, parses it as a URL and hands it to the WebBrowserService. A malformed address or a
 * missing browser service ends the action with a logged error and nothing opened; no exception
 * reaches the caller.
 */
package com.solnotix.core.services.impl;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UrlService;
import com.solnotix.core.services.WebBrowserService;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the URL services: opens the support and documentation pages in the browser.
 */
public abstract class AbstractUrlService extends ProviderBase implements UrlService {
    private static final CSLogger logger = Logger.getLogger(AbstractUrlService.class.getName());

    protected AbstractUrlService(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public void getContactSupportAction() {
        browse(Messages.getMessage("ContactSupportUrl"));
    }

    @Override
    public void getDocumentationAction() {
        browse(Messages.getMessage("DocumentationUrl"));
    }

    private void browse(@NotNull String address) {
        final URL url;
        try {
            // new URL checks only the syntax, so a well-formed address of a page that does not
            // exist still reaches the browser.
            url = new URL(address);
        } catch (MalformedURLException e) {
            logger.error("Not a valid address: " + address, e);
            return;
        }
        final WebBrowserService browserService = getServiceProvider().getService(WebBrowserService.class);
        if (browserService == null) {
            logger.error("No web browser service to open " + address);
            return;
        }
        browserService.browse(url);
    }
}
