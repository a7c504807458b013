package com.solnotix.core.license;

import com.solnotix.core.models.license.StandardEditionLicense;
import com.solnotix.core.models.view.RegistrationFields;
import com.google.common.util.concurrent.ListenableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The standard-edition licence calls to the controller: check the licence, add a licence file,
 * register for a trial. Every answer is kept as the current licence.
 */
public interface LicenseService {
    /** Asks the controller for the licence. */
    @NotNull
    ListenableFuture<StandardEditionLicense> checkLicenseAsync();

    /** Hands a licence file to the controller; the answer is the licence that results. */
    @NotNull
    ListenableFuture<StandardEditionLicense> addLicenseAsync(@NotNull String path);

    /** Registers the user for a trial; the result says whether it was accepted and why not. */
    @NotNull
    ListenableFuture<RegistrationResult> registerAsync(@NotNull RegistrationFields fields);

    /** The fields of the last registration made in this session, or null. */
    @Nullable
    RegistrationFields getLastRegistration();

    /** The licence from the last answer, or null before the first one. */
    @Nullable
    StandardEditionLicense getCachedLicense();

    /** Outcome of a registration: accepted or not, in the controller's words. */
    final class RegistrationResult {
        /**
         * Either the controller's verdict, or false when the call could not be made or failed.
         */
        private final boolean success;
        /**
         * Either the controller's message or the reason for a failure; annotated as not null.
         */
        private final String message;

        /**
         * Immutable once built; both fields are final.
         */
        public RegistrationResult(boolean success, @NotNull String message) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        @NotNull
        public String getMessage() {
            return message;
        }
    }
}
