package com.solnotix.core.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

/**
 * Access to the user-visible texts of the core message bundle {@value #BUNDLE_NAME}.
 */
public final class Messages {
    private static final CSLogger logger = Logger.getLogger(Messages.class.getName());
    private static final String BUNDLE_NAME = "com.solnotix.core.utils.messages";

    /**
     * Loaded lazily on first use; volatile so other threads see the loaded bundle once it is
     * assigned.
     */
    private static volatile ResourceBundle bundle;

    private Messages() {
    }

    /**
     * Returns the text stored under the key, or the key itself when the bundle has no such entry.
     */
    @NotNull
    public static String getMessage(@NotNull String key) {
        ResourceBundle resourceBundle = getBundle();
        if (resourceBundle != null) {
            try {
                return resourceBundle.getString(key);
            } catch (MissingResourceException e) {
                logger.warn("Missing message key: " + key);
            }
        }
        // Falling back to the key keeps some text on screen and shows which key is missing.
        return key;
    }

    private static ResourceBundle getBundle() {
        // A failed load leaves bundle null, so every later call tries again and logs the error
        // again.
        if (bundle == null) {
            try {
                // The default locale is taken at the first load only; later locale changes are not
                // picked up.
                bundle = ResourceBundle.getBundle(BUNDLE_NAME, java.util.Locale.getDefault(), Messages.class.getClassLoader());
            } catch (MissingResourceException e) {
                logger.error("Message bundle " + BUNDLE_NAME + " not found", e);
            }
        }
        return bundle;
    }
}
