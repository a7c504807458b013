package com.solnotix.core.scan.view;

import com.solnotix.core.models.view.WorkingDirectoryPopoverView;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;

import org.jetbrains.annotations.NotNull;

/**
 * Explains the working directory in use and why; confirming runs the given action.
 */
public class WorkingDirectoryPopoverPresenter extends ProviderBase {
    private final WorkingDirectoryPopoverView view;

    public WorkingDirectoryPopoverPresenter(@NotNull ServiceProvider serviceProvider, @NotNull WorkingDirectoryPopoverView view,
                                            @NotNull String path, @NotNull String reason, @NotNull Runnable confirmAction) {
        super(serviceProvider);
        this.view = view;
        view.setPath(path);
        view.setReason(reason);
        view.setOnConfirmAction(confirmAction);
        // Closing runs the confirm action too, so dismissing the popover counts as confirming.
        view.setOnCloseAction(confirmAction);
    }

    public void setCloseButtonVisible(boolean visible) {
        view.setCloseButtonVisible(visible);
    }
}
