package com.solnotix.core.utils;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.jetbrains.annotations.NotNull;

/**
 * Date and time helpers for display.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * The time from {@code from} to {@code to} in its largest whole unit, e.g. "12 days", "3 hours" or
     * "40 minutes" (never negative).
     */
    @NotNull
    public static String getTimeDifference(@NotNull LocalDateTime from, @NotNull LocalDateTime to) {
        Duration difference = Duration.between(from, to);
        // A to before from shows as zero minutes instead of a negative value.
        if (difference.isNegative()) {
            difference = Duration.ZERO;
        }
        // Units are truncated, not rounded: 47 hours shows as 1 day, and 59 seconds as 0 minutes.
        if (difference.toDays() > 0) {
            return difference.toDays() + " " + Messages.getMessage("TimeUtilsDay");
        }
        if (difference.toHours() > 0) {
            return difference.toHours() + " " + Messages.getMessage("TimeUtilsHour");
        }
        return difference.toMinutes() + " " + Messages.getMessage("TimeUtilsMinute");
    }

    /**
     * Reads the local date-time as being at {@code sourceOffset} and returns the same instant in
     * {@code targetZone}.
     */
    @NotNull
    public static ZonedDateTime localDateTimeToZonedDateTime(@NotNull LocalDateTime dateTime, @NotNull ZoneOffset sourceOffset,
                                                             @NotNull ZoneId targetZone) {
        // Example: 12:00 read at +02:00 and shown in UTC gives 10:00Z.
        return dateTime.atOffset(sourceOffset).atZoneSameInstant(targetZone);
    }
}
