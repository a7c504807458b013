/*
 * Keeps the team view's source drop-down in step with the source configuration loader. The
 * constructor wires the view's actions and subscribes to the loader's change events. The first
 * update and every later change rebuild the model from the configured sources and the loader's
 * selected one, then redraw the items and the main text. Picking an item updates the model and,
 * when it differs, the loader's selection, while the edit action and the no-sources button open
 * the sources preference page.
 */
package com.solnotix.core.issues.presenters;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

import com.solnotix.controller.RemoteReference;
import com.solnotix.core.issues.models.SourceDropdownComponentModel;
import com.solnotix.core.issues.models.SourceSelectionDialogModel;
import com.solnotix.core.issues.services.SourceConfigurationLoader;
import com.solnotix.core.issues.views.DropdownOrButtonComponent;
import com.solnotix.core.services.OpenPreferencePageService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.utils.Messages;

/**
 * Presenter of the team view's source drop-down: lists the chosen sources, tells the loader which
 * one the user picks, and turns into an "edit sources" button while none is chosen.
 */
public class SourceDropdownComponentPresenter {
    private final ServiceProvider serviceProvider;
    private final DropdownOrButtonComponent<SourceDropdownComponentModel> view;
    private final SourceDropdownComponentModel model;
    private final SourceConfigurationLoader loader;

    public SourceDropdownComponentPresenter(@NotNull ServiceProvider serviceProvider,
                                            @NotNull DropdownOrButtonComponent<SourceDropdownComponentModel> view,
                                            @NotNull SourceDropdownComponentModel model, @NotNull SourceConfigurationLoader loader) {
        this.serviceProvider = serviceProvider;
        this.view = view;
        this.model = model;
        this.loader = loader;
        view.setModel(model);
        view.setInlineItemActionText(Messages.getMessage("SourceDropdownEditSources"));
        view.setInlineItemAction(this::openSourcesPage);
        view.setButtonAction(this::openSourcesPage);
        view.setItemSelectedAction(this::select);
        // An anonymous class is used rather than a lambda so that this names the listener and it
        // can remove itself.
        loader.addSourcesChangedListener(new Runnable() {
            @Override
            public void run() {
                // Once the view widget is disposed, the listener unregisters itself instead of
                // redrawing a closed view.
                if (view instanceof Widget widget && widget.isDisposed()) {
                    // the drop-down was closed with its view: stop following the sources
                    loader.removeSourcesChangedListener(this);
                    return;
                }
                update();
            }
        });
        update();
    }

    /** The drop-down items for the sources: "project / branch" by key. */
    @NotNull
    public static Map<String, RemoteReference> keyed(@NotNull List<RemoteReference> sources) {
        Map<String, RemoteReference> result = new LinkedHashMap<>();
        for (RemoteReference source : sources) {
            // The key joins server type, address, project and branch with a bar, so the same
            // project and branch on two servers stay separate items, while equal sources share a
            // key and the later one replaces the earlier.
            result.put(source.getServerType() + "|" + source.getServerUrl() + "|" + source.getProject() + "|" + source.getBranch(), source);
        }
        return result;
    }

    private void update() {
        // setSources keeps the current pick when its key is still present, and otherwise selects
        // the first source.
        model.setSources(keyed(loader.getConfiguredSources()));
        RemoteReference selected = loader.getSelectedSource();
        if (selected != null) {
            // The loader's selection is turned into the same key form; if it is not among the
            // configured sources, the model ignores it.
            keyed(List.of(selected)).keySet().forEach(model::select);
        }
        Map<String, String> items = new LinkedHashMap<>();
        model.getSources().forEach((key, source) -> items.put(key, SourceSelectionDialogModel.sourceDisplayName(source)));
        boolean noSources = items.isEmpty();
        // With no sources the control behaves as a button that opens the sources page, and its
        // main text asks the user to edit sources.
        view.setButtonBehaviorEnabled(noSources);
        view.updateItems(items);
        RemoteReference current = model.getSelectedSource();
        view.setMainText(current == null ? Messages.getMessage("SourceDropdownEditSources")
                : SourceSelectionDialogModel.sourceDisplayName(current));
        view.setControlEnabled(true);
    }

    private void select(@NotNull String key) {
        model.select(key);
        RemoteReference source = model.getSelectedSource();
        // The loader is told only of a real change, so picking the already selected source again
        // does not set it anew.
        if (source != null && !source.equals(loader.getSelectedSource())) {
            loader.setSelectedSource(source);
        }
    }

    private void openSourcesPage() {
        // Without the preference-page service the action does nothing.
        OpenPreferencePageService pages = serviceProvider.getService(OpenPreferencePageService.class);
        if (pages != null) {
            pages.openPreferencePage(OpenPreferencePageService.PreferencePageEnum.SOURCES_PAGE);
        }
    }
}
