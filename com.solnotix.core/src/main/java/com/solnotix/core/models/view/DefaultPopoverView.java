package com.solnotix.core.models.view;

import org.jetbrains.annotations.NotNull;

/**
 * A plain notification popover: a title and the notification's details.
 */
public interface DefaultPopoverView extends PopoverContentView {
    /**
     * The model carries no data; title and details come through the setters.
     */
    void setModel(DefaultPopoverModel model);

    void setTitle(@NotNull String title);

    void setDetails(@NotNull String details);
}
