package com.solnotix.core.utils;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Text helpers for the plug-in.
 */
public final class PluginUtils {
    private static final Pattern VERSION_NUMBER = Pattern.compile("\\d+(\\.\\d+){0,2}");
    private static final String ELLIPSIS = "...";

    private PluginUtils() {
    }

    /**
     * The leading "major.minor.micro" number of a version text (e.g. "2.4.1" from "2.4.1.v2023" or
     * "v2.4.1-beta"), or an empty text when it has none.
     */
    @NotNull
    public static String extractVersionNumber(@Nullable String version) {
        if (version == null) {
            return "";
        }
        Matcher matcher = VERSION_NUMBER.matcher(version);
        // find() takes the first digit run anywhere in the text, so "build 12" gives "12".
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * Shortens the text from the left, putting "..." in front, until its measured width fits {@code maxWidth};
     * returns "..." alone when nothing fits.
     */
    @NotNull
    public static String leftDotShortenString(@NotNull String text, int maxWidth, @NotNull Function<String, Integer> widthMeasurer) {
        if (widthMeasurer.apply(text) <= maxWidth) {
            return text;
        }
        // Binary search for the longest suffix that fits behind the ellipsis.
        int low = 0;
        int high = text.length();
        while (low < high) {
            // Rounding up keeps the loop moving when high is low plus one; rounding down would
            // repeat the same keep forever.
            int keep = (low + high + 1) / 2;
            if (widthMeasurer.apply(ELLIPSIS + text.substring(text.length() - keep)) <= maxWidth) {
                low = keep;
            } else {
                high = keep - 1;
            }
        }
        // low is 0 when not even one character fits, leaving "..." alone.
        return ELLIPSIS + text.substring(text.length() - low);
    }
}
