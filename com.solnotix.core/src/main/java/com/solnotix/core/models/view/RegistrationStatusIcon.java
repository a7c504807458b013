package com.solnotix.core.models.view;

/**
 * What the registration dialog shows beside its status text.
 */
public enum RegistrationStatusIcon {
    /**
     * None shows the status text alone.
     */
    None,
    /**
     * Spinner shows beside the status text.
     */
    Spinner,
    Success,
    Error
}
