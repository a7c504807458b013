/*
 * Pairs each server-backed tile with the Messages key of its analysis label. The description comes
 * from the tile constant itself, labels are resolved through Messages on every call, and both
 * products share one enable text.
 */
package com.solnotix.core.models.products.strategies;

import com.solnotix.core.models.view.ProductTileEnum;
import com.solnotix.core.utils.Messages;

import org.jetbrains.annotations.NotNull;

/**
 * Tile texts of the two server-backed products: code analysis for {@link ProductTileEnum#COVERITY}
 * and open-source analysis for {@link ProductTileEnum#BLACKDUCK}.
 */
public enum EnterpriseProductStrategy implements ProductStrategy {
    /**
     * The second argument is a Messages key, not display text; getAnalysisLabelText resolves it.
     */
    COVERITY(ProductTileEnum.COVERITY, "ProductTileCodeAnalysis"),
    BLACKDUCK(ProductTileEnum.BLACKDUCK, "ProductTileOpenSourceAnalysis");

    private final ProductTileEnum productTileEnum;
    private final String analysisLabelKey;

    EnterpriseProductStrategy(@NotNull ProductTileEnum productTileEnum, @NotNull String analysisLabelKey) {
        this.productTileEnum = productTileEnum;
        this.analysisLabelKey = analysisLabelKey;
    }

    @NotNull
    @Override
    public ProductTileEnum getProductTileEnum() {
        return productTileEnum;
    }

    @NotNull
    @Override
    public String getProductDescriptionText() {
        return productTileEnum.getDescription();
    }

    @NotNull
    @Override
    public String getAnalysisLabelText() {
        return Messages.getMessage(analysisLabelKey);
    }

    @NotNull
    @Override
    public String getEnableProductText() {
        // Same key for both constants; only the analysis label varies per product.
        return Messages.getMessage("ProductTileEnableProduct");
    }
}
