package com.solnotix.core.models.view;

import org.jetbrains.annotations.NotNull;

/**
 * A product tile of the products tab, with a main and a secondary tool row.
 */
public interface ProductTileView {
    void setModel(ProductTileModel model);

    /**
     * The main row shows the tool from ProductTileEnum.getToolType.
     */
    @NotNull
    ToolDetailsView getMainToolDetails();

    @NotNull
    ToolDetailsView getSecondaryToolDetails();

    /**
     * For tiles that need only one tool row.
     */
    void hideSecondaryToolDetails();

    void setProductInfoToolTip(@NotNull String message);
}
