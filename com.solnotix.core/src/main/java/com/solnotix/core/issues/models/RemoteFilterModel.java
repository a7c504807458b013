package com.solnotix.core.issues.models;

/**
 * Filters of the team and local views.
 */
public final class RemoteFilterModel {
    private RemoteFilterModel() {
    }

    /**
     * State of a view's filter icon.
     */
    public enum FilterState {
        /** Filtering is not possible (no source or no sign-in). */
        DISABLED,
        /** Filtering is possible and no filter is set. */
        ENABLED,
        /** At least one filter is set. */
        ACTIVE;

        /** The state for a view that can filter and has the given number of active filters. */
        public static FilterState of(boolean canFilter, long activeFilterCount) {
            // When filtering is not possible the state is DISABLED, whatever the count.
            if (!canFilter) {
                return DISABLED;
            }
            // For example, of(true, 0) gives ENABLED and of(true, 2) gives ACTIVE. Zero or
            // negative counts give ENABLED.
            return activeFilterCount > 0 ? ACTIVE : ENABLED;
        }
    }
}
