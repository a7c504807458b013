/*
 * Backs one server sign-in tab. The constructor hands the model to the view, sets up the user-name
 * field and the secret label according to whether the model needs a user name, and starts load.
 * load copies the controller's saved URL and user name into the model and then into the view.
 * signIn trims and checks the input, and clears the entered secret from memory once it is encoded
 * or rejected. It then saves the server settings, updates the model in the step chained after that
 * save, and asks the controller to sign in. A failure of either call becomes a failed answer whose
 * message is shown on the tab through the main thread.
 */
package com.solnotix.core.scan.view;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.solnotix.controller.services.SignInRequest;
import com.solnotix.controller.services.SignInResponse;
import com.solnotix.controller.services.settings.ServerSettings;
import com.solnotix.core.models.view.AuthenticationModel;
import com.solnotix.core.models.view.AuthenticationPreferenceView;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import vendor.com.google.protobuf.ByteString;

/**
 * Presenter of a server sign-in tab (Coverity or Black Duck) of the Authentication preference
 * page: shows the saved server, checks what the user enters, saves the server settings in the
 * controller and signs in there, showing the controller's answer.
 */
public class PreferencesViewPresenter {
    private static final CSLogger logger = Logger.getLogger(PreferencesViewPresenter.class.getName());

    private final ServiceProvider serviceProvider;
    private final AuthenticationPreferenceView view;
    private final AuthenticationModel model;

    public PreferencesViewPresenter(@NotNull ServiceProvider serviceProvider,
                                    @NotNull AuthenticationPreferenceView view,
                                    @NotNull AuthenticationModel model) {
        this.serviceProvider = serviceProvider;
        this.view = view;
        this.model = model;
        view.setModel(model);
        view.setupView(model.needsUserName(),
                Messages.getMessage(model.needsUserName() ? "AuthenticationPasswordLabel" : "AuthenticationAccessTokenLabel"),
                this::signIn);
        // The returned future is not awaited, so the fields can fill in after the constructor has
        // returned.
        load();
    }

    /** Reads the saved server settings from the controller and shows them. */
    @NotNull
    public ListenableFuture<Void> load() {
        // The settings go into the model first and the view is then filled from the model, so both
        // show the same values. A failed read is only logged here.
        return SettingsCalls.readAndShow(SettingsCalls.getServerSettings(serviceProvider, model.getServerType()),
                settings -> {
                    model.setServerUrl(settings.getServerUrl());
                    model.setUserName(settings.getUserName());
                }, () -> {
                    view.setServerUrl(model.getServerUrl());
                    view.setUserName(model.getUserName());
                }, t -> logger.warn("Reading the saved server settings failed", t));
    }

    /**
     * Checks the entered server and credentials, saves the server settings and signs in.
     *
     * @return true when signed in; false when the input is invalid or the sign-in was refused
     * (the reason is shown on the tab)
     */
    @NotNull
    public ListenableFuture<Boolean> signIn() {
        // Blanks around the URL and user name are dropped before validating, saving and signing
        // in, so a URL typed with surrounding spaces is stored without them.
        final String url = view.getServerUrl().trim();
        final String userName = view.getUserName().trim();
        // The secret stays a char array so it can be overwritten. That happens on the rejection
        // path and right after it is encoded into the request.
        final char[] secret = view.getSecret();
        final String error = validate(url, userName, secret);
        if (error != null) {
            Arrays.fill(secret, '\0');
            view.showSignInResult(false, error);
            // Invalid input never reaches the controller; the caller gets a future that has
            // already completed with false.
            return Futures.immediateFuture(false);
        }
        view.showSignInProgress(Messages.getMessage("AuthenticationSigningIn"));
        // The saved settings carry no secret; only the sign-in request does.
        final ServerSettings settings = ServerSettings.newBuilder()
                .setServerType(model.getServerType())
                .setServerUrl(url)
                .setUserName(userName)
                .build();
        final SignInRequest request = SignInRequest.newBuilder()
                .setServerType(model.getServerType())
                .setServerUrl(url)
                .setUserName(userName)
                .setSecret(toBytes(secret))
                .build();
        // Zeroed right after toBytes has copied it into the request, so the char array no longer
        // holds it while the calls run.
        Arrays.fill(secret, '\0');
        // The model takes the new URL and user name, and the sign-in is sent, only inside the step
        // chained after the save.
        final ListenableFuture<SignInResponse> response = Fluent.begin(SettingsCalls.saveServerSettings(serviceProvider, settings))
                .thenAsync(saved -> {
                    model.setServerUrl(url);
                    model.setUserName(userName);
                    return SettingsCalls.signIn(serviceProvider, request);
                })
                .toFuture();
        // A failure of the save or the sign-in becomes an unsuccessful answer, so the returned
        // future completes with false rather than failing. String.valueOf keeps a null exception
        // message out of the builder.
        final ListenableFuture<Boolean> result = Futures.transform(
                Futures.catching(response, Exception.class,
                        e -> SignInResponse.newBuilder().setSuccess(false).setMessage(String.valueOf(e.getMessage())).build(),
                        MoreExecutors.directExecutor()),
                answer -> {
                    if (!answer.getSuccess()) {
                        logger.info("Sign-in to " + model.getServerType() + " refused: " + answer.getMessage());
                    }
                    final String message = answer.getSuccess()
                            ? Messages.getMessage("AuthenticationSignedIn")
                            : MessageFormat.format(Messages.getMessage("AuthenticationSignInFailed"), answer.getMessage());
                    // With the direct executor this runs on the completing thread, so the view
                    // update is posted to the main thread. The returned Boolean does not wait for
                    // that update.
                    Fluent.beginOnMainThread().then(() -> view.showSignInResult(answer.getSuccess(), message));
                    return answer.getSuccess();
                },
                MoreExecutors.directExecutor());
        return result;
    }

    /** The URL must be valid; Coverity needs a user name; a password or token is required. */
    @Nullable
    private String validate(@NotNull String url, @NotNull String userName, @NotNull char[] secret) {
        // Checks run in order and the first error wins: for example, a bad URL together with an
        // empty secret reports only the URL error.
        final String urlError = SettingsValidation.validateUrl(url);
        if (urlError != null) {
            return urlError;
        }
        // A user name is required only when the model says its server type needs one.
        if (model.needsUserName() && userName.isEmpty()) {
            return Messages.getMessage("SettingsUserNameRequired");
        }
        if (secret.length == 0) {
            return Messages.getMessage("SettingsSecretRequired");
        }
        return null;
    }

    @NotNull
    static ByteString toBytes(@NotNull char[] secret) {
        final ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(secret));
        final ByteString bytes = ByteString.copyFrom(buffer);
        // The encoder's backing array, which can be longer than the encoded bytes, is wiped whole
        // when the buffer exposes one.
        if (buffer.hasArray()) {
            Arrays.fill(buffer.array(), (byte) 0);
        }
        return bytes;
    }
}
