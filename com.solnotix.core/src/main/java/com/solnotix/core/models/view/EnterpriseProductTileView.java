package com.solnotix.core.models.view;

import com.solnotix.core.models.entitlement.Authentication;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tile of a server-backed product: entitled or not, and which server it is signed in to.
 */
public interface EnterpriseProductTileView extends ProductTileView {
    /** Runs when the user asks to enable the product. */
    void setEnableButtonAction(@NotNull Runnable callback);

    /** Runs when the user asks to edit the server connection. */
    void setOnPencilIconClicked(@NotNull Runnable callback);

    /**
     * Only the entitlement changed; server details stay as last shown.
     */
    void onEntitlementChanged(boolean hasEntitlement);

    /**
     * The authentication may be null; the entitlement comes along so the tile can redraw both in
     * one call.
     */
    void onServerInformationChanged(boolean entitled, @Nullable Authentication authentication);
}
