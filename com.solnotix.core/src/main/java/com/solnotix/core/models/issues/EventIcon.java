package com.solnotix.core.models.issues;

/**
 * Icon kinds of issue and event rows and of their editor markers.
 */
public enum EventIcon {
    /**
     * There are selected and unselected variants for both normal and dismissed issues.
     */
    SELECTED_ISSUE_ICON,
    UNSELECTED_ISSUE_ICON,
    EVENT_ICON,
    SELECTED_DISMISSED_ISSUE_ICON,
    UNSELECTED_DISMISSED_ISSUE_ICON,
    DISMISSED_EVENT_ICON,
    PATH_ICON,
    REMEDIATION_ICON
}
