package com.solnotix.core.models.view;

/**
 * What the side panel next to an issue table shows.
 */
public enum SidePanelContentTypeEnum {
    /** The details of the selected issue. */
    DETAIL_VIEW,
    /** An error message instead of details. */
    ERROR_VIEW
}
