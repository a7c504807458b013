package com.solnotix.core.models.view;

import org.jetbrains.annotations.NotNull;

/**
 * Modal dialog asking the user to confirm dismissing an issue, or restoring a dismissed one.
 */
public interface DismissDialog {
    /**
     * Set title, message and button text before showDialog, which blocks until closed.
     */
    void setTitle(@NotNull String title);

    void setMessage(@NotNull String message);

    void setConfirmButtonText(@NotNull String text);

    /**
     * Opens the dialog on the UI thread and waits until it is closed.
     */
    @NotNull
    DialogExitStatus showDialog();
}
