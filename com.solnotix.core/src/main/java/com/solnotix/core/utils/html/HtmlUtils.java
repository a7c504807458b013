/*
 * Turns an HTML fragment into plain text through a fixed order of regex passes: script and style
 * blocks go with their content, block ends become line breaks, list items become "- " bullets, the
 * remaining tags are dropped, then entities are decoded and runs of blank lines collapsed.
 */
package com.solnotix.core.utils.html;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns HTML fragments into plain text.
 */
public final class HtmlUtils {
    private static final Pattern LINE_BREAK_TAGS = Pattern.compile("(?i)<\\s*(br|/p|/div|/li|/h[1-6]|/tr)\\s*/?\\s*>");
    private static final Pattern LIST_ITEM = Pattern.compile("(?i)<\\s*li[^>]*>");
    private static final Pattern INVISIBLE = Pattern.compile("(?is)<\\s*(script|style)[^>]*>.*?<\\s*/\\s*\\1\\s*>");
    private static final Pattern TAG = Pattern.compile("(?s)<[^>]*>");
    private static final Pattern NUMERIC_ENTITY = Pattern.compile("&#(x?)([0-9a-fA-F]+);");
    private static final Pattern BLANK_LINES = Pattern.compile("\\n[ \\t]*\\n([ \\t]*\\n)+");

    private HtmlUtils() {
    }

    /**
     * Removes tags (keeping line breaks where block elements end), decodes the common entities and trims the
     * result. Null gives an empty text.
     */
    @NotNull
    public static String stripHtml(@Nullable String html) {
        if (html == null) {
            return "";
        }
        // Runs before the tag pass, which would remove only the tags and keep script or style
        // content as visible text.
        String text = INVISIBLE.matcher(html).replaceAll("");
        text = LINE_BREAK_TAGS.matcher(text).replaceAll("\n");
        text = LIST_ITEM.matcher(text).replaceAll("- ");
        text = TAG.matcher(text).replaceAll("");
        // Group 1 picks the radix, so "&#65;" and "&#x41;" both give "A"; a number that cannot be
        // parsed or is not a code point leaves the entity as written.
        text = NUMERIC_ENTITY.matcher(text).replaceAll(match -> {
            try {
                int codePoint = Integer.parseInt(match.group(2), match.group(1).isEmpty() ? 10 : 16);
                return java.util.regex.Matcher.quoteReplacement(new String(Character.toChars(codePoint)));
            } catch (IllegalArgumentException e) {
                return java.util.regex.Matcher.quoteReplacement(match.group());
            }
        });
        // &amp; is decoded last so that "&amp;lt;" ends as "&lt;" and not "<".
        text = text.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&apos;", "'")
                .replace("&#39;", "'")
                .replace("&amp;", "&");
        text = BLANK_LINES.matcher(text).replaceAll("\n\n");
        return text.strip();
    }
}
