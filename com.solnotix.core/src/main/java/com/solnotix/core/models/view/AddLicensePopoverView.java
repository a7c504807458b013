package com.solnotix.core.models.view;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Popover to pick a licence file: the selected path is checked, then Continue adds it.
 */
public interface AddLicensePopoverView extends PopoverContentView {
    /**
     * Fills the path field from the model.
     */
    void setModel(AddLicenseModel model);

    /** Receives the path the user picked. */
    void setOnLicenseSelected(@NotNull Consumer<String> callback);

    /** Receives the path when the user confirms it. */
    void setOnContinueClicked(@NotNull Consumer<String> callback);

    /**
     * Both contact actions take no argument; they do not depend on the picked path.
     */
    void setOnContactSupportClicked(@NotNull Runnable callback);

    void setOnContactSalesClicked(@NotNull Runnable callback);

    /** Shows the outcome of the licence check, in the words given. */
    void updateLicenseStatusUI(boolean isValid, @NotNull String message);
}
