package com.solnotix.core.services;

import com.google.common.util.concurrent.ListenableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * A service holding plug-in state that can be reset.
 */
public interface PlugInStateProvider {
    /**
     * Resets the state to its initial values.
     */
    @NotNull
    ListenableFuture<Void> resetAsync();
}
