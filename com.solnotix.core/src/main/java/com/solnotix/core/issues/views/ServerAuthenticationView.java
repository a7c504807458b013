package com.solnotix.core.issues.views;

import com.solnotix.core.issues.models.ServerAuthenticationModel;
import com.solnotix.core.issues.presenters.ServerAuthenticationPresenterImpl;

import java.util.function.Consumer;

/**
 * View contract of a server tab with URL and access token (the Polaris tab), driven by
 * {@link ServerAuthenticationPresenterImpl}.
 */
public interface ServerAuthenticationView {
    void setModel(ServerAuthenticationModel model);

    /**
     * Builds the tab once, with its callbacks (default-URL checkbox toggled, URL or token edited,
     * test connection, open server) and texts.
     */
    void setupView(Consumer<Boolean> urlSettingChangedAction,
                   Runnable urlOrTokenChangedAction,
                   Runnable testConnectionAction,
                   Runnable openServerAction,
                   String urlLabelText,
                   String defaultUrlCheckBoxText,
                   String configureSourcesDescription,
                   String tokenGenerationInstructionsText,
                   String configureSourcesLinkText,
                   String urlInstructionsText);

    /**
     * Sets the URL field text. getUrl returns what the field holds now, which the user may have
     * edited.
     */
    void setUrl(String url);

    String getUrl();

    void enableUrlTextField(boolean enable);

    /**
     * Sets the default-URL checkbox; getUseDefaultUrlSetting reads its current state.
     */
    void checkDefaultUrlCheckbox(boolean check);

    boolean getUseDefaultUrlSetting();

    /** Shows that a token is stored (the field stays empty); the token itself is never shown. */
    void setTokenIsStored(boolean stored);

    /** The token typed in; the caller wipes the array after use. */
    char[] getToken();

    /**
     * Empties the token field. Whether a token is stored is shown separately, through
     * setTokenIsStored.
     */
    void clearToken();

    /**
     * Shows the outcome of the connection test together with its message.
     */
    void updateConnectionStatus(ServerAuthenticationPresenterImpl.TestConnectionStatus status, String message);

    /** Shows or hides the warning that the sources must be configured again. */
    void updateConfigureSourceWarning(boolean isModified);

    /** Shows how the controller connects (proxy); may be called from any thread. */
    void setProxyStatus(String proxyStatus);
}
