package com.solnotix.core.services.view;

import com.solnotix.core.models.view.ContributingDetailView;

import org.jetbrains.annotations.NotNull;

/**
 * Connects the contributing-details view to its presenter.
 */
public interface ContributingDetailPresenterProvider {
    /**
     * Binds a (new) contributing-details view to the presenter.
     */
    void bindToContributingDetailView(@NotNull ContributingDetailView view);
}
