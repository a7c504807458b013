/*
 * Backs a server tab that takes an address and an access token. The constructor wires the view's
 * callbacks and shows the default address, then load reads the saved server settings and the proxy
 * state from the controller. Edits hide the last test result and may warn that sources need
 * reconfiguring. testConnection signs in with the typed token without blocking, while apply blocks
 * on the controller: it saves the address first, then signs in only when a token was typed. The
 * model holds the saved address, the default flag and whether a token is stored, and typed token
 * characters are zeroed once turned into a request.
 */
package com.solnotix.core.issues.presenters;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.solnotix.controller.ProxyInfo;
import com.solnotix.controller.services.SignInRequest;
import com.solnotix.controller.services.SignInResponse;
import com.solnotix.controller.services.settings.ServerSettings;
import com.solnotix.core.issues.models.ServerAuthenticationModel;
import com.solnotix.core.issues.views.ServerAuthenticationView;
import com.solnotix.core.models.exceptions.ApplyException;
import com.solnotix.core.scan.view.SettingsCalls;
import com.solnotix.core.scan.view.SettingsValidation;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.WebBrowserService;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import vendor.com.google.protobuf.ByteString;

/**
 * Presenter of a server tab with URL and access token (the Polaris tab of the Authentication
 * page): the default or a custom URL, a connection test, and applying (saving the server in the
 * controller and signing in with a newly typed token).
 */
public class ServerAuthenticationPresenterImpl {
    private static final CSLogger logger = Logger.getLogger(ServerAuthenticationPresenterImpl.class.getName());
    /**
     * Upper bound for each blocking controller call in apply; a call that takes longer is reported
     * as unanswered.
     */
    private static final long CALL_TIMEOUT_SECONDS = 10;

    /** State of the connection-test feedback. */
    public enum TestConnectionStatus {
        /**
         * HIDDEN shows no feedback, WAITING is set while a test runs, and SUCCESS and FAILURE
         * report its outcome.
         */
        HIDDEN,
        WAITING,
        SUCCESS,
        FAILURE
    }

    private final ServiceProvider serviceProvider;
    private final ServerAuthenticationView view;
    private final ServerAuthenticationModel model;

    public ServerAuthenticationPresenterImpl(@NotNull ServiceProvider serviceProvider,
                                             @NotNull ServerAuthenticationView view,
                                             @NotNull ServerAuthenticationModel model) {
        this.serviceProvider = serviceProvider;
        this.view = view;
        this.model = model;
        view.setModel(model);
        view.setupView(this::onUrlSettingChanged,
                this::onUrlOrTokenChanged,
                this::testConnection,
                this::openServer,
                Messages.getMessage("ServerAuthenticationUrlLabel"),
                Messages.getMessage("ServerAuthenticationDefaultUrlCheckBox"),
                Messages.getMessage("ServerAuthenticationConfigureSourcesDescription"),
                Messages.getMessage("ServerAuthenticationTokenInstructions"),
                Messages.getMessage("ServerAuthenticationConfigureSourceLink"),
                Messages.getMessage("ServerAuthenticationUrlInstructions"));
        // The default address is shown before anything is read so the tab is usable at once; load
        // later replaces it with the saved choice.
        showUrlSetting(true, model.getDefaultUrl());
        load();
    }

    /** Reads the saved server settings and the proxy settings from the controller and shows them. */
    @NotNull
    public ListenableFuture<Void> load() {
        // The proxy line is filled independently of the server settings; on failure it shows the
        // error message, or the text null when there is none.
        Futures.addCallback(SettingsCalls.getProxy(serviceProvider), new FutureCallback<ProxyInfo>() {
            @Override
            public void onSuccess(ProxyInfo result) {
                view.setProxyStatus(describeProxy(result));
            }

            @Override
            public void onFailure(Throwable t) {
                view.setProxyStatus(String.valueOf(t.getMessage()));
            }
        }, MoreExecutors.directExecutor());
        // The first callback copies the read settings into the model and the second redraws the
        // view from the model; read failures are only logged.
        return SettingsCalls.readAndShow(SettingsCalls.getServerSettings(serviceProvider, model.getServerType()),
                settings -> {
                    model.setSavedUrl(settings.getServerUrl());
                    // An empty saved address also counts as using the default, so a server that
                    // was never configured opens with the default box ticked rather than an empty
                    // text field.
                    model.setUseDefaultUrl(settings.getUseDefaultUrl() || settings.getServerUrl().isEmpty());
                    model.setTokenStored(settings.getCredentialsStored());
                }, () -> {
                    showUrlSetting(model.isUseDefaultUrl(), model.isUseDefaultUrl() ? model.getDefaultUrl() : model.getSavedUrl());
                    view.setTokenIsStored(model.isTokenStored());
                    // Right after loading nothing differs from the saved state, so the reconfigure
                    // warning and any old test result are cleared.
                    view.updateConfigureSourceWarning(false);
                    view.updateConnectionStatus(TestConnectionStatus.HIDDEN, "");
                }, t -> logger.warn("Reading the saved server settings failed", t));
    }

    private void showUrlSetting(boolean useDefault, @NotNull String url) {
        view.checkDefaultUrlCheckbox(useDefault);
        view.setUrl(url);
        view.enableUrlTextField(!useDefault);
    }

    private void onUrlSettingChanged(boolean useDefault) {
        // Unticking the default box brings back the last saved custom address, which may be empty.
        showUrlSetting(useDefault, useDefault ? model.getDefaultUrl() : model.getSavedUrl());
    }

    /** An edit hides the last test result and warns when the server differs from the saved one. */
    private void onUrlOrTokenChanged() {
        view.updateConnectionStatus(TestConnectionStatus.HIDDEN, "");
        // The address in effect when last saved: the default one when the default box was saved
        // ticked, otherwise the saved custom one.
        final String savedUrl = model.isUseDefaultUrl() ? model.getDefaultUrl() : model.getSavedUrl();
        // The warning shows only when a custom address had been saved and the address now entered
        // differs from the one in effect; with no saved custom address it stays off.
        view.updateConfigureSourceWarning(!model.getSavedUrl().isEmpty() && !savedUrl.equals(currentUrl()));
    }

    @NotNull
    private String currentUrl() {
        // The typed address is trimmed, so surrounding blanks neither fail validation nor raise
        // the reconfigure warning.
        return view.getUseDefaultUrlSetting() ? model.getDefaultUrl() : view.getUrl().trim();
    }

    /**
     * Tests the connection with the entered URL and token (a sign-in whose token is not kept).
     *
     * @return true when the server accepted the token
     */
    @NotNull
    public ListenableFuture<Boolean> testConnection() {
        final String url = currentUrl();
        final char[] token = view.getToken();
        // An invalid address is reported first; an empty token is checked only once the address
        // has passed.
        String error = SettingsValidation.validateUrl(url);
        if (error == null && token.length == 0) {
            error = Messages.getMessage("SettingsSecretRequired");
        }
        if (error != null) {
            // No request will consume the token on this path, so it is zeroed here.
            Arrays.fill(token, '\0');
            view.updateConnectionStatus(TestConnectionStatus.FAILURE, error);
            return Futures.immediateFuture(false);
        }
        view.updateConnectionStatus(TestConnectionStatus.WAITING, Messages.getMessage("ServerAuthenticationTestingConnection"));
        // A failed sign-in call is turned into an unsuccessful answer carrying the exception text,
        // so call failures end as false with a message instead of as a failed future.
        final ListenableFuture<SignInResponse> response = Futures.catching(
                SettingsCalls.signIn(serviceProvider, signInRequest(url, token)), Exception.class,
                e -> SignInResponse.newBuilder().setSuccess(false).setMessage(String.valueOf(e.getMessage())).build(),
                MoreExecutors.directExecutor());
        return Futures.transform(response, answer -> {
            final TestConnectionStatus status = answer.getSuccess() ? TestConnectionStatus.SUCCESS : TestConnectionStatus.FAILURE;
            final String message = answer.getSuccess()
                    ? Messages.getMessage("ServerAuthenticationConnectionSucceeded")
                    : MessageFormat.format(Messages.getMessage("ServerAuthenticationConnectionFailed"), answer.getMessage());
            // The transform runs on whichever thread completes the call, because of the direct
            // executor, so the status update is posted back to the main thread.
            Fluent.beginOnMainThread().then(() -> view.updateConnectionStatus(status, message));
            return answer.getSuccess();
        }, MoreExecutors.directExecutor());
    }

    @NotNull
    private SignInRequest signInRequest(@NotNull String url, @NotNull char[] token) {
        // The characters are encoded to UTF-8 and copied into a ByteString; then the char array
        // and, when it has one, the buffer's backing array are zeroed, leaving the secret only in
        // the request.
        final ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(token));
        final ByteString secret = ByteString.copyFrom(buffer);
        Arrays.fill(token, '\0');
        if (buffer.hasArray()) {
            Arrays.fill(buffer.array(), (byte) 0);
        }
        return SignInRequest.newBuilder()
                .setServerType(model.getServerType())
                .setServerUrl(url)
                .setSecret(secret)
                .build();
    }

    private void openServer() {
        try {
            serviceProvider.getService(WebBrowserService.class).browse(new URL(currentUrl()));
        } catch (MalformedURLException e) {
            logger.warn("Cannot open the server address " + currentUrl(), e);
        }
    }

    /**
     * Saves the server settings in the controller and, when a token was typed, signs in with it.
     * Runs on the UI thread and waits for the controller.
     *
     * @throws ApplyException when the URL is invalid, the controller fails or the sign-in is refused
     */
    public void apply() throws ApplyException {
        // The checkbox state and the address are read once up front, so the saved settings and the
        // sign-in use the same address.
        final boolean useDefault = view.getUseDefaultUrlSetting();
        final String url = currentUrl();
        final String error = SettingsValidation.validateUrl(url);
        if (error != null) {
            throw new ApplyException(error);
        }
        final char[] token = view.getToken();
        // A default choice is stored as an empty address plus the flag, which also clears any
        // earlier custom address.
        await(SettingsCalls.saveServerSettings(serviceProvider, ServerSettings.newBuilder()
                .setServerType(model.getServerType())
                .setServerUrl(useDefault ? "" : url)
                .setUseDefaultUrl(useDefault)
                .build()));
        // The model changes only after the save returned, since await throws on failure; the
        // address is now saved, so the reconfigure warning goes away.
        model.setSavedUrl(useDefault ? "" : url);
        model.setUseDefaultUrl(useDefault);
        view.updateConfigureSourceWarning(false);
        // With no token typed, the stored credentials are left as they are and apply ends after
        // saving the address.
        if (token.length == 0) {
            return;
        }
        // The sign-in comes after the save, so a refused token throws while the new address stays
        // saved.
        final SignInResponse answer = await(SettingsCalls.signIn(serviceProvider, signInRequest(url, token)));
        if (!answer.getSuccess()) {
            logger.info("Sign-in to " + model.getServerType() + " refused: " + answer.getMessage());
            throw new ApplyException(answer.getMessage());
        }
        model.setTokenStored(true);
        view.setTokenIsStored(true);
    }

    private static <T> T await(@NotNull ListenableFuture<T> future) throws ApplyException {
        try {
            return future.get(CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // A failed call surfaces its cause's message, or the text null when the cause has
            // none.
            throw new ApplyException(String.valueOf(e.getCause().getMessage()), e.getCause());
        } catch (TimeoutException e) {
            throw new ApplyException(Messages.getMessage("SettingsControllerNoAnswer"), e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored before rethrowing so callers further up still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new ApplyException(Messages.getMessage("SettingsControllerNoAnswer"), e);
        }
    }

    /** Describes how the controller connects, for the tab's proxy line. */
    @NotNull
    private static String describeProxy(@Nullable ProxyInfo proxyInfo) {
        if (proxyInfo == null) {
            return "";
        }
        // A system proxy and a manual proxy get their own wording; every other case reads as no
        // proxy.
        switch (proxyInfo.getProxyCase()) {
            case SYSTEM_PROXY:
                return Messages.getMessage("ProxyStatusSystem");
            case MANUAL_PROXY:
                // The HTTPS address is preferred, and the HTTP one is shown only when no HTTPS
                // address is set.
                final String url = proxyInfo.getManualProxy().getHttpsUrl().isEmpty()
                        ? proxyInfo.getManualProxy().getHttpUrl() : proxyInfo.getManualProxy().getHttpsUrl();
                return MessageFormat.format(Messages.getMessage("ProxyStatusManual"), url);
            default:
                return Messages.getMessage("ProxyStatusNone");
        }
    }
}
