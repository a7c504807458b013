/*
 * Connects the scan-configurations dialog to the preference store. The constructor hands the view
 * four callbacks: create, load form, apply and remove. showDialog fills the in-memory map from the
 * store, queues the filling of the dialog on the main thread, and then blocks in the view until
 * the dialog closes. Edits stay in memory until apply writes them: new and edited forms live in
 * the configurations map, and deleted keys collect in removedKeys. loadForm sets the current form
 * and its view, which apply validates and removeConfiguration clears.
 */
package com.solnotix.core.scan.configuration;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.osgi.service.prefs.BackingStoreException;

import com.solnotix.controller.RemoteReference;
import com.solnotix.core.issues.models.SourceSelectionContextInfo;
import com.solnotix.core.issues.models.SourceSelectionDialogModel;
import com.solnotix.core.models.view.DialogExitStatus;
import com.solnotix.core.services.DialogService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.services.concurrent.utils.MoreFutures;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

/**
 * Presenter of the scan-configurations dialog: lists the stored configurations, builds the form of
 * the selected one, adds, renames (through the name field) and removes configurations, and saves
 * the changes on Apply or OK.
 */
public class ScanConfigurationsDialogPresenter {
    private static final CSLogger logger = Logger.getLogger(ScanConfigurationsDialogPresenter.class.getName());

    private final ServiceProvider serviceProvider;
    private final ScanConfigurationsDialog view;
    private final ScanConfigurationsDialogModel model;
    private final ScanConfigurationStore store;
    /**
     * Forms by key, in load order followed by creation order; getNamesByKey, and so the dialog
     * list, follow this order. A removed entry leaves this map at once but leaves the store only
     * on apply.
     */
    private final Map<String, ScanConfigurationFormModel> configurations = new LinkedHashMap<>();
    /**
     * Set together with currentFormView by loadForm and cleared together with it when that form is
     * removed; apply validates only while this is set.
     */
    private ScanConfigurationFormModel currentForm;
    private ScanConfigurationFormView currentFormView;
    /**
     * Keys deleted since the last fully successful apply; apply removes them from the store before
     * saving any form, then empties the list.
     */
    private final List<String> removedKeys = new ArrayList<>();

    public ScanConfigurationsDialogPresenter(@NotNull ServiceProvider serviceProvider, @NotNull ScanConfigurationsDialog view,
                                             @NotNull ScanConfigurationsDialogModel model) {
        this(serviceProvider, view, model, ScanConfigurationStore.workspaceStore());
    }

    /** A presenter keeping the configurations in the given store. */
    public ScanConfigurationsDialogPresenter(@NotNull ServiceProvider serviceProvider, @NotNull ScanConfigurationsDialog view,
                                             @NotNull ScanConfigurationsDialogModel model, @NotNull ScanConfigurationStore store) {
        this.serviceProvider = serviceProvider;
        this.view = view;
        this.model = model;
        this.store = store;
        view.setModel(model);
        view.setCreateConfigurationCallback(this::createConfiguration);
        view.setLoadConfigurationFormCallback(this::loadForm);
        view.setApplyButtonCallback(this::apply);
        view.setRemoveConfigurationCallback(this::removeConfiguration);
    }

    /**
     * Opens the dialog and waits until it closes. The configurations are put into the dialog from
     * its event loop, once its widgets exist.
     */
    @NotNull
    public ScanConfigurationsDialogResult showDialog() {
        String loadError = null;
        // A read failure does not stop the dialog from opening; the exception message is shown
        // once the list has been filled.
        try {
            configurations.putAll(store.loadAll());
        } catch (BackingStoreException e) {
            logger.warn("Cannot read the scan configurations", e);
            loadError = e.getMessage();
        }
        // Copied into a final local so the queued lambda can capture it.
        final String error = loadError;
        // Queued instead of run now: view.showDialog below blocks, and the dialog's widgets exist
        // only once it is open and its event loop runs this.
        Fluent.beginOnMainThread().thenAsync(ignored -> {
            String selected = model.getSelectedScanConfig();
            view.setScanConfigurationsAndScanTypes(getNamesByKey(), List.of(ScanConfigType.values()), selected == null ? "" : selected);
            if (error != null) {
                view.showError(error);
            }
            return MoreFutures.immediateNull();
        });
        view.showDialog();
        // On OK, an empty selection becomes null. Any other exit is reported as CANCEL, with the
        // name that was selected at opening, so a cancel leaves the caller's choice unchanged.
        if (view.getExitStatus() == DialogExitStatus.OK) {
            String selected = view.getSelectedConfiguration();
            return new ScanConfigurationsDialogResult(DialogExitStatus.OK, selected.isEmpty() ? null : selected);
        }
        return new ScanConfigurationsDialogResult(DialogExitStatus.CANCEL, model.getSelectedScanConfig());
    }

    @NotNull
    private Map<String, String> getNamesByKey() {
        Map<String, String> names = new LinkedHashMap<>();
        configurations.forEach((key, form) -> names.put(key, form.getName()));
        return names;
    }

    private void createConfiguration(@NotNull ScanConfigType type) {
        // The localized pattern receives the type's enum name, and uniqueName adds a counter when
        // that name is already taken.
        String name = uniqueName(MessageFormat.format(Messages.getMessage("ScanConfigurationNewName"), type.name()));
        // The key is a random UUID unrelated to the name, so a rename never changes the store node
        // the form is saved under.
        ScanConfigurationFormModel form = ScanConfigurationFormModel.create(UUID.randomUUID().toString(), type, name);
        configurations.put(form.getKey(), form);
        view.addScanConfiguration(form.getKey(), name);
        view.setModifiedStatus(true);
    }

    @NotNull
    private String uniqueName(@NotNull String base) {
        String name = base;
        int suffix = 2;
        while (getNamesByKey().containsValue(name)) {
            name = base + " (" + suffix++ + ")";
        }
        return name;
    }

    @Nullable
    private ScanConfigurationFormView loadForm(@NotNull String key) {
        currentForm = configurations.get(key);
        currentFormView = view.createScanForm();
        currentFormView.setModel(currentForm);
        FormBuilder builder = currentFormView.newFormBuilder();
        builder.startGroup(null, true);
        builder.addBoldTitle(currentForm.getType().name());
        for (ScanConfigurationField field : currentForm.getFields()) {
            addField(builder, currentForm, field);
        }
        builder.endGroup();
        builder.setCheckModifiedCallback(() -> view.setModifiedStatus(true));
        builder.endForm();
        currentFormView.refreshForm(builder);
        return currentFormView;
    }

    private void addField(@NotNull FormBuilder builder, @NotNull ScanConfigurationFormModel form, @NotNull ScanConfigurationField field) {
        String id = field.getId();
        // Each widget writes back into the form model through its callback: the text-like kinds
        // call setText and the select kinds call setOption with the changed option. A SOURCE field
        // shows its current value and gets pickSource as the supplier of a new one.
        switch (field.getKind()) {
            case TEXT -> builder.addTextField(field, text -> form.setText(id, text));
            case FILE -> builder.addFileField(field, text -> form.setText(id, text));
            case DIRECTORY -> builder.addDirectoryField(field, text -> form.setText(id, text));
            case SINGLE_SELECT -> builder.addSingleSelectField(field, option -> form.setOption(id, option));
            case MULTI_SELECT -> builder.addMultiSelectField(field, option -> form.setOption(id, option));
            case SOURCE -> builder.addSourceField(field, field.getValue().getValue(), () -> pickSource(form, id));
        }
    }

    /** Asks the user for a source; keeps the current one when the dialog is cancelled. */
    @NotNull
    private String pickSource(@NotNull ScanConfigurationFormModel form, @NotNull String fieldId) {
        // Read before the dialog opens, so a cancel or a missing DialogService returns the value
        // unchanged.
        String current = form.getField(fieldId).getValue().getValue();
        DialogService dialogs = serviceProvider.getService(DialogService.class);
        RemoteReference picked = dialogs == null ? null : dialogs.showSourceSelectionDialog(
                Messages.getMessage("ScanConfigurationFieldSource"), null, new SourceSelectionContextInfo(null));
        if (picked == null) {
            return current;
        }
        // The chosen reference is kept as its display name, both in the model and as the text
        // handed back to the field.
        String text = SourceSelectionDialogModel.sourceDisplayName(picked);
        form.setText(fieldId, text);
        return text;
    }

    /**
     * Saves the modified configurations when the shown form is valid.
     *
     * @return whether everything was saved
     */
    boolean apply() {
        // Only the shown form is checked, first by its widget validators and then by the model's
        // validate, which receives the names of every other configuration. A non-null problem is
        // shown above the form, and nothing is written.
        if (currentForm != null) {
            if (!currentFormView.checkIsValid()) {
                return false;
            }
            List<String> otherNames = new ArrayList<>();
            configurations.forEach((key, form) -> {
                if (!key.equals(currentForm.getKey())) {
                    otherNames.add(form.getName());
                }
            });
            String problem = currentForm.validate(otherNames);
            if (problem != null) {
                currentFormView.setErrorContent(Messages.getMessage("ScanConfigurationInvalid"), problem);
                return false;
            }
        }
        try {
            // Deletions are written first, and the list is cleared only after all of them succeed.
            // After a failure, every key is tried again on the next apply; keys already gone are
            // skipped by the store's existence check.
            for (String key : removedKeys) {
                store.remove(key);
            }
            removedKeys.clear();
            for (ScanConfigurationFormModel form : configurations.values()) {
                // Only modified forms are written, and save marks each one saved. If one write
                // fails, the forms saved before it stay saved and the rest stay modified for the
                // next apply.
                if (form.isModified()) {
                    store.save(form);
                    // The list entry takes the form's current name, which may have changed through
                    // the name field.
                    view.renameConfiguration(form.getKey(), form.getName());
                }
            }
        } catch (BackingStoreException e) {
            logger.warn("Cannot save the scan configurations", e);
            view.showError(e.getMessage());
            return false;
        }
        // Reached only when every deletion and save succeeded.
        view.setModifiedStatus(false);
        return true;
    }

    private void removeConfiguration(@NotNull String key) {
        ScanConfigurationFormModel removed = configurations.remove(key);
        // Removing the shown form also hides and drops its view, so apply no longer validates a
        // form that has been deleted.
        if (removed == currentForm) {
            currentForm = null;
            if (currentFormView != null) {
                currentFormView.hideContent();
            }
            currentFormView = null;
        }
        // Added even for a configuration that was never saved; the store's remove ignores keys it
        // does not hold.
        removedKeys.add(key);
        view.setModifiedStatus(true);
    }
}
