/*
 * Turns up to five optional strings into the line list of a details-pane block. The Builder stores
 * whatever the setters give it. build then emits, in a fixed order (first detected, last detected,
 * id, external id, detected by), a bold label line followed by a value line for each non-empty
 * value. The order does not depend on the order the setters were called in. The detected-by value
 * becomes a link line, and the result is an immutable list.
 */
package com.solnotix.core.models.issues;

import com.solnotix.core.utils.Messages;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lines of the "detected / id / detected by" block of an issue's details pane. Each value comes
 * under a bold label line; the detecting tool is a link (to its installed version).
 */
public final class IssueDetailsInfo {
    /**
     * Identifier of the detected-by link.
     */
    public static final String DETECTED_BY_LINK_ID = "detectedBy";

    /**
     * Returned as is by getLineDataList: any attempt to modify it throws.
     */
    private final ImmutableList<LineData> lineDataList;

    private IssueDetailsInfo(@NotNull ImmutableList<LineData> lineDataList) {
        this.lineDataList = lineDataList;
    }

    @NotNull
    public List<LineData> getLineDataList() {
        return lineDataList;
    }

    /**
     * One line: plain or bold text, or a text followed by a link.
     */
    public static final class LineData {
        private final String content;
        private final boolean bold;
        private final String link;
        private final String linkIdentifier;

        /**
         * Private, so lines are only created by the Builder.
         */
        private LineData(@NotNull String content, boolean bold, @Nullable String link, @Nullable String linkIdentifier) {
            this.content = content;
            this.bold = bold;
            this.link = link;
            this.linkIdentifier = linkIdentifier;
        }

        @NotNull
        public String getContent() {
            return content;
        }

        public boolean isBold() {
            return bold;
        }

        /**
         * The link field is null on label and plain value lines. Only the detected-by line gets
         * one.
         */
        public boolean isLink() {
            return link != null;
        }

        /**
         * Text of the link, or null for a line without one.
         */
        @Nullable
        public String getLink() {
            return link;
        }

        @Nullable
        public String getLinkIdentifier() {
            return linkIdentifier;
        }
    }

    /**
     * Collects the values; lines are only made for the values that were set.
     */
    public static final class Builder {
        /**
         * Null means unset. Setting null or an empty string later drops a value set before.
         */
        private String firstDetected;
        private String lastDetected;
        private String id;
        private String externalId;
        private String detectedBy;

        private Builder() {
        }

        @NotNull
        public static Builder newInstance() {
            return new Builder();
        }

        @NotNull
        public Builder setFirstDetected(@Nullable String firstDetected) {
            this.firstDetected = firstDetected;
            return this;
        }

        @NotNull
        public Builder setLastDetected(@Nullable String lastDetected) {
            this.lastDetected = lastDetected;
            return this;
        }

        @NotNull
        public Builder setId(@Nullable String id) {
            this.id = id;
            return this;
        }

        @NotNull
        public Builder setExternalId(@Nullable String externalId) {
            this.externalId = externalId;
            return this;
        }

        @NotNull
        public Builder setDetectedBy(@Nullable String detectedBy) {
            this.detectedBy = detectedBy;
            return this;
        }

        @NotNull
        public IssueDetailsInfo build() {
            // Example: with only id "42" and detectedBy "Tool" set, this yields four lines: the
            // bold id label, "42", the bold detected-by label, then an empty-content line whose
            // link is "Tool" with identifier DETECTED_BY_LINK_ID. build can be called repeatedly,
            // and each call gives a new object from the current values.
            ImmutableList.Builder<LineData> lines = ImmutableList.builder();
            addLabelled(lines, "IssueDetailsInfoFirstDetected", firstDetected);
            addLabelled(lines, "IssueDetailsInfoLastDetected", lastDetected);
            addLabelled(lines, "IssueDetailsInfoId", id);
            addLabelled(lines, "IssueDetailsInfoExternalId", externalId);
            // Handled apart from addLabelled because the value goes into the link field with empty
            // content rather than into the content.
            if (detectedBy != null && !detectedBy.isEmpty()) {
                lines.add(new LineData(Messages.getMessage("IssueDetailsInfoDetectedBy"), true, null, null));
                lines.add(new LineData("", false, detectedBy, DETECTED_BY_LINK_ID));
            }
            return new IssueDetailsInfo(lines.build());
        }

        /**
         * labelKey is a Messages key resolved at build time. A null or empty value adds neither
         * the label nor the value.
         */
        private static void addLabelled(ImmutableList.Builder<LineData> lines, String labelKey, String value) {
            if (value != null && !value.isEmpty()) {
                lines.add(new LineData(Messages.getMessage(labelKey), true, null, null));
                lines.add(new LineData(value, false, null, null));
            }
        }
    }
}
