package com.solnotix.core.models.view;

/**
 * A view that can show a full-page popover over its content.
 *
 * @param <TModel> the view's model type
 */
public interface PopoverDisplayingView<TModel extends Model> {
    /** Shows the popover container over the content. */
    void showPopover();

    /** Hides the popover and shows the content again. */
    void hidePopover();
}
