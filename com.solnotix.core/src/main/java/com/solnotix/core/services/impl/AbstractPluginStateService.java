package com.solnotix.core.services.impl;

import com.solnotix.core.services.PlugInStateProvider;
import com.solnotix.core.services.PluginStateService;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the plug-in state services: state-change listeners and the reset to the state of a
 * fresh install. Storing the state is up to the IDE's implementation.
 */
public abstract class AbstractPluginStateService implements PluginStateService, PlugInStateProvider {
    private static final CSLogger logger = Logger.getLogger(AbstractPluginStateService.class.getName());

    /**
     * Copy-on-write lets a listener subscribe while a notification is running; that notification
     * goes on over the list as it was when it started. A listener added twice is called twice.
     */
    private final List<Consumer<PluginStateTypeEnum>> stateChangeListeners = new CopyOnWriteArrayList<>();

    @Override
    public void subscribeStateChangeListener(@NotNull Consumer<PluginStateTypeEnum> listener) {
        stateChangeListeners.add(listener);
    }

    @Override
    public void notifyListenersOfStateChange(@NotNull PluginStateTypeEnum stateType) {
        for (Consumer<PluginStateTypeEnum> listener : stateChangeListeners) {
            // Each listener has its own catch, so one failing listener does not keep the later
            // ones from hearing of the change. Errors are not caught and end the loop.
            try {
                listener.accept(stateType);
            } catch (RuntimeException e) {
                logger.error("Plug-in state listener failed for " + stateType, e);
            }
        }
    }

    /**
     * Sets the state back to that of a fresh install.
     */
    @NotNull
    @Override
    public ListenableFuture<Void> resetAsync() {
        // Every setter runs before returning, so the returned future is already complete and
        // callers waiting on it never block.
        setIsNewPluginInstall(true);
        setShouldForceShowWelcomeMessage(true);
        setShouldForceShowInstalledVersionsMessage(false);
        setAnalyzeOnChange(false);
        setWarnBeforeAutoModeCancelsManualScanPreference(true);
        setSelectedSolnoTixToolWindowTab(null);
        return Futures.immediateVoidFuture();
    }
}
