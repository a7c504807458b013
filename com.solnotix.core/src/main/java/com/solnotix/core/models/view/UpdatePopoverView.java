package com.solnotix.core.models.view;

import org.jetbrains.annotations.NotNull;

/**
 * Popover offering an update of a scan tool.
 */
public interface UpdatePopoverView extends PopoverContentView {
    /**
     * Accepts any Model. The text comes from setTitle and setDetails.
     */
    void setModel(Model model);

    /**
     * Runs when the user starts the update.
     */
    void setUpdateAction(@NotNull Runnable updateToolAction);

    void setTitle(@NotNull String title);

    void setDetails(@NotNull String details);
}
