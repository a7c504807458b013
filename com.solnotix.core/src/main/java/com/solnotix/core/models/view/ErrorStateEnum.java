package com.solnotix.core.models.view;

/**
 * Error states a view can show instead of its content.
 */
public enum ErrorStateEnum {
    /** No project is open in the workspace, so there is nothing to analyse. */
    NoProjectOpen,
    /** A change takes effect only after the IDE restarts. */
    RestartRequired
}
