/*
 * Holds a shared error flag and forces the SAST view open the first time the flag turns true. It
 * rearms once the flag is cleared again.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UiComponentFactory;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.services.view.SigmaErrorService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public class SigmaErrorServiceImpl extends ProviderBase implements SigmaErrorService {
    AtomicBoolean sigmaError = new AtomicBoolean(false);
    AtomicBoolean isFirstTimeShown = new AtomicBoolean(true);

    public SigmaErrorServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public Boolean getSigmaError() {
        return sigmaError.get();
    }

    @Override
    public void setSigmaError(@NotNull Boolean error) {
        sigmaError.set(error);
        // isFirstErrorTrigger runs before the error check so that a false value can rearm it.
        // Trace: setting true shows the view, true again does not, false rearms, and the next true
        // shows it again.
        if (isFirstErrorTrigger() && error)
            getServiceProvider().getService(UiComponentFactory.class).forceShowSASTView();
    }

    private Boolean isFirstErrorTrigger() {
        if (sigmaError.get() && isFirstTimeShown.get()) {
            isFirstTimeShown.set(false);
            return true;
        }
        if (!sigmaError.get() && !isFirstTimeShown.get()) {
            isFirstTimeShown.set(true);
        }
        return false;
    }
}
