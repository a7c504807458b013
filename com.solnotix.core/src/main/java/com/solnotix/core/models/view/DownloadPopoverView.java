package com.solnotix.core.models.view;

import com.solnotix.core.models.messages.NotificationMessage;

import org.jetbrains.annotations.NotNull;

/**
 * Popover shown while scan tools are being downloaded.
 */
public interface DownloadPopoverView extends PopoverContentView {
    /**
     * Takes any Model; what is shown comes through updateContent.
     */
    void setModel(Model model);

    /** Shows the first additional content of the notification as title and text. */
    void updateContent(@NotNull NotificationMessage notificationMessage);
}
