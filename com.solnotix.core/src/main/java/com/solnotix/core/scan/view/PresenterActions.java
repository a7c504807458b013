package com.solnotix.core.scan.view;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UrlService;
import com.solnotix.core.services.WebBrowserService;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Link actions shared by the status view's presenters.
 */
final class PresenterActions {
    private static final CSLogger logger = Logger.getLogger(PresenterActions.class.getName());

    private PresenterActions() {
    }

    /** Opens an address in the browser; a malformed address is logged and ignored. */
    static void browse(@NotNull ServiceProvider serviceProvider, @NotNull String address) {
        try {
            // Only a malformed address is caught; anything the browser service throws goes to the
            // caller.
            serviceProvider.getService(WebBrowserService.class).browse(new URL(address));
        } catch (MalformedURLException e) {
            logger.warn("Not a valid address: " + address, e);
        }
    }

    /** Opens the contact-sales page, telling it where the request comes from. */
    static void contactSales(@NotNull ServiceProvider serviceProvider) {
        final String source = serviceProvider.getService(UrlService.class).getTrialSource();
        // The trial source fills the {0} of the ContactSalesUrl pattern. MessageFormat treats
        // single quotes in that pattern as quoting.
        browse(serviceProvider, MessageFormat.format(Messages.getMessage("ContactSalesUrl"), source));
    }

    static void contactSupport(@NotNull ServiceProvider serviceProvider) {
        serviceProvider.getService(UrlService.class).getContactSupportAction();
    }
}
