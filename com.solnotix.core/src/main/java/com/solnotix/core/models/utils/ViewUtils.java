package com.solnotix.core.models.utils;

import com.solnotix.core.utils.Messages;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Formatting helpers of the views.
 */
public final class ViewUtils {
    /**
     * Date and time in the user's zone, e.g. for the detected and dismissed tooltips.
     */
    public static final DateTimeFormatter DATETIME_FORMATTER =
            DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withZone(ZoneId.systemDefault());

    /**
     * Holds only static helpers and is never instantiated.
     */
    private ViewUtils() {
    }

    /**
     * Text for how long ago something happened, in its largest whole unit: "just now" below a
     * minute, then minutes, hours, days, months (30 days) and years (365 days).
     */
    @NotNull
    public static String getElapsedTimeUntilNow(@Nullable Duration duration) {
        // Null, negative and sub-minute durations all read "just now"; toMinutes truncates, so 59
        // seconds still counts as under a minute.
        if (duration == null || duration.isNegative() || duration.toMinutes() < 1) {
            return Messages.getMessage("ElapsedTimeJustNow");
        }
        // Checked from the largest unit down, or 400 days would be reported as 13 months instead
        // of 1 year.
        long days = duration.toDays();
        if (days >= 365) {
            // Whole years of 365 days, truncated: 729 days gives 1 year.
            return format("ElapsedTimeYears", days / 365);
        }
        if (days >= 30) {
            // Months are 30-day blocks: 59 days gives 1 month, 364 days gives 12 months.
            return format("ElapsedTimeMonths", days / 30);
        }
        if (days >= 1) {
            return format("ElapsedTimeDays", days);
        }
        // Only reached below one day, so the hours are 1 to 23.
        if (duration.toHours() >= 1) {
            return format("ElapsedTimeHours", duration.toHours());
        }
        return format("ElapsedTimeMinutes", duration.toMinutes());
    }

    private static String format(String key, long amount) {
        // The key's text is a MessageFormat pattern with the amount as {0}; a literal apostrophe
        // in it must be doubled, and large amounts get the locale's digit grouping.
        return MessageFormat.format(Messages.getMessage(key), amount);
    }
}
