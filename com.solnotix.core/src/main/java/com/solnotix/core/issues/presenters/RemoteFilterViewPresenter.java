package com.solnotix.core.issues.presenters;

/**
 * Presenter of the team view's filter component. The IDE builds no filter component (its
 * {@code UiComponentFactory.createRemoteFilterViewComponent} gives none), so nothing drives it yet.
 */
public final class RemoteFilterViewPresenter {
    /**
     * Private and empty, so the class is never instantiated.
     */
    private RemoteFilterViewPresenter() {
    }
}
