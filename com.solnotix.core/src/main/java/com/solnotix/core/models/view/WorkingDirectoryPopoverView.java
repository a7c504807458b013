package com.solnotix.core.models.view;

import org.jetbrains.annotations.NotNull;

/**
 * Popover explaining which working directory the plug-in uses and why, with a button to go on.
 */
public interface WorkingDirectoryPopoverView extends PopoverContentView {
    /**
     * The directory shown. setReason gives the explanation beside it.
     */
    void setPath(@NotNull String path);

    /**
     * Explains why this directory is used.
     */
    void setReason(@NotNull String reason);

    /** Runs when the user confirms. */
    void setOnConfirmAction(@NotNull Runnable action);
}
