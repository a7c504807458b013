package com.solnotix.core.issues.presenters.localView;

/**
 * Presenter of the local view's filter component. The IDE builds no filter component (its
 * {@code UiComponentFactory.createLocalViewFilterViewComponent} gives none), so nothing drives it
 * yet; the filter header is driven by {@link LocalViewFilterPresenter}.
 */
public final class LocalViewFilterViewPresenter {
    /**
     * Not instantiable: the class has no members.
     */
    private LocalViewFilterViewPresenter() {
    }
}
