package com.solnotix.core.issues.models;

import com.solnotix.controller.ServerType;
import com.solnotix.core.models.view.Model;

import org.jetbrains.annotations.NotNull;

/**
 * Model of a server tab with URL and access token (the Polaris tab of the Authentication page).
 */
public class ServerAuthenticationModel implements Model {
    private final ServerType serverType;
    private final String defaultUrl;
    /**
     * Empty rather than null until a URL has been saved.
     */
    private String savedUrl = "";
    /**
     * The default URL is used until the user turns it off.
     */
    private boolean useDefaultUrl = true;
    /**
     * False until a sign-in records a stored token.
     */
    private boolean tokenStored;

    public ServerAuthenticationModel(@NotNull ServerType serverType, @NotNull String defaultUrl) {
        this.serverType = serverType;
        this.defaultUrl = defaultUrl;
    }

    @NotNull
    public ServerType getServerType() {
        return serverType;
    }

    /** The address used when the user keeps the default URL. */
    @NotNull
    public String getDefaultUrl() {
        return defaultUrl;
    }

    /** The URL as last saved in the controller (empty when none). */
    @NotNull
    public String getSavedUrl() {
        return savedUrl;
    }

    public void setSavedUrl(@NotNull String savedUrl) {
        this.savedUrl = savedUrl;
    }

    public boolean isUseDefaultUrl() {
        return useDefaultUrl;
    }

    public void setUseDefaultUrl(boolean useDefaultUrl) {
        this.useDefaultUrl = useDefaultUrl;
    }

    /** Whether a sign-in stored an access token for the server. */
    public boolean isTokenStored() {
        return tokenStored;
    }

    public void setTokenStored(boolean tokenStored) {
        this.tokenStored = tokenStored;
    }
}
