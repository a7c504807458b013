/*
 * Checks, on a fresh shell for each test, that the StyledText content builder writes text, bold
 * and italic styles, an inline image and clickable links, and that TextUtils measures text and
 * right-truncates it against a GC.
 */
package com.solnotix.eclipse.ui.util;

import static com.solnotix.eclipse.ui.util.StyledTextUtil.StyledTextContentBuilder.newBuilder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rich-text builder and the text measuring helpers.
 */
class StyledTextUtilTest {
    private Shell shell;

    @BeforeEach
    void createShell() {
        // Each test gets its own shell, disposed afterwards, so widgets do not carry over between
        // tests.
        shell = new Shell(PlatformUI.getWorkbench().getDisplay());
    }

    @AfterEach
    void disposeShell() {
        shell.dispose();
    }

    @Test
    void builderWritesTextStylesImagesAndLinks() {
        StyledText text = new StyledText(shell, SWT.NONE);
        text.setSize(400, 60);
        List<String> clicked = new ArrayList<>();
        newBuilder().addUnstyledText("Run ").addBoldText("now").addUnstyledText(" or ")
                .addLink("read", "docs", clicked::add).addItalicText(" later").addImage("info", ImageKey.INFO_ICON)
                .apply(text);

        // The pieces add up as follows: "Run " is 4 characters, "now" ends at 7, " or " at 11,
        // "read" at 15 and " later" at 21. The image then adds a single U+FFFC character at offset
        // 21, and its key text does not appear.
        assertEquals("Run now or read later\uFFFC", text.getText());
        // Offset 0 is in unstyled text, 4 is the first bold character, 11 the first link character
        // and 16 lies inside " later".
        assertNull(text.getStyleRangeAtOffset(0));
        assertEquals(SWT.BOLD, text.getStyleRangeAtOffset(4).fontStyle);
        StyleRange link = text.getStyleRangeAtOffset(11);
        assertTrue(link.underline);
        assertEquals(SWT.UNDERLINE_LINK, link.underlineStyle);
        assertEquals(SWT.ITALIC, text.getStyleRangeAtOffset(16).fontStyle);
        // The image's range carries GlyphMetrics, which reserve room in the line for the drawn
        // image.
        assertNotNull(text.getStyleRangeAtOffset(21).metrics);

        StyledTextUtil.TestAccessor.clickLink(text, "docs");
        assertEquals(List.of("docs"), clicked);

        // New content replaces the links of the old one; a click on a link runs it.
        newBuilder().addLink("go", "go", clicked::add).apply(text);
        // After the content is replaced, the old "docs" id no longer fires, and clicked stays at
        // one entry until the mouse-up.
        StyledTextUtil.TestAccessor.clickLink(text, "docs");
        Point location = text.getLocationAtOffset(0);
        Event mouseUp = new Event();
        // Adding 1 puts the point inside the first glyph of the "go" link rather than on its edge.
        mouseUp.x = location.x + 1;
        mouseUp.y = location.y + 1;
        mouseUp.button = 1;
        // A real MouseUp with button 1 over the link has to reach the "go" action just as
        // clickLink does.
        text.notifyListeners(SWT.MouseUp, mouseUp);
        assertEquals(List.of("docs", "go"), clicked);
    }

    @Test
    void truncationKeepsFittingTextAndCutsTheRestWithAnEllipsis() {
        Label label = new Label(shell, SWT.NONE);
        GC gc = new GC(label);
        try {
            String text = "A fairly long message for the last scan";
            int width = gc.textExtent(text).x;
            assertEquals(width, TextUtils.getStringWidth(text, label));
            // assertSame shows that text which already fits is returned as the same instance, not
            // a copy.
            assertSame(text, TextUtils.rightTruncateString(text, gc, width));

            // Half the width forces a cut; the result must end with the ellipsis, keep a leading
            // part of the original, and fit within half the width with the ellipsis included.
            String cut = TextUtils.rightTruncateString(text, gc, width / 2);
            assertTrue(cut.endsWith(TextUtils.getEllipsis()));
            assertTrue(text.startsWith(cut.substring(0, cut.length() - TextUtils.getEllipsis().length())));
            assertTrue(gc.textExtent(cut).x <= width / 2);
            // A negative width still gives the ellipsis alone, rather than an empty string or an
            // exception.
            assertEquals(TextUtils.getEllipsis(), TextUtils.rightTruncateString(text, gc, -5));
        } finally {
            gc.dispose();
        }
    }
}
