package com.solnotix.core.scan.view;

import com.solnotix.core.models.view.RapidScanStaticLocalBinaryModel;
import com.solnotix.core.models.view.RapidScanStaticLocalBinaryView;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.utils.Messages;

import java.io.File;
import java.text.MessageFormat;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter of the Rapid Scan Static preference page: checks the binary the user chooses and keeps
 * it in the preferences when the page is applied.
 */
public class RapidScanStaticPreferencesViewPresenter {
    private final RapidScanStaticLocalBinaryView view;
    private final RapidScanStaticLocalBinaryModel model;

    public RapidScanStaticPreferencesViewPresenter(@NotNull ServiceProvider serviceProvider,
                                                   @NotNull RapidScanStaticLocalBinaryView view,
                                                   @NotNull RapidScanStaticLocalBinaryModel model) {
        this.view = view;
        this.model = model;
        model.setStoredPath(LocalBinaryPreferences.get(LocalBinaryPreferences.RAPID_SCAN_STATIC_BINARY));
        view.setModel(model);
        view.setOnSigmaChosenFile(this::onFileChosen);
        // Shows a stored binary as in use; with none stored the status is reset.
        if (model.getStoredPath() != null) {
            view.updateSigmaInput(model.getStoredPath());
            view.updateSigmaStatusMessage(true, MessageFormat.format(Messages.getMessage("RapidScanStaticBinaryInUse"), model.getStoredPath()));
        } else {
            view.resetSigmaStatus();
        }
    }

    /**
     * Checks a chosen binary: it must be an existing, runnable file. A valid one becomes the pending
     * choice; an invalid one is reported and clears the pending choice.
     */
    public void onFileChosen(@Nullable String path) {
        view.updateSigmaInput(path != null ? path : "");
        String error = SettingsValidation.validateLocalFile(path);
        // Runs only after validateLocalFile accepted the path. A file that exists but cannot be
        // executed is rejected.
        if (error == null && !new File(path).canExecute()) {
            error = MessageFormat.format(Messages.getMessage("LocalBinaryNotExecutable"), path);
        }
        if (error != null) {
            // An invalid choice clears the pending one, so apply() stores nothing and the stored
            // binary stays.
            model.setChosenPath(null);
            view.updateSigmaStatusMessage(false, error);
            return;
        }
        model.setChosenPath(path);
        view.updateSigmaStatusMessage(true, MessageFormat.format(Messages.getMessage("RapidScanStaticBinaryValid"), path));
    }

    /** Whether a valid binary other than the stored one was chosen. */
    public boolean isModified() {
        // Choosing the stored binary again is not a modification.
        return model.getChosenPath() != null && !Objects.equals(model.getChosenPath(), model.getStoredPath());
    }

    /** Stores the chosen binary in the preferences. */
    public void apply() {
        final String chosen = model.getChosenPath();
        // With no valid choice, apply() leaves the preference and the status unchanged.
        if (chosen == null) {
            return;
        }
        LocalBinaryPreferences.put(LocalBinaryPreferences.RAPID_SCAN_STATIC_BINARY, chosen);
        model.setStoredPath(chosen);
        view.updateSigmaStatusMessage(true, MessageFormat.format(Messages.getMessage("RapidScanStaticBinaryInUse"), chosen));
    }

}
