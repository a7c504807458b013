package com.solnotix.core.utils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.solnotix.controller.services.CheckLicenseResponse.LicenseState;

/**
 * Builds display texts shared by several views.
 */
public final class MessageUtils {
    private static final String ELLIPSIS = "...";

    private MessageUtils() {
    }

    /**
     * The text shown beside the licence-status icon for the given state.
     */
    @NotNull
    public static String getLicenseStatusMessage(@Nullable LicenseState licenseState) {
        // A null state becomes the empty text, which falls through to the not-licensed message.
        String state = licenseState != null ? licenseState.name() : "";
        // Matches on the constant name, so a renamed LicenseState constant would fall to the
        // not-licensed text.
        switch (state) {
            case "Valid":
                return Messages.getMessage("LicenseStatusValid");
            case "EmailVerificationRequired":
                return Messages.getMessage("LicenseStatusEmailVerificationRequired");
            case "Expired":
                return Messages.getMessage("LicenseStatusExpired");
            default:
                return Messages.getMessage("LicenseStatusNotLicensed");
        }
    }

    /**
     * Cuts the text to at most {@code maxLength} characters, ending it with "..." when it was cut.
     */
    @NotNull
    public static String shortenText(@Nullable String text, int maxLength) {
        if (text == null) {
            return "";
        }
        if (text.length() <= maxLength) {
            return text;
        }
        // Too short to hold the ellipsis, so the text is cut plainly: "abcdef" with 2 gives "ab",
        // and a negative length gives "".
        if (maxLength <= ELLIPSIS.length()) {
            return text.substring(0, Math.max(0, maxLength));
        }
        // Example: "abcdefghij" with maxLength 6 gives "abc...", exactly 6 characters.
        return text.substring(0, maxLength - ELLIPSIS.length()) + ELLIPSIS;
    }

    /**
     * The location text of an open-source (Black Duck) finding: the name of the file that declares the
     * component, or an empty text when there is none.
     */
    @NotNull
    public static String getBlackduckIssueFileNameText(@Nullable String filePath) {
        return fileName(filePath);
    }

    /**
     * The location text of a code-analysis finding: the file name only when {@code fileNameOnly}, else the
     * whole path; an empty text when there is no path.
     */
    @NotNull
    public static String getSASTIssueFileNameText(@Nullable String filePath, boolean fileNameOnly) {
        if (filePath == null) {
            return "";
        }
        return fileNameOnly ? fileName(filePath) : filePath;
    }

    @NotNull
    private static String fileName(@Nullable String filePath) {
        if (filePath == null || filePath.isBlank()) {
            return "";
        }
        String path = filePath.strip();
        // Trailing separators are dropped so "dir/sub/" yields "sub"; the length check stops at
        // one character.
        while (path.length() > 1 && (path.endsWith("/") || path.endsWith("\\"))) {
            path = path.substring(0, path.length() - 1);
        }
        // Both separators count, so Windows and Unix paths work; with neither, separator is -1 and
        // the whole path is returned.
        int separator = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(separator + 1);
    }
}
