package com.solnotix.core.models.entitlement;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Authentication state of one product: the server it is set up with and whether the last
 * sign-in to it succeeded.
 */
public final class Authentication {
    private final String serverURL;
    private final boolean successful;

    /**
     * @param serverURL  the server set up for the product, or null when there is none
     * @param successful whether the last sign-in succeeded
     */
    public Authentication(@Nullable String serverURL, boolean successful) {
        this.serverURL = serverURL;
        this.successful = successful;
    }

    /**
     * Null, "" and whitespace-only URLs all count as no server.
     */
    public boolean hasServer() {
        return StringUtils.isNotBlank(serverURL);
    }

    @Nullable
    public String getServerURL() {
        return serverURL;
    }

    /**
     * This is independent of hasServer, so a failed sign-in can still have a server set.
     */
    public boolean isSuccessful() {
        return successful;
    }
}
