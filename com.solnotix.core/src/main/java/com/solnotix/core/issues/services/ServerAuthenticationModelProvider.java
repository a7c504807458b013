package com.solnotix.core.issues.services;

import com.solnotix.controller.ServerType;
import com.solnotix.core.issues.models.ServerAuthenticationModel;
import com.solnotix.core.utils.Messages;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the models of the server tabs of the Authentication preference page.
 */
public final class ServerAuthenticationModelProvider {
    /**
     * Static factory only.
     */
    private ServerAuthenticationModelProvider() {
    }

    /** A fresh model of the Polaris tab, with Polaris's default address. */
    @NotNull
    public static ServerAuthenticationModel getPolarisModel() {
        // A new model on each call, so changes to one model never reach another.
        return new ServerAuthenticationModel(ServerType.Polaris, Messages.getMessage("ServerAuthenticationPolarisDefaultUrl"));
    }
}
