package com.solnotix.core.issues.views;

import java.util.Map;
import java.util.function.Consumer;

import com.solnotix.core.models.view.Model;

/**
 * A control that is either a drop-down of items (plus one inline action entry) or, with button
 * behaviour on, a plain button.
 *
 * @param <T> the model of the control
 */
public interface DropdownOrButtonComponent<T extends Model> {
    /**
     * Sets the model whose state the control shows.
     */
    void setModel(T model);

    /** Builds the control's widgets. */
    void create();

    /** Action of a click while the control behaves as a button. */
    void setButtonAction(Runnable buttonAction);

    /** Action of the inline entry at the end of the drop-down. */
    void setInlineItemAction(Runnable inlineItemAction);

    /** Called with the key of the item the user picks. */
    void setItemSelectedAction(Consumer<String> itemSelectedAction);

    /**
     * Label of the inline entry whose click runs the inline item action.
     */
    void setInlineItemActionText(String text);

    /** Replaces the items: display text by key. */
    void updateItems(Map<String, String> items);

    /** Makes the control behave as a button (true) or a drop-down (false). */
    void setButtonBehaviorEnabled(boolean isButton);

    /** Text shown on the control. */
    void setMainText(String text);

    /**
     * Enables or disables the control, whether it behaves as a button or as a drop-down.
     */
    void setControlEnabled(boolean isEnabled);
}
