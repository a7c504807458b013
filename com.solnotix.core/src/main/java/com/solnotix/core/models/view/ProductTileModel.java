/*
 * Holds the fixed state of one product tile: the product shown, whether it is offered, and its
 * standard-edition licence when known. All three fields are final and set once in the constructor,
 * so a changed state needs a new model.
 */
package com.solnotix.core.models.view;

import com.solnotix.core.models.license.StandardEditionLicense;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * State of one product tile: which product, whether it is offered, and its licence if any.
 */
public class ProductTileModel implements Model {
    private final ProductTileEnum productTileEnum;
    private final boolean available;
    /**
     * Null when no licence is known; being available does not require a licence here.
     */
    private final StandardEditionLicense license;

    public ProductTileModel(@NotNull ProductTileEnum productTileEnum, boolean available, @Nullable StandardEditionLicense license) {
        this.productTileEnum = productTileEnum;
        this.available = available;
        this.license = license;
    }

    @NotNull
    public ProductTileEnum getProductTileEnum() {
        return productTileEnum;
    }

    public boolean isAvailable() {
        return available;
    }

    @Nullable
    public StandardEditionLicense getLicense() {
        return license;
    }
}
