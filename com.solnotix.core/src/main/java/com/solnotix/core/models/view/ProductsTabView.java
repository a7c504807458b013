package com.solnotix.core.models.view;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The products tab of the status view: a row of product tiles, a loading spinner and an alert
 * shown when no product is ready to scan.
 */
public interface ProductsTabView extends PopoverDisplayingView<ProductsTabModel> {
    /**
     * The model carries no data, so the tiles supply the content.
     */
    void setModel(ProductsTabModel model);

    /** Gives every tile the same width and the height of the tallest one. */
    void layoutProductTiles(@NotNull ArrayList<ProductTileView> tileViews);

    /** Replaces the spinner with the tiles; the alert shows when no product is ready to scan. */
    void displayProductsPanel(boolean anyProductReadyToScan);

    /**
     * Shown in place of the tiles until displayProductsPanel runs.
     */
    void displaySpinner();
}
