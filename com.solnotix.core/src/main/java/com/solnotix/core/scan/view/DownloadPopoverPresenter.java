/*
 * Passes notifications to the download popover view, which draws the progress itself. The
 * presenter keeps only the view and gives the close action to it at construction.
 */
package com.solnotix.core.scan.view;

import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.models.view.DownloadPopoverView;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the progress of a scan-tool download taken from a notification.
 */
public class DownloadPopoverPresenter extends ProviderBase {
    private final DownloadPopoverView view;

    public DownloadPopoverPresenter(@NotNull ServiceProvider serviceProvider, @NotNull DownloadPopoverView view, @NotNull Runnable onCloseAction) {
        super(serviceProvider);
        this.view = view;
        view.setOnCloseAction(onCloseAction);
    }

    public void parseNotification(@NotNull NotificationMessage notificationMessage) {
        // The whole message goes to the view unchanged, so whatever the view reads from it is the
        // only parsing done.
        view.updateContent(notificationMessage);
    }
}
