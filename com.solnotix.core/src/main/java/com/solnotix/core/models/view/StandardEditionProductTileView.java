package com.solnotix.core.models.view;

import org.jetbrains.annotations.NotNull;

/**
 * Tile of the standard edition, whose state follows its licence.
 */
public interface StandardEditionProductTileView extends ProductTileView {
    /** Shows the tile as not offered (a null licence or an unavailable edition). */
    void onTileNotAvailable();

    /**
     * Each setter below binds one link or control on the tile to its action.
     */
    void setOnRefreshLicenseLinkClicked(@NotNull Runnable callback);

    void setOnContactSalesLinkClicked(@NotNull Runnable callback);

    void setOnIntroductionLinkClicked(@NotNull Runnable callback);

    void setOnAddLicenseLinkClicked(@NotNull Runnable callback);

    void setCodeAnalysisLabelText(@NotNull String text);

    void setOpenSourceAnalysisLabelText(@NotNull String text);

    void setLaunchTrialAction(@NotNull Runnable callback);

    void setOnOpenEmailVerificationPopOverClicked(@NotNull Runnable callback);

    /**
     * The notification and the popover each get their own open-details action.
     */
    void setOnOpenDetailsClickedNotification(@NotNull Runnable callback);

    void setOnOpenDetailsClickedPopover(@NotNull Runnable callback);

    /** Shows the licence as being refreshed until the next {@link #updateTile}. */
    void updateTileWhileLoading();

    /**
     * Redraws the tile from the model and ends the state set by updateTileWhileLoading.
     */
    void updateTile(@NotNull ProductTileModel productTileModel);

    /** Widget access for tests; the type is the implementation's own accessor. */
    @NotNull
    Object getTestAccessor();
}
