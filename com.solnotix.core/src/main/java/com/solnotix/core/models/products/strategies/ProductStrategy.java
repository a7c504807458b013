package com.solnotix.core.models.products.strategies;

import com.solnotix.core.models.view.ProductTileEnum;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of a server-backed product's tile.
 */
public interface ProductStrategy {
    /**
     * The tile this strategy supplies texts for.
     */
    @NotNull
    ProductTileEnum getProductTileEnum();

    @NotNull
    String getProductDescriptionText();

    /** Kind of analysis the product runs, shown before the word for its engines. */
    @NotNull
    String getAnalysisLabelText();

    @NotNull
    String getEnableProductText();
}
