package com.solnotix.core.services.view;

import com.solnotix.core.models.view.ErrorStateEnum;
import com.solnotix.core.models.view.StatusView;
import com.solnotix.core.models.view.StatusViewTabEnum;

import org.jetbrains.annotations.NotNull;

/**
 * Access to the presenter of the status (overview) view.
 */
public interface StatusViewPresenterProvider {
    /**
     * Binds a (new) status view to the presenter.
     */
    void bindToStatusView(@NotNull StatusView view);

    /**
     * Opens the status view.
     */
    void showStatusView();

    /**
     * Shows an error state in the status view.
     */
    void updateStatusView(@NotNull ErrorStateEnum state);

    /**
     * Selects a tab of the status view.
     */
    void openSelectedNavigationPanel(@NotNull StatusViewTabEnum paneEnum);
}
