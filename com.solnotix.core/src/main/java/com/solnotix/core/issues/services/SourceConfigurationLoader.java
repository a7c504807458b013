package com.solnotix.core.issues.services;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.solnotix.controller.RemoteReference;
import com.solnotix.core.issues.models.SourcePage;
import com.solnotix.core.models.exceptions.ApplyException;

/**
 * The team view's sources: the servers the user is signed in to, their projects and branches, and
 * the source chosen for each server.
 */
public interface SourceConfigurationLoader {
    /**
     * The servers whose sign-in stored credentials, each as a reference without project and
     * branch. Fails when the controller does not run.
     */
    @NotNull
    ListenableFuture<ImmutableList<RemoteReference>> loadServerConnectionsAsync();

    /**
     * One page of the projects of a server (parent without project) or of the branches of a
     * project. Fails when the server refuses (no sign-in).
     */
    @NotNull
    ListenableFuture<SourcePage> loadSourceItemsAsync(@NotNull RemoteReference parent, int page);

    /** The chosen sources (complete references), one per server at most. */
    @NotNull
    ImmutableList<RemoteReference> getConfiguredSources();

    /**
     * Replaces the chosen sources and tells the listeners.
     *
     * @throws ApplyException when they cannot be stored
     */
    void setConfiguredSources(@NotNull List<RemoteReference> sources) throws ApplyException;

    /** The source whose issues the team view shows: the picked one, else the first chosen one, else null. */
    @Nullable
    RemoteReference getSelectedSource();

    /** Picks the source the team view shows and tells the listeners. */
    void setSelectedSource(@NotNull RemoteReference source);

    /**
     * Runs the listener (on the thread making the change) whenever the chosen sources or the
     * picked source change.
     */
    void addSourcesChangedListener(@NotNull Runnable listener);

    /**
     * Removes a listener added with addSourcesChangedListener; it no longer runs on later changes.
     */
    void removeSourcesChangedListener(@NotNull Runnable listener);
}
