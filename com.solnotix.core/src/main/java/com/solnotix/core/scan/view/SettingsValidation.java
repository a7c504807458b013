package com.solnotix.core.scan.view;

import com.solnotix.core.utils.Messages;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Checks of what the user enters on the preference pages. Each check returns the message to show,
 * or null when the input is valid.
 */
public final class SettingsValidation {
    private SettingsValidation() {
    }

    /**
     * Checks a server or proxy address: required, and an absolute http(s) URL with a host.
     */
    @Nullable
    public static String validateUrl(@Nullable String url) {
        // Null, empty and whitespace-only input are all reported as missing.
        if (StringUtils.isBlank(url)) {
            return Messages.getMessage("SettingsUrlRequired");
        }
        try {
            // Surrounding whitespace is ignored here and in the message below.
            final URI uri = new URI(url.trim());
            final String scheme = uri.getScheme();
            if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && StringUtils.isNotEmpty(uri.getHost())) {
                return null;
            }
        } catch (URISyntaxException e) {
            // reported below
        }
        // url is non-null here because the blank check returned first.
        return MessageFormat.format(Messages.getMessage("SettingsInvalidUrl"), url.trim());
    }

    /**
     * Checks a chosen local file: required, existing, and a regular file.
     */
    @Nullable
    public static String validateLocalFile(@Nullable String path) {
        if (StringUtils.isBlank(path)) {
            return Messages.getMessage("LocalBinaryPathEmpty");
        }
        // Unlike the URL, the path is not trimmed.
        final File file = new File(path);
        if (!file.exists()) {
            return MessageFormat.format(Messages.getMessage("LocalBinaryNotFound"), path);
        }
        // A directory exists but is rejected.
        if (!file.isFile()) {
            return MessageFormat.format(Messages.getMessage("LocalBinaryNotAFile"), path);
        }
        return null;
    }
}
