/*
 * Builds rich StyledText content from appended segments, each recording its kind and its start and
 * length in the accumulated text, then writes it into a widget. apply turns segments into
 * StyleRanges, replaces the widget's text and ranges, and stores the links under CONTENT_DATA_KEY;
 * the first apply to a widget also installs a paint-object listener and mouse listeners. Those
 * listeners read the stored content on every event, so applying new content swaps the links
 * without adding listeners again. An image is one placeholder character whose GlyphMetrics reserve
 * the image's size, drawn by the paint listener.
 */
package com.solnotix.eclipse.ui.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Helpers for rich {@link StyledText} content: bold, italic and coloured text, inline images and
 * clickable links, built fluently with {@link StyledTextContentBuilder}.
 */
public final class StyledTextUtil {
    /** Object replacement character that stands for an inline image in the text. */
    private static final String IMAGE_PLACEHOLDER = "\uFFFC";
    /** Key of the widget data holding the links and images of the last applied content. */
    private static final String CONTENT_DATA_KEY = StyledTextUtil.class.getName() + ".content";

    private StyledTextUtil() {
    }

    /**
     * Extra styles for {@link StyledTextContentBuilder#addSimpleStyledText}.
     */
    public enum StyleFlags {
        /** Text in the theme's error colour. */
        Error
    }

    /**
     * Accumulates styled segments and writes them into a StyledText with {@link #apply(StyledText)}.
     * A builder may be applied several times and to several widgets.
     */
    public static final class StyledTextContentBuilder {
        /**
         * Concatenation of every segment's value; segment offsets index into it.
         */
        private final StringBuilder text = new StringBuilder();
        /**
         * In append order; each starts where the previous ended, so the segments cover the text
         * without overlap.
         */
        private final List<Segment> segments = new ArrayList<>();

        private StyledTextContentBuilder() {
        }

        public static StyledTextContentBuilder newBuilder() {
            return new StyledTextContentBuilder();
        }

        public StyledTextContentBuilder addUnstyledText(String value) {
            // Plain segments with no colour get no StyleRange in apply; they only add text.
            return add(value, SegmentKind.PLAIN, null, null, null, null);
        }

        public StyledTextContentBuilder addBoldText(String value) {
            return add(value, SegmentKind.BOLD, null, null, null, null);
        }

        public StyledTextContentBuilder addItalicText(String value) {
            return add(value, SegmentKind.ITALIC, null, null, null, null);
        }

        /**
         * Adds a link; a click on it passes {@code linkId} to {@code onClick}.
         */
        public StyledTextContentBuilder addLink(String value, String linkId, Consumer<String> onClick) {
            // With an empty value the link is dropped entirely and can never be clicked.
            return add(value, SegmentKind.LINK, linkId, onClick, null, null);
        }

        /**
         * Adds an inline image; {@code imageId} names it in the content.
         */
        public StyledTextContentBuilder addImage(String imageId, ImageKey imageKey) {
            // The placeholder is one character, so an image segment has length 1 and is never
            // dropped as empty; apply uses only imageKey, not imageId.
            return add(IMAGE_PLACEHOLDER, SegmentKind.IMAGE, imageId, null, imageKey, null);
        }

        /**
         * Adds text styled by {@code flags}; colours are taken from the display of {@code target}.
         */
        public StyledTextContentBuilder addSimpleStyledText(StyledText target, String value, StyleFlags flags) {
            Color colour = null;
            // Only Error picks a colour; any other flag, null included, leaves colour null and the
            // segment is then plain and unstyled.
            if (flags == StyleFlags.Error) {
                colour = JFaceResources.getColorRegistry().get(JFacePreferences.ERROR_COLOR);
                if (colour == null) {
                    // Fallback when the JFace colour registry holds no error colour.
                    colour = target.getDisplay().getSystemColor(SWT.COLOR_RED);
                }
            }
            return add(value, SegmentKind.PLAIN, null, null, null, colour);
        }

        private StyledTextContentBuilder add(String value, SegmentKind kind, String id, Consumer<String> onClick,
                ImageKey imageKey, Color foreground) {
            // Null or empty values add nothing, so no zero-length segment exists; addBoldText("")
            // returns the builder unchanged.
            if (value == null || value.isEmpty()) {
                return this;
            }
            // The start is the text length before appending: "Hi " then bold "there" gives a bold
            // segment with start 3 and length 5.
            segments.add(new Segment(kind, text.length(), value.length(), id, onClick, imageKey, foreground));
            text.append(value);
            return this;
        }

        /**
         * Replaces the text and styles of {@code target} with this content and makes its links
         * clickable (hand cursor over a link, click runs the link's callback).
         */
        public void apply(StyledText target) {
            if (target == null || target.isDisposed()) {
                return;
            }
            // A fresh AppliedContent per apply, so links from an earlier apply stop being
            // clickable.
            AppliedContent content = new AppliedContent();
            List<StyleRange> ranges = new ArrayList<>();
            for (Segment segment : segments) {
                StyleRange range = new StyleRange();
                range.start = segment.start;
                range.length = segment.length;
                // Copied for every kind; the link case below overrides it.
                range.foreground = segment.foreground;
                switch (segment.kind) {
                    case BOLD:
                        range.fontStyle = SWT.BOLD;
                        break;
                    case ITALIC:
                        range.fontStyle = SWT.ITALIC;
                        break;
                    case LINK:
                        range.underline = true;
                        range.underlineStyle = SWT.UNDERLINE_LINK;
                        range.foreground = linkColour(target);
                        // The link id rides on the range, while link hit-testing uses the stored
                        // segments instead.
                        range.data = segment.id;
                        content.links.add(segment);
                        break;
                    case IMAGE:
                        Image image = ImageUtils.getImage(segment.imageKey);
                        if (image == null || image.isDisposed()) {
                            // Skips the ranges.add below, so an unavailable image leaves its
                            // placeholder as a plain character.
                            continue;
                        }
                        Rectangle bounds = image.getBounds();
                        // Ascent equal to the image height and descent 0 make the glyph box as
                        // tall and wide as the image, resting on the baseline.
                        range.metrics = new GlyphMetrics(bounds.height, 0, bounds.width);
                        range.data = image;
                        break;
                    default:
                        break;
                }
                // A plain range without colour would change nothing, so it is left out.
                if (segment.kind != SegmentKind.PLAIN || segment.foreground != null) {
                    ranges.add(range);
                }
            }
            // Must be read before setData below overwrites the key; read afterwards it would
            // always be non-null and the listeners would never be installed.
            boolean listenersInstalled = target.getData(CONTENT_DATA_KEY) != null;
            target.setData(CONTENT_DATA_KEY, content);
            target.setText(text.toString());
            // Segment order gives ranges sorted by start without overlap, as setStyleRanges
            // requires.
            target.setStyleRanges(ranges.toArray(new StyleRange[0]));
            if (!listenersInstalled) {
                installListeners(target);
            }
        }
    }

    /**
     * Test helper.
     */
    public static final class TestAccessor {
        private TestAccessor() {
        }

        /**
         * Runs the callback of the link {@code linkId} last applied to {@code styledText}, as a click would.
         */
        public static void clickLink(StyledText styledText, String linkId) {
            // Only apply stores data under this key, always as an AppliedContent; null means
            // nothing was applied yet.
            AppliedContent content = (AppliedContent) styledText.getData(CONTENT_DATA_KEY);
            if (content == null) {
                return;
            }
            for (Segment link : content.links) {
                // Objects.equals lets a null id match; when ids repeat, the first link wins.
                if (Objects.equals(link.id, linkId)) {
                    link.onClick.accept(link.id);
                    return;
                }
            }
        }
    }

    private static Color linkColour(StyledText target) {
        // Falls back to the display's system link colour when the registry has no hyperlink
        // colour.
        Color colour = JFaceResources.getColorRegistry().get(JFacePreferences.HYPERLINK_COLOR);
        return colour != null ? colour : target.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND);
    }

    private static void installListeners(StyledText target) {
        target.addPaintObjectListener(new PaintObjectListener() {
            @Override
            public void paintObject(PaintObjectEvent event) {
                StyleRange style = event.style;
                // Link ranges carry a String id in data, so the Image check limits drawing to
                // image ranges.
                if (style.data instanceof Image && !((Image) style.data).isDisposed()) {
                    // Places the image's bottom on the baseline: with line ascent 12 and a
                    // 16-pixel-high image, y is event.y - 4.
                    int y = event.y + event.ascent - style.metrics.ascent;
                    event.gc.drawImage((Image) style.data, event.x, y);
                }
            }
        });
        // Installed once per widget, so its cursor state belongs to that widget.
        Listener mouseListener = new Listener() {
            /** Whether the hand cursor is shown, and the widget's own cursor to restore. */
            private boolean overLink;
            private Cursor ownCursor;

            @Override
            public void handleEvent(Event event) {
                Segment link = linkAt(target, event.x, event.y);
                if (event.type == SWT.MouseMove) {
                    if (link != null && !overLink) {
                        overLink = true;
                        // The widget's own cursor is saved on entering a link and restored on
                        // leaving, so a custom cursor survives.
                        ownCursor = target.getCursor();
                        target.setCursor(target.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
                    } else if (link == null && overLink) {
                        overLink = false;
                        target.setCursor(ownCursor);
                    }
                } else if (event.type == SWT.MouseUp && event.button == 1 && link != null) {
                    link.onClick.accept(link.id);
                }
            }
        };
        target.addListener(SWT.MouseMove, mouseListener);
        target.addListener(SWT.MouseUp, mouseListener);
    }

    private static Segment linkAt(StyledText target, int x, int y) {
        Object data = target.getData(CONTENT_DATA_KEY);
        // Reads the content at event time, so it always matches the latest apply.
        if (!(data instanceof AppliedContent) || ((AppliedContent) data).links.isEmpty()) {
            return null;
        }
        // A negative offset means the point is over no character, such as past the end of a line.
        int offset = target.getOffsetAtPoint(new Point(x, y));
        if (offset < 0) {
            return null;
        }
        for (Segment link : ((AppliedContent) data).links) {
            // Half-open: a link at start 6 with length 4 covers offsets 6 to 9.
            if (offset >= link.start && offset < link.start + link.length) {
                return link;
            }
        }
        return null;
    }

    private enum SegmentKind {
        PLAIN, BOLD, ITALIC, LINK, IMAGE
    }

    private static final class Segment {
        private final SegmentKind kind;
        private final int start;
        private final int length;
        /**
         * Set for links and images; onClick only for links, imageKey only for images, foreground
         * only for coloured plain text.
         */
        private final String id;
        private final Consumer<String> onClick;
        private final ImageKey imageKey;
        private final Color foreground;

        private Segment(SegmentKind kind, int start, int length, String id, Consumer<String> onClick,
                ImageKey imageKey, Color foreground) {
            this.kind = kind;
            this.start = start;
            this.length = length;
            this.id = id;
            this.onClick = onClick;
            this.imageKey = imageKey;
            this.foreground = foreground;
        }
    }

    /** Links of the content last applied to a widget. */
    private static final class AppliedContent {
        /**
         * Only links are kept: hit-testing needs them, while images travel in each range's data.
         */
        private final List<Segment> links = new ArrayList<>();
    }
}
