package com.solnotix.core.issues.presenters.localView;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

import com.solnotix.core.issues.views.localView.LocalViewFilterHeader;
import com.solnotix.core.models.scan.IssueDiffType;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.view.IssuesViewStateService;
import com.solnotix.core.utils.Messages;

/**
 * Presenter of the local view's filter header: the search string and the diff type, both kept in
 * the view state. Comparing with a reference branch needs a server sign-in, so that section stays
 * hidden.
 */
public class LocalViewFilterPresenter {
    private final ServiceProvider serviceProvider;
    private final LocalViewFilterHeader header;
    /**
     * A no-op until a listener is set, so a change never needs a null check.
     */
    private Consumer<String> onSearchChanged = search -> { };
    private String searchString = "";

    public LocalViewFilterPresenter(@NotNull ServiceProvider serviceProvider, @NotNull LocalViewFilterHeader header) {
        this.serviceProvider = serviceProvider;
        this.header = header;
        IssuesViewStateService state = serviceProvider.getService(IssuesViewStateService.class);
        // Without stored state or a stored string the search stays empty.
        if (state != null && state.getLocalViewUserSearchString() != null) {
            searchString = state.getLocalViewUserSearchString();
        }
        header.setUserSearchString(searchString);
        header.setUserSearchToolTip(Messages.getMessage("LocalViewSearchToolTip"));
        header.setOnUserSearchStringChangedCallback(this::onSearchStringChanged);
        header.setDiffTypeSelectedCallback(this::onDiffTypeSelected);
        if (state != null && state.getLocalViewDiffType() != null) {
            header.setSelectedDiffType(state.getLocalViewDiffType());
        }
        // Both flags off keeps the compare-with section hidden.
        header.setCompareWithSectionVisibility(false, false);
    }

    /** Called with the new search string whenever the user changes it. */
    public void setOnSearchChanged(@NotNull Consumer<String> onSearchChanged) {
        this.onSearchChanged = onSearchChanged;
    }

    @NotNull
    public String getSearchString() {
        return searchString;
    }

    /** Enables the search box once there are issues to search. */
    public void setHasIssues(boolean hasIssues) {
        header.setUserSearchBoxEnabled(hasIssues);
    }

    private void onSearchStringChanged(String search) {
        // A null string becomes empty, so getSearchString never returns null.
        searchString = search == null ? "" : search;
        IssuesViewStateService state = serviceProvider.getService(IssuesViewStateService.class);
        if (state != null) {
            state.setLocalViewUserSearchString(searchString);
        }
        // The listener hears the change only after it is saved.
        onSearchChanged.accept(searchString);
    }

    private void onDiffTypeSelected(@NotNull IssueDiffType diffType) {
        IssuesViewStateService state = serviceProvider.getService(IssuesViewStateService.class);
        if (state != null) {
            // The diff type is only saved; no listener is told.
            state.setLocalViewDiffType(diffType);
        }
    }
}
