package com.solnotix.core.models.view;

/**
 * How the user closed a dialog.
 */
public enum DialogExitStatus {
    /** Confirmed with the dialog's main button. */
    OK,
    /** Cancelled, or closed without confirming. */
    CANCEL
}
