/*
 * Validates the package the user picks and stores a valid one straight into the local-binary
 * preferences and the model. The constructor reads the stored path, wires the view's file-chosen
 * and products-link callbacks, and shows the in-use status when a path is stored. For each pick, a
 * spinner is shown first, then the check and the storing run on a background thread, and the
 * status is posted back on the main thread.
 */
package com.solnotix.core.scan.view;

import com.google.common.util.concurrent.ListenableFuture;
import com.solnotix.core.models.view.RapidScanSCALocalBinaryView;
import com.solnotix.core.models.view.RapidScanSCAModel;
import com.solnotix.core.models.view.StatusViewTabEnum;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.services.view.StatusViewPresenterProvider;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter of the Rapid Scan SCA preference page: checks the package the user imports (an
 * existing zip archive) and keeps a valid one in the preferences at once (the page has no Apply).
 */
public class RapidScanSCAPreferencesViewPresenter {
    private static final CSLogger logger = Logger.getLogger(RapidScanSCAPreferencesViewPresenter.class.getName());

    private final ServiceProvider serviceProvider;
    private final RapidScanSCALocalBinaryView view;
    private final RapidScanSCAModel model;

    public RapidScanSCAPreferencesViewPresenter(@NotNull ServiceProvider serviceProvider,
                                                @NotNull RapidScanSCALocalBinaryView view,
                                                @NotNull RapidScanSCAModel model) {
        this.serviceProvider = serviceProvider;
        this.view = view;
        this.model = model;
        // Seeds the model from the stored preference, so the page opens with the package already
        // in use.
        model.setPackagePath(LocalBinaryPreferences.get(LocalBinaryPreferences.RAPID_SCAN_SCA_PACKAGE));
        view.setModel(model);
        view.setOnBDChosenFile(this::onFileChosen);
        view.setOnProductAndLicensesLinkClicked(this::openProductsAndLicenses);
        // With nothing stored, no status message is set.
        if (model.getPackagePath() != null) {
            view.updateBDStatusMessage(true, MessageFormat.format(Messages.getMessage("RapidScanSCAPackageInUse"), model.getPackagePath()));
        }
    }

    /**
     * Checks the chosen package in the background and stores it when valid.
     *
     * @return true when the package was valid and stored
     */
    @NotNull
    public ListenableFuture<Boolean> onFileChosen(@Nullable String path) {
        // A null path is shown as an empty string in the checking message.
        view.showBDLoadingSpinner(MessageFormat.format(Messages.getMessage("LocalBinaryChecking"), path != null ? path : ""));
        // The file and zip checks do I/O, so they run off the caller's thread.
        return Threading.runOnBackgroundThreadAsync(unused -> {
            final String error = validatePackage(path);
            if (error == null) {
                // The preference is written before the model and before the view shows success. An
                // invalid pick leaves both the stored path and the model unchanged.
                LocalBinaryPreferences.put(LocalBinaryPreferences.RAPID_SCAN_SCA_PACKAGE, path);
                model.setPackagePath(path);
            }
            try {
                Threading.runOnMainThread(unused2 -> {
                    if (error == null) {
                        view.updateBDStatusMessage(true, MessageFormat.format(Messages.getMessage("RapidScanSCAPackageInUse"), path));
                    } else {
                        view.updateBDStatusMessage(false, error);
                    }
                    return null;
                });
            } catch (ExecutionException e) {
                logger.warn("Could not show the package check", e);
            }
            // The future resolves to true only when the package passed both checks and was stored.
            return error == null;
        });
    }

    /** The package must be an existing file that opens as a zip archive. */
    @Nullable
    private static String validatePackage(@Nullable String path) {
        // The file check runs first, so a missing path never reaches ZipFile.
        final String error = SettingsValidation.validateLocalFile(path);
        if (error != null) {
            return error;
        }
        // The archive is opened only to prove it is a readable zip, and try-with-resources closes
        // it at once. Any IOException, including ZipException, makes the package invalid.
        try (ZipFile zip = new ZipFile(path)) {
            return null;
        } catch (IOException e) {
            logger.info("Not a zip archive: " + path);
            return MessageFormat.format(Messages.getMessage("RapidScanSCAPackageNotZip"), path);
        }
    }

    private void openProductsAndLicenses() {
        final StatusViewPresenterProvider provider = serviceProvider.getService(StatusViewPresenterProvider.class);
        // Without the status-view service, the link click does nothing.
        if (provider != null) {
            provider.openSelectedNavigationPanel(StatusViewTabEnum.PRODUCTS);
        }
    }
}
