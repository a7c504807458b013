package com.solnotix.core.scan.view;

import com.solnotix.core.models.view.ErrorStateEnum;
import com.solnotix.core.models.view.StatusView;
import com.solnotix.core.models.view.StatusViewTabEnum;
import com.solnotix.core.services.PluginStateService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Presenter of the status view. It exists before any view: the warning state it is given is
 * kept and applied when a view is bound, so the view never opens blank.
 */
public class StatusViewPresenter extends ProviderBase {
    // No locks: view calls wait for the UI thread, which may itself be binding a view.
    private volatile StatusView view;
    /**
     * Null whenever no view is bound.
     */
    private volatile ProductsTabPresenter productsTabPresenter;
    private volatile NotificationsTabPresenter notificationsTabPresenter;
    /**
     * Null means never set. A set value, true or false, is replayed on each bind.
     */
    private volatile Boolean showWarning;
    /**
     * Kept across views and replayed on bind; null until first reported.
     */
    private volatile ErrorStateEnum errorState;

    public StatusViewPresenter(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * Drives a new view (replacing any earlier one) and returns whether a warning state was already
     * known and applied to it.
     */
    public boolean bind(@NotNull StatusView newView) {
        // Disposes the tab presenters of any earlier view before new ones are made.
        unbind();
        newView.setOnNavigationPanelSelectionAction(this::selectNavigationPanel);
        final NotificationsTabPresenter notifications = new NotificationsTabPresenter(getServiceProvider(), newView.getNotificationsTabView());
        // Captured in a local so the products tab alerts this view's notifications presenter, even
        // if the field is replaced later.
        notificationsTabPresenter = notifications;
        productsTabPresenter = new ProductsTabPresenter(getServiceProvider(), newView.getProductsTabView(), notifications::updateAlerts);
        // Published only after both tab presenters exist. Warning updates arriving now reach the
        // view, and the stored state is replayed below.
        view = newView;
        // A closed view stops the listening, unless a newer view was bound meanwhile.
        if (newView instanceof Widget) {
            ((Widget) newView).addDisposeListener(event -> {
                // A disposed older view must not unbind the view that replaced it.
                if (view == newView) {
                    unbind();
                }
            });
        }
        newView.showProductsTabView();
        if (errorState != null) {
            newView.updateWarningMessage(errorState);
        }
        if (showWarning != null) {
            applyWarningVisibility();
        }
        showWelcomeIfRequested();
        // False means the view shows the default warning visibility until showOrHideWarningMessage
        // is called.
        return showWarning != null;
    }

    /** Stops driving the current view, if any. */
    public void unbind() {
        final ProductsTabPresenter products = productsTabPresenter;
        if (products != null) {
            products.dispose();
        }
        final NotificationsTabPresenter notifications = notificationsTabPresenter;
        if (notifications != null) {
            notifications.dispose();
        }
        // Fields are cleared after the dispose calls, so the getters return null while no view is
        // bound.
        view = null;
        productsTabPresenter = null;
        notificationsTabPresenter = null;
    }

    public void showOrHideWarningMessage(boolean show) {
        // Stored even with no view bound, so the next bind applies it.
        showWarning = show;
        applyWarningVisibility();
    }

    public void updateWarningMessage(@NotNull ErrorStateEnum state) {
        errorState = state;
        final StatusView current = view;
        if (current != null) {
            current.updateWarningMessage(state);
        }
    }

    public void selectNavigationPanel(@NotNull StatusViewTabEnum tab) {
        final StatusView current = view;
        if (current == null) {
            return;
        }
        if (tab == StatusViewTabEnum.NOTIFICATIONS) {
            current.showNotificationsTabView();
        } else {
            current.showProductsTabView();
        }
    }

    @Nullable
    public NotificationsTabPresenter getNotificationsTabPresenter() {
        return notificationsTabPresenter;
    }

    @Nullable
    public ProductsTabPresenter getProductsTabPresenter() {
        return productsTabPresenter;
    }

    private void applyWarningVisibility() {
        final StatusView current = view;
        if (current == null) {
            return;
        }
        // Boolean.TRUE.equals treats an unset value as hidden without unboxing null.
        if (Boolean.TRUE.equals(showWarning)) {
            current.showWarningMessage();
        } else {
            current.hideWarningMessage();
        }
    }

    /** On the first start after an install or update, the welcome notification opens once. */
    private void showWelcomeIfRequested() {
        final PluginStateService pluginState = getServiceProvider().getService(PluginStateService.class);
        if (pluginState != null && pluginState.shouldForceShowWelcomeMessage()) {
            // The flag is cleared before anything is shown, so the welcome opens at most once even
            // if showing it fails.
            pluginState.setShouldForceShowWelcomeMessage(false);
            selectNavigationPanel(StatusViewTabEnum.NOTIFICATIONS);
            final NotificationsTabPresenter notifications = notificationsTabPresenter;
            if (notifications != null) {
                // Shows the alert at index 0 of the notifications tab.
                notifications.showAlert(0);
            }
        }
    }
}
