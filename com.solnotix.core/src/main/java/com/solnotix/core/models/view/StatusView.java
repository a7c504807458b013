package com.solnotix.core.models.view;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The overview (status) view: a products tab and a notifications tab, or a warning in their place.
 */
public interface StatusView {
    void setModel(Model model);

    void showProductsTabView();

    void showNotificationsTabView();

    @NotNull
    ProductsTabView getProductsTabView();

    @NotNull
    NotificationsTabView getNotificationsTabView();

    /**
     * Called with the tab the user picks in the navigation panel.
     */
    void setOnNavigationPanelSelectionAction(@NotNull Consumer<StatusViewTabEnum> callback);

    void showWarningMessage();

    void hideWarningMessage();

    /**
     * Picks the warning text for the error state. showWarningMessage makes it visible.
     */
    void updateWarningMessage(@NotNull ErrorStateEnum errorState);
}
