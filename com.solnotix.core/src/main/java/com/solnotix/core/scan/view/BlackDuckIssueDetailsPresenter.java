package com.solnotix.core.scan.view;

import com.solnotix.core.models.issues.Component;
import com.solnotix.core.models.issues.ComponentOccurrence;
import com.solnotix.core.models.view.BlackDuckIssueDetailsView;
import com.solnotix.core.services.EditorService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.ViewService;
import com.solnotix.core.services.impl.ProviderBase;

import org.jetbrains.annotations.NotNull;

/**
 * Presenter of the details pane of an open-source component; the constructor fills and wires the
 * view. A clicked reference opens its build file at the line; the tree link opens the component's
 * dependency tree.
 */
public class BlackDuckIssueDetailsPresenter extends ProviderBase {
    public BlackDuckIssueDetailsPresenter(@NotNull ServiceProvider serviceProvider, @NotNull BlackDuckIssueDetailsView view,
                                          @NotNull Component component) {
        super(serviceProvider);
        view.setModel(component);
        view.setOnOccurrenceSelected(this::openOccurrence);
        // Opens the same contributing-details view as the SAST panes' helper, and is likewise
        // skipped when no view service exists.
        view.setOnDependencyTreeLinkClicked(() -> {
            ViewService viewService = getServiceProvider().getService(ViewService.class);
            if (viewService != null) {
                viewService.openContributingDetailsView();
            }
        });
    }

    private void openOccurrence(@NotNull ComponentOccurrence occurrence) {
        // Without an editor service, clicking a reference does nothing.
        EditorService editorService = getServiceProvider().getService(EditorService.class);
        if (editorService != null) {
            Integer line = occurrence.getLineNumber();
            editorService.openTextEditorAsync(occurrence.getFilePath(), line == null ? 1 : line, true);
        }
    }
}
