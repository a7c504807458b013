package com.solnotix.core.models;

/**
 * Background colour the local view gives its issue table: the normal one, or a dimmed one while
 * the shown results are out of date.
 */
public enum IssueListBackgroundColor {
    /**
     * The normal background, used while the shown results are current.
     */
    DEFAULT,
    STALE
}
