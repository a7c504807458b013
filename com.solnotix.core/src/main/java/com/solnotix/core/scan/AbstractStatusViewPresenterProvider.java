package com.solnotix.core.scan;

import com.solnotix.core.models.view.ErrorStateEnum;
import com.solnotix.core.models.view.StatusView;
import com.solnotix.core.scan.view.StatusViewPresenter;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.services.view.StatusViewPresenterProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the one status-view presenter and binds each opened status view to it. The IDE subclass
 * opens the view and decides when the warning shows.
 */
public abstract class AbstractStatusViewPresenterProvider extends ProviderBase implements StatusViewPresenterProvider {
    private final StatusViewPresenter presenter;

    protected AbstractStatusViewPresenterProvider(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
        // One presenter is made per provider and the field is final, so every view bound here
        // shares this instance for the provider's lifetime.
        presenter = new StatusViewPresenter(serviceProvider);
    }

    /**
     * Binds the view; when no warning state is known yet, the subclass works it out for the
     * no-project case, so the view shows either the warning or its tabs.
     */
    @Override
    public void bindToStatusView(@NotNull StatusView view) {
        if (!presenter.bind(view)) {
            updateStatusView(ErrorStateEnum.NoProjectOpen);
        }
    }

    /**
     * Subclasses reach the shared presenter through this to open the view and show or clear the
     * warning.
     */
    @NotNull
    protected StatusViewPresenter getPresenter() {
        return presenter;
    }
}
