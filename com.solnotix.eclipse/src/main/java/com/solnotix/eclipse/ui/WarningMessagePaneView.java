/*
 * Shows a warning message in one read-only StyledText: an optional icon, a bold header, a blank
 * line and a body. Hyperlinks written as a-tags in the text become underlined, clickable ranges.
 * updateContent turns br tags into newlines and passes the result to setParagraphWithLink. That
 * method builds the plain text and a list of style ranges, then attaches one mouse-up listener,
 * which passes the clicked link's href to the consumer set through onHyperLinkClicked. A
 * paint-object listener draws the icon stored in the first style range. TestAccessor reads the
 * header and body back through those style ranges.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.view.Model;
import com.solnotix.core.models.view.WarningMessageView;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

public class WarningMessagePaneView extends Composite implements WarningMessageView {
    /**
     * Holds the icon, the header and the body together, so style offsets are counted from the
     * start of the whole string.
     */
    private StyledText combinedText;
    private Consumer<String> hyperlinkAction;
    private Font headerFont;
    /**
     * Kept in a field so the previous listener can be removed before a new one is added.
     */
    private Listener linkClickListener;

    /**
     * Constructor
     */
    public WarningMessagePaneView(@NotNull Composite parent, int style) {
        super(parent, style);

        // Layout for the pane
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setLayout(new GridLayout(1, false));

        combinedText = new StyledText(this, SWT.READ_ONLY | SWT.WRAP);
        combinedText.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        // Hide caret for read-only composite
        combinedText.setCaret(null);

        // Draws the image stored in the data of a style range that has glyph metrics; only the
        // icon range has these, so this is the only range painted here.
        combinedText.addPaintObjectListener(
                event -> {
                    StyleRange imageStyle = event.style;
                    Image image = (Image) imageStyle.data;
                    if (!image.isDisposed()) {
                        int x = event.x;
                        // Aligns the image bottom with the text baseline: with a line ascent of 14
                        // and a 16-pixel icon (metrics ascent equals the image height), the image
                        // is drawn 2 pixels above event.y.
                        int y = event.y + event.ascent - imageStyle.metrics.ascent;
                        event.gc.drawImage(image, x, y);
                    }
                });
        // Create a bold font to use for text that is set bold
        FontData fontData = combinedText.getFont().getFontData()[0];
        // The header font is two points larger than the text font and bold.
        headerFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight() + 2, SWT.BOLD));
        addDisposeListener(e -> headerFont.dispose());
    }

    /**
     * Update the view with the model
     */
    public void setModel(Model model) {
    }

    /**
     * Sets the action invoked when a filter hyperlink is clicked
     */
    public void onHyperLinkClicked(Consumer<String> onFilterClicked) {
        // The consumer receives the href of the clicked link; it must be set before a link is
        // clicked, because the click listener calls it directly.
        this.hyperlinkAction = onFilterClicked;
    }

    /**
     * Updates the message itself
     */
    public void updateContent(Pair<String, String> content, boolean useNoIssuesFoundIcon) {
        // Turns br tags into newlines before the text is styled; a-tags are left for
        // setParagraphWithLink to turn into links.
        String sanitizedMessage = content.getRight().replaceAll("<br>", "\n");
        setParagraphWithLink(combinedText, UIUtils.getMessageInfoIcon(), content.getLeft(), sanitizedMessage);

        // Ensure the wrapping is correct
        this.layout();
    }

    /**
     * Ranges are stored as start and length pairs, in the order the text is built, so they come
     * out in ascending order as setStyleRanges expects.
     */
    private void setParagraphWithLink(StyledText styledText, Image image, String header, String body) {
        // If both header and body are empty, the widget text is cleared and the existing style
        // ranges and click listener are left unchanged.
        if (header.isEmpty() && body.isEmpty()) {
            combinedText.setText("");
            return;
        }

        String combinedString = "";

        ArrayList<Integer> ranges = new ArrayList<>();
        ArrayList<StyleRange> styles = new ArrayList<>();

        if (image != null) {
            StyleRange imageStyle = new StyleRange();
            imageStyle.data = image;
            Rectangle rect = image.getBounds();
            imageStyle.metrics = new GlyphMetrics(rect.height, 0, rect.width);

            // The icon range covers offset 0 with length 1: the first of the two added spaces
            // carries the glyph metrics that reserve the icon's width.
            ranges.add(0);
            ranges.add(1);
            styles.add(imageStyle);

            combinedString += "  ";
        }

        StyleRange headerStyle = new StyleRange();
        headerStyle.fontStyle = SWT.BOLD;
        headerStyle.font = headerFont;

        // The header starts at offset 2 when there is an icon and at 0 when there is none.
        ranges.add(combinedString.length());
        ranges.add(header.length());
        styles.add(headerStyle);

        combinedString += header + System.lineSeparator() + System.lineSeparator() + body;

        // Group 1 captures the href and group 2 captures the link text; the closing tag is matched
        // as any tag.
        Pattern pattern = Pattern.compile("<a href=\"([^\"]*)\">([^<]*)<[^>]*>");
        // The matcher is recreated after each replacement because the string has changed. Each
        // match start is already a final offset, since earlier links before it were already
        // shortened. Example with a one-character separator, header "Hi" and an icon: "  Hi" plus
        // two newlines plus "See " puts the link at 10, and "docs" adds the range (10, 4).
        for (Matcher matcher = pattern.matcher(combinedString); matcher.find(); matcher = pattern.matcher(combinedString)) {
            String linkText = matcher.group(2);
            StyleRange linkStyle = new StyleRange();
            linkStyle.underline = true;
            linkStyle.underlineStyle = SWT.UNDERLINE_LINK;
            linkStyle.data = matcher.group(1); // href

            ranges.add(matcher.start());
            ranges.add(linkText.length());
            styles.add(linkStyle);
            // Replace <a href="...">...</a> with linkText
            combinedString = matcher.replaceFirst(linkText);
        }

        styledText.setText(combinedString);
        // The parallel start and length list and the style list are passed together; the i-th pair
        // belongs to the i-th style.
        styledText.setStyleRanges(ranges.stream().mapToInt(i -> i).toArray(), styles.toArray(new StyleRange[0]));

        // Only one click listener at a time, so a link fires its action once
        if (linkClickListener != null) {
            styledText.removeListener(SWT.MouseUp, linkClickListener);
        }
        linkClickListener = event -> {
            try {
                // Converts the click point to a text offset; a point outside the text can make
                // this throw IllegalArgumentException, which the catch below swallows so the click
                // is ignored.
                int offset = styledText.getOffsetAtLocation(new Point(event.x, event.y));
                if (offset != -1) {
                    StyleRange styleAtPoint = styledText.getStyleRangeAtOffset(offset);
                    // A click counts as a link click only on a range underlined with the link
                    // style; header and icon clicks do nothing.
                    if (styleAtPoint != null
                            && styleAtPoint.underline
                            && styleAtPoint.underlineStyle == SWT.UNDERLINE_LINK) {
                        hyperlinkAction.accept((String) styleAtPoint.data);
                    }
                }
            } catch (IllegalArgumentException ignore) {
            }
        };
        styledText.addListener(SWT.MouseUp, linkClickListener);
    }

    /**
     * Test accessor
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        public StyledText getCombinedText() {
            return combinedText;
        }

        public String getCombinedTextString() {
            return combinedText.getText();
        }

        public String getHeaderText() {
            try {
                StyleRange headerStyle = getHeaderStyle();
                int headerStart = headerStyle.start;
                int headerEnd = headerStart + headerStyle.length;
                // Reads exactly the header's styled span; trim removes any surrounding whitespace.
                return combinedText.getText(headerStart, headerEnd).trim();
            } catch (Exception e) {
                return "";
            }
        }

        public String getBodyText() {
            try {
                StyleRange headerStyle = getHeaderStyle();
                // The body is everything after the header span; trim drops the blank lines between
                // them.
                int bodyStart = headerStyle.start + headerStyle.length;
                return combinedText.getText().substring(bodyStart).trim();
            } catch (Exception e) {
                return "";
            }
        }

        public void invokeLinkAction(String link) {
            hyperlinkAction.accept(link);
        }

        public void clickLink(String href) {
            StyleRange linkStyle = null;
            for (StyleRange style : combinedText.getStyleRanges()) {
                Object data = style.data;
                // Finds the first range whose data is the given href; the icon range holds an
                // Image, so it never matches.
                if (data instanceof String dataString && dataString.equals(href)) {
                    linkStyle = style;
                    break;
                }
            }
            if (linkStyle != null) {
                // Fires a synthetic MouseUp at the link's first character, so the real click
                // listener runs the action.
                Point point = combinedText.getLocationAtOffset(linkStyle.start);
                Event event = new Event();
                event.x = point.x;
                event.y = point.y;
                combinedText.notifyListeners(SWT.MouseUp, event);
            }
        }

        public void clickOnNotLink(String href) {
            StyleRange headerStyle = getHeaderStyle();
            // Clicks the header's first character, which has no link style, so the listener does
            // not call the action.
            Point point = combinedText.getLocationAtOffset(headerStyle.start);
            Event event = new Event();
            event.x = point.x;
            event.y = point.y;
            combinedText.notifyListeners(SWT.MouseUp, event);
        }

        public void setCustomParagraph(Image image, String header, String body) {
            setParagraphWithLink(combinedText, image, header, body);
        }

        private StyleRange getHeaderStyle() {
            StyleRange[] ranges = combinedText.getStyleRanges();
            // When an icon is present it occupies the first range, so the header is the second
            // one.
            StyleRange headerStyle = ranges[0];
            if (headerStyle.data instanceof Image) {
                headerStyle = ranges[1];
            }
            return headerStyle;
        }
    }
}
