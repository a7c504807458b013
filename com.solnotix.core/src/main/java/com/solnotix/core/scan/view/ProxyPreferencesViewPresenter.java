/*
 * Loads the controller's proxy settings into the model and view, and pushes the user's edits back
 * to the controller. On construction, the view gets the model and a change listener, and a load
 * starts at once. Loading and applying both clear the change flag, so it only reports edits made
 * since the last sync. Applying runs in a fixed order: validate the input, build a ProxyInfo for
 * the chosen mode, wait for the controller to accept it, then update the model.
 */
package com.solnotix.core.scan.view;

import com.google.common.base.Splitter;
import com.google.common.util.concurrent.ListenableFuture;
import com.solnotix.controller.ManualProxy;
import com.solnotix.controller.NoProxy;
import com.solnotix.controller.ProxyInfo;
import com.solnotix.controller.SystemProxy;
import com.solnotix.core.models.view.ProxyModel;
import com.solnotix.core.models.view.ProxyPreferenceView;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import vendor.com.google.protobuf.ByteString;

/**
 * Presenter of the proxy preference page: shows the proxy settings the controller uses and sets
 * the ones the user enters (no proxy, the system's proxies, or manual HTTP/HTTPS proxies).
 */
public class ProxyPreferencesViewPresenter {
    private static final CSLogger logger = Logger.getLogger(ProxyPreferencesViewPresenter.class.getName());
    private static final long CALL_TIMEOUT_SECONDS = 10;

    private final ServiceProvider serviceProvider;
    private final ProxyPreferenceView view;
    private final ProxyModel model;
    /**
     * Set by the view's change callback; cleared after a successful load or apply.
     */
    private boolean configUpdated;

    public ProxyPreferencesViewPresenter(@NotNull ServiceProvider serviceProvider,
                                         @NotNull ProxyPreferenceView view,
                                         @NotNull ProxyModel model) {
        this.serviceProvider = serviceProvider;
        this.view = view;
        this.model = model;
        view.setModel(model);
        view.setOnChanged(() -> configUpdated = true);
        load();
    }

    /** Reads the controller's settings and shows them. */
    @NotNull
    public ListenableFuture<Void> load() {
        // The read settings go to the model's setter. The next callback shows them and clears the
        // flag, so filling the page does not count as a user edit.
        return SettingsCalls.readAndShow(SettingsCalls.getProxy(serviceProvider), model::setProxyInfo, () -> {
            showModel();
            configUpdated = false;
        }, t -> {
            logger.warn("Reading the proxy settings failed", t);
            // The view is updated through the main thread. String.valueOf turns a null exception
            // message into the text "null" rather than throwing.
            Fluent.beginOnMainThread().then(() -> view.showError(String.valueOf(t.getMessage())));
        });
    }

    private void showModel() {
        final ManualProxy manual = model.getProxyInfo().getManualProxy();
        // One user name field serves both proxies. The HTTP credential's name is used unless it is
        // empty, in which case the HTTPS one is shown.
        final String userName = StringUtils.defaultIfEmpty(manual.getHttpAuthInfo().getUserName(), manual.getHttpsAuthInfo().getUserName());
        view.showSettings(model.getMode(), manual.getHttpUrl(), manual.getHttpsUrl(), userName,
                String.join(", ", manual.getNoProxyForList()));
        // Clears any error left from an earlier load or apply.
        view.showError(null);
    }

    /** Whether the user changed something since the settings were shown or applied. */
    public boolean isConfigUpdated() {
        return configUpdated;
    }

    /**
     * Checks the entered settings and sets them in the controller (on the UI thread, waiting for
     * the answer).
     *
     * @return true when they were set; false when they are invalid or the controller failed, with
     * the reason shown on the page
     */
    public boolean apply() {
        final String error = validate();
        if (error != null) {
            view.showError(error);
            return false;
        }
        final ProxyInfo proxyInfo = buildProxyInfo();
        try {
            // Blocks the caller for at most 10 seconds. A failure inside the future arrives as an
            // ExecutionException wrapping the real cause.
            SettingsCalls.setProxy(serviceProvider, proxyInfo).get(CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (ExecutionException | TimeoutException e) {
            logger.warn("Setting the proxy failed", e);
            // A TimeoutException usually has no cause, so the exception itself supplies the
            // message.
            final Throwable cause = e.getCause() != null ? e.getCause() : e;
            view.showError(MessageFormat.format(Messages.getMessage("ProxyApplyFailed"), cause.getMessage()));
            return false;
        } catch (InterruptedException e) {
            // Restores the interrupt flag. No error is shown in this case.
            Thread.currentThread().interrupt();
            return false;
        }
        // The model changes only after the controller accepted the settings. After a failure it
        // keeps the old settings, whose stored password buildAuthInfo reuses.
        model.setProxyInfo(proxyInfo);
        configUpdated = false;
        view.showError(null);
        return true;
    }

    /** Manual settings need at least one proxy URL, and every URL given must be valid. */
    @Nullable
    private String validate() {
        // Only manual mode has input to check.
        if (view.getMode() != ProxyModel.Mode.MANUAL) {
            return null;
        }
        final String httpUrl = view.getHttpUrl().trim();
        final String httpsUrl = view.getHttpsUrl().trim();
        if (httpUrl.isEmpty() && httpsUrl.isEmpty()) {
            return Messages.getMessage("ProxyManualUrlRequired");
        }
        final String httpError = httpUrl.isEmpty() ? null : SettingsValidation.validateUrl(httpUrl);
        // The HTTP URL is checked first and its error wins. If both are invalid, only the HTTP
        // error is reported.
        return httpError != null ? httpError : httpsUrl.isEmpty() ? null : SettingsValidation.validateUrl(httpsUrl);
    }

    @NotNull
    private ProxyInfo buildProxyInfo() {
        // Every mode other than SYSTEM and MANUAL falls through to an explicit NoProxy.
        switch (view.getMode()) {
            case SYSTEM:
                return ProxyInfo.newBuilder().setSystemProxy(SystemProxy.newBuilder()).build();
            case MANUAL:
                return ProxyInfo.newBuilder().setManualProxy(buildManualProxy()).build();
            default:
                return ProxyInfo.newBuilder().setNoProxy(NoProxy.newBuilder()).build();
        }
    }

    @NotNull
    private ManualProxy.Builder buildManualProxy() {
        // Example: " a.com, ,b.com" becomes ["a.com", "b.com"]. Blank entries are dropped and each
        // one is trimmed.
        final ManualProxy.Builder manual = ManualProxy.newBuilder()
                .addAllNoProxyFor(Splitter.on(',').trimResults().omitEmptyStrings().split(view.getNoProxyFor()));
        final String httpUrl = view.getHttpUrl().trim();
        final String httpsUrl = view.getHttpsUrl().trim();
        // One credential set is attached to each URL that is filled in. A URL left empty gets
        // neither a URL nor credentials.
        final ManualProxy.AuthInfo.Builder auth = buildAuthInfo();
        if (!httpUrl.isEmpty()) {
            manual.setHttpUrl(httpUrl);
            if (auth != null) {
                manual.setHttpAuthInfo(auth);
            }
        }
        if (!httpsUrl.isEmpty()) {
            manual.setHttpsUrl(httpsUrl);
            if (auth != null) {
                manual.setHttpsAuthInfo(auth);
            }
        }
        return manual;
    }

    /**
     * The credentials for the proxies: none without a user name; the stored password is kept when
     * the user name is unchanged and no new password was typed.
     */
    @Nullable
    private ManualProxy.AuthInfo.Builder buildAuthInfo() {
        // Without a user name, neither proxy gets credentials.
        final String userName = view.getUserName().trim();
        if (userName.isEmpty()) {
            return null;
        }
        final char[] password = view.getPassword();
        try {
            ByteString passwordBytes;
            if (password.length > 0) {
                passwordBytes = ByteString.copyFromUtf8(new String(password));
            } else {
                final ManualProxy stored = model.getProxyInfo().getManualProxy();
                // The HTTP credential is preferred. The HTTPS one is read only when no HTTP
                // credential is stored.
                final ManualProxy.AuthInfo storedAuth = stored.hasHttpAuthInfo() ? stored.getHttpAuthInfo() : stored.getHttpsAuthInfo();
                // A stored password is reused only for the same user name. Renaming the user
                // without typing a password gives an empty password.
                passwordBytes = userName.equals(storedAuth.getUserName()) ? storedAuth.getPassword() : ByteString.EMPTY;
            }
            return ManualProxy.AuthInfo.newBuilder().setUserName(userName).setPassword(passwordBytes);
        } finally {
            // Runs on every path, so the view's password array is zeroed after each call.
            Arrays.fill(password, '\0');
        }
    }
}
