package com.solnotix.eclipse.ui.util;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;

/**
 * Text measuring helpers: pixel width of a string in a control's font and truncation with an
 * ellipsis.
 */
public final class TextUtils {
    private static final String ELLIPSIS = "...";

    private TextUtils() {
    }

    /**
     * The string appended to truncated text.
     */
    public static String getEllipsis() {
        return ELLIPSIS;
    }

    /**
     * Width in pixels of {@code text} drawn in the font of {@code control}.
     */
    public static int getStringWidth(String text, Control control) {
        // Each call creates a GC, which the finally block always disposes, even when measuring
        // throws.
        GC gc = new GC(control);
        try {
            gc.setFont(control.getFont());
            return gc.textExtent(text).x;
        } finally {
            gc.dispose();
        }
    }

    /**
     * Returns {@code text} itself when it fits in {@code maxWidth} pixels with the font of
     * {@code gc}; otherwise the longest start of it followed by the ellipsis that fits (only the
     * ellipsis when nothing of the text fits).
     */
    public static String rightTruncateString(String text, GC gc, int maxWidth) {
        // Text that fits is returned as the same instance, and null stays null.
        if (text == null || gc.textExtent(text).x <= maxWidth) {
            return text;
        }
        // Binary search for the longest prefix whose width with the ellipsis fits.
        int low = 0;
        int high = text.length();
        while (low < high) {
            // Rounding up makes middle greater than low, so setting low = middle always makes
            // progress. For example, low 3 and high 4 give middle 4.
            int middle = (low + high + 1) / 2;
            if (gc.textExtent(text.substring(0, middle) + ELLIPSIS).x <= maxWidth) {
                low = middle;
            } else {
                // Invariant: a prefix of length low plus the ellipsis fits, or low is 0.
                high = middle - 1;
            }
        }
        // Trailing whitespace is dropped before the ellipsis. When even the ellipsis alone is
        // wider than maxWidth, the result is still "...".
        return text.substring(0, low).stripTrailing() + ELLIPSIS;
    }
}
