package com.solnotix.core.models.view;

import org.jetbrains.annotations.NotNull;

/**
 * Content shown inside a popover: it can be closed, and its close control can be hidden.
 */
public interface PopoverContentView {
    /**
     * The action that runs when this content is closed.
     */
    void setOnCloseAction(@NotNull Runnable onCloseAction);

    void setCloseButtonVisible(boolean isVisible);
}
