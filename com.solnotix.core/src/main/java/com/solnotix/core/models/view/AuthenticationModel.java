package com.solnotix.core.models.view;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.ServerType;

import org.jetbrains.annotations.NotNull;

/**
 * Model of a server sign-in tab (Coverity or Black Duck) of the Authentication preference page.
 */
public class AuthenticationModel implements Model {
    /**
     * Fixed for the model's lifetime; it decides the server type and whether a user name is asked
     * for.
     */
    private final LicensedToolsConfig.Type toolType;
    private String serverUrl = "";
    private String userName = "";

    public AuthenticationModel(@NotNull LicensedToolsConfig.Type toolType) {
        this.toolType = toolType;
    }

    @NotNull
    public LicensedToolsConfig.Type getToolType() {
        return toolType;
    }

    /** The server the tool signs in to: Coverity Connect for Coverity, Black Duck Hub otherwise. */
    @NotNull
    public ServerType getServerType() {
        // Every type other than Coverity maps to Black Duck Hub, so any further tool type falls
        // there too.
        return toolType == LicensedToolsConfig.Type.Coverity ? ServerType.CoverityConnect : ServerType.BlackDuckHub;
    }

    /** Coverity signs in with a user name and password, Black Duck with an access token only. */
    public boolean needsUserName() {
        return toolType == LicensedToolsConfig.Type.Coverity;
    }

    /** The server URL as last saved. */
    @NotNull
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Call only with the saved value; the getters describe the last save, not what is typed.
     */
    public void setServerUrl(@NotNull String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** The user name as last saved. */
    @NotNull
    public String getUserName() {
        return userName;
    }

    public void setUserName(@NotNull String userName) {
        this.userName = userName;
    }
}
