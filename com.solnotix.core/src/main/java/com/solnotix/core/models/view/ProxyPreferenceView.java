package com.solnotix.core.models.view;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View contract of the proxy preference page, driven by
 * {@link com.solnotix.core.scan.view.ProxyPreferencesViewPresenter}.
 */
public interface ProxyPreferenceView {
    /**
     * Holds the settings the page is filled from.
     */
    void setModel(ProxyModel model);

    /** Sets what runs whenever the user changes a field or the mode. */
    void setOnChanged(@NotNull Runnable onChanged);

    /** Fills the page; the password field is left empty (a stored password is kept unless retyped). */
    void showSettings(@NotNull ProxyModel.Mode mode, @NotNull String httpUrl, @NotNull String httpsUrl,
                      @NotNull String userName, @NotNull String noProxyFor);

    /**
     * Read back from the page, which can differ from the model until the settings are applied.
     */
    @NotNull
    ProxyModel.Mode getMode();

    /**
     * Never null, so an empty field gives an empty string.
     */
    @NotNull
    String getHttpUrl();

    @NotNull
    String getHttpsUrl();

    /**
     * The page may hold a user name with no password typed, because the password field starts
     * empty.
     */
    @NotNull
    String getUserName();

    /** The password typed in (empty when none); the caller wipes the array after use. */
    @NotNull
    char[] getPassword();

    /** Hosts reached directly, separated by commas. */
    @NotNull
    String getNoProxyFor();

    /** Shows an error under the fields, or clears it with null. */
    void showError(@Nullable String message);
}
