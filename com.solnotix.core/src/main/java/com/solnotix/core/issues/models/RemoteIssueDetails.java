package com.solnotix.core.issues.models;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.google.common.collect.ImmutableList;
import com.solnotix.core.models.issues.CodeEvent;

/**
 * Details of an issue fetched from a server, as the details panes of the team and local views show
 * them: labelled values, collapsible groups of values, the code events and, for open-source
 * components, an upgrade recommendation.
 */
public final class RemoteIssueDetails {
    /**
     * Instances never change. Every list is copied into an ImmutableList on construction, and the
     * nested types are immutable too.
     */
    private final String title;
    private final String url;
    private final ImmutableList<StringDetail> stringDetails;
    private final ImmutableList<DataGroup> dataGroups;
    private final ImmutableList<CodeEvent> events;
    private final CodeEvent mainEvent;
    private final UpgradeRecommendation upgradeRecommendation;

    public RemoteIssueDetails(@NotNull String title, @Nullable String url, @NotNull List<StringDetail> stringDetails,
                              @NotNull List<DataGroup> dataGroups, @NotNull List<CodeEvent> events,
                              @Nullable CodeEvent mainEvent, @Nullable UpgradeRecommendation upgradeRecommendation) {
        this.title = title;
        this.url = url;
        // Copies are taken, so the caller may reuse its lists. A null element in any list makes
        // ImmutableList.copyOf throw.
        this.stringDetails = ImmutableList.copyOf(stringDetails);
        this.dataGroups = ImmutableList.copyOf(dataGroups);
        this.events = ImmutableList.copyOf(events);
        this.mainEvent = mainEvent;
        this.upgradeRecommendation = upgradeRecommendation;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    /** Address of the issue on its server, or null. */
    @Nullable
    public String getUrl() {
        return url;
    }

    @NotNull
    public ImmutableList<StringDetail> getStringDetails() {
        return stringDetails;
    }

    @NotNull
    public ImmutableList<DataGroup> getDataGroups() {
        return dataGroups;
    }

    @NotNull
    public ImmutableList<CodeEvent> getEvents() {
        return events;
    }

    @Nullable
    public CodeEvent getMainEvent() {
        return mainEvent;
    }

    @Nullable
    public UpgradeRecommendation getUpgradeRecommendation() {
        return upgradeRecommendation;
    }

    /**
     * A labelled value, optionally a link.
     */
    public static final class StringDetail {
        /**
         * Immutable, so one instance may appear in several groups or details panes.
         */
        private final String label;
        private final String value;
        private final String url;

        public StringDetail(@NotNull String label, @NotNull String value, @Nullable String url) {
            this.label = label;
            this.value = value;
            this.url = url;
        }

        @NotNull
        public String getLabel() {
            return label;
        }

        @NotNull
        public String getValue() {
            return value;
        }

        /** Link target of the value, or null when the value is plain text. */
        @Nullable
        public String getUrl() {
            return url;
        }
    }

    /**
     * A named group of values and nested groups; collapsible when {@code canCollapse}.
     */
    public static final class DataGroup {
        private final String displayName;
        private final boolean canCollapse;
        private final ImmutableList<StringDetail> details;
        private final ImmutableList<DataGroup> children;

        /**
         * Groups nest through children to any depth. The copies are shallow, which is enough
         * because the nested groups are immutable themselves.
         */
        public DataGroup(@NotNull String displayName, boolean canCollapse, @NotNull List<StringDetail> details,
                         @NotNull List<DataGroup> children) {
            this.displayName = displayName;
            this.canCollapse = canCollapse;
            this.details = ImmutableList.copyOf(details);
            this.children = ImmutableList.copyOf(children);
        }

        @NotNull
        public String getDisplayName() {
            return displayName;
        }

        /**
         * The name follows the field; it is true when the group may be collapsed.
         */
        public boolean isCanCollapse() {
            return canCollapse;
        }

        @NotNull
        public List<StringDetail> getDetails() {
            // The list is immutable although typed as List, so adding or removing elements throws
            // UnsupportedOperationException.
            return details;
        }

        @NotNull
        public List<DataGroup> getChildren() {
            return children;
        }
    }

    /**
     * The version an open-source component should be upgraded to, with the vulnerabilities left
     * in the current and in the recommended version.
     */
    public static final class UpgradeRecommendation {
        private final String currentVersion;
        private final String recommendedVersion;
        private final int currentVulnerabilityCount;
        private final int recommendedVulnerabilityCount;

        /**
         * Both counts are stored as given; no range is enforced on them.
         */
        public UpgradeRecommendation(@NotNull String currentVersion, @Nullable String recommendedVersion,
                                     int currentVulnerabilityCount, int recommendedVulnerabilityCount) {
            this.currentVersion = currentVersion;
            this.recommendedVersion = recommendedVersion;
            this.currentVulnerabilityCount = currentVulnerabilityCount;
            this.recommendedVulnerabilityCount = recommendedVulnerabilityCount;
        }

        @NotNull
        public String getCurrentVersion() {
            return currentVersion;
        }

        /** The recommended version, or null when no version is free of the vulnerabilities. */
        @Nullable
        public String getRecommendedVersion() {
            return recommendedVersion;
        }

        public int getCurrentVulnerabilityCount() {
            return currentVulnerabilityCount;
        }

        public int getRecommendedVulnerabilityCount() {
            return recommendedVulnerabilityCount;
        }
    }
}
