package com.solnotix.core.models.view;

import org.jetbrains.annotations.NotNull;

/**
 * View contract of a server sign-in tab (Coverity or Black Duck) of the Authentication page,
 * driven by {@link com.solnotix.core.scan.view.PreferencesViewPresenter}.
 */
public interface AuthenticationPreferenceView {
    /**
     * The model holds the saved values; the field getters below return what is typed now, which
     * may differ until saved.
     */
    void setModel(AuthenticationModel model);

    /**
     * Builds the tab: the server URL field, the user-name field when {@code showUserName}, the
     * secret field under {@code secretLabel} and the sign-in button running {@code onSignIn}.
     */
    void setupView(boolean showUserName, @NotNull String secretLabel, @NotNull Runnable onSignIn);

    void setServerUrl(@NotNull String url);

    @NotNull
    String getServerUrl();

    void setUserName(@NotNull String userName);

    /**
     * Returns what is in the field, which may be empty when needsUserName is false.
     */
    @NotNull
    String getUserName();

    /** The password or token typed in; the caller wipes the array after use. */
    @NotNull
    char[] getSecret();

    /** Shows a sign-in in progress. */
    void showSignInProgress(@NotNull String message);

    /** Shows the outcome of a sign-in or of checking its input. */
    void showSignInResult(boolean success, @NotNull String message);

    /**
     * Runs when the tab's size changes so the host can lay it out again.
     */
    void setOnSizeChanged(Runnable action);
}
