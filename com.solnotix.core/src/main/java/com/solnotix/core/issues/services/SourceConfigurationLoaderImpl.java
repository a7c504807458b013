/*
 * Lists the servers that have stored credentials and the source items under a server through
 * controller gRPC calls, and persists the user's configured sources as numbered child preference
 * nodes. Each remote method first resolves a channel future from the controller client, so a
 * missing controller shows up as a failed future rather than a thrown exception. Reads and writes
 * of the stored sources and of the in-memory selected source are serialised on this object's
 * monitor. Changes to the configured or selected source are announced to the registered Runnable
 * listeners after the lock is released.
 */
package com.solnotix.core.issues.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.solnotix.controller.RemoteReference;
import com.solnotix.controller.ServerType;
import com.solnotix.controller.services.settings.ServerSettings;
import com.solnotix.controller.services.settings.ServerSettingsRequest;
import com.solnotix.controller.services.settings.SettingsServiceGrpc;
import com.solnotix.controller.services.sources.ListSourceItemsRequest;
import com.solnotix.controller.services.sources.SourcesServiceGrpc;
import com.solnotix.core.controller.ControllerCalls;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.issues.models.SourcePage;
import com.solnotix.core.models.exceptions.ApplyException;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import io.grpc.Channel;

/**
 * Reads the signed-in servers and their sources from the controller and keeps the chosen sources
 * in the workspace preferences of the core bundle.
 */
public class SourceConfigurationLoaderImpl extends ProviderBase implements SourceConfigurationLoader {
    private static final CSLogger logger = Logger.getLogger(SourceConfigurationLoaderImpl.class.getName());
    /** Server kinds whose sources the team view shows. */
    static final List<ServerType> SOURCE_SERVER_TYPES = List.of(ServerType.Polaris, ServerType.CoverityOnPolaris,
            ServerType.CoverityConnect, ServerType.BlackDuckHub);

    /**
     * Parent node of the configured sources; each child node holds the four fields of one
     * RemoteReference.
     */
    private final Preferences store;
    /**
     * Copy-on-write, so notifyListeners iterates a snapshot and a running listener may add or
     * remove listeners.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    /**
     * Held only in memory and guarded by this; it may name a source that is no longer configured,
     * which getSelectedSource then ignores.
     */
    private RemoteReference selectedSource;

    public SourceConfigurationLoaderImpl(@NotNull ServiceProvider serviceProvider) {
        // Sources live in the workspace (instance) scope under the core bundle's node, in a child
        // named teamViewSources.
        this(serviceProvider, InstanceScope.INSTANCE.getNode("com.solnotix.core").node("teamViewSources"));
    }

    SourceConfigurationLoaderImpl(@NotNull ServiceProvider serviceProvider, @NotNull Preferences store) {
        super(serviceProvider);
        this.store = store;
    }

    @NotNull
    private ListenableFuture<Channel> channel() {
        ControllerClientService client = getServiceProvider().getService(ControllerClientService.class);
        // A missing client service and a client without a channel are treated the same.
        Optional<Channel> channel = client == null ? Optional.empty() : client.getChannel();
        // The failed future carries the localised not-running message, so callers chaining on it
        // see that text.
        return channel.<ListenableFuture<Channel>>map(Futures::immediateFuture)
                .orElseGet(() -> Futures.immediateFailedFuture(new IllegalStateException(Messages.getMessage("TeamViewControllerNotRunning"))));
    }

    @NotNull
    @Override
    public ListenableFuture<ImmutableList<RemoteReference>> loadServerConnectionsAsync() {
        return Futures.transformAsync(channel(), channel -> {
            List<ListenableFuture<ServerSettings>> settings = new ArrayList<>();
            // One settings request per type in SOURCE_SERVER_TYPES, so four calls are sent
            // together.
            for (ServerType type : SOURCE_SERVER_TYPES) {
                settings.add(ControllerCalls.unary(SettingsServiceGrpc.newStub(channel)::getServerSettings,
                        ServerSettingsRequest.newBuilder().setServerType(type).build()));
            }
            // allAsList fails as a whole if any single settings call fails; on success the results
            // keep the order of SOURCE_SERVER_TYPES.
            return Futures.transform(Futures.allAsList(settings), all -> {
                ImmutableList.Builder<RemoteReference> connections = ImmutableList.builder();
                for (ServerSettings server : all) {
                    // Only servers with stored credentials count, so if just Polaris and Coverity
                    // Connect have credentials the list holds those two references in that order.
                    if (server.getCredentialsStored()) {
                        connections.add(RemoteReference.newBuilder()
                                .setServerType(server.getServerType())
                                .setServerUrl(server.getServerUrl())
                                .build());
                    }
                }
                // The references carry type and URL only; project and branch stay unset.
                return connections.build();
            }, MoreExecutors.directExecutor());
        }, MoreExecutors.directExecutor());
    }

    @NotNull
    @Override
    public ListenableFuture<SourcePage> loadSourceItemsAsync(@NotNull RemoteReference parent, int page) {
        // One listSourceItems call for the given parent and page, mapped to the item names and
        // whether a further page exists.
        return Futures.transformAsync(channel(), channel -> Futures.transform(
                ControllerCalls.unary(SourcesServiceGrpc.newStub(channel)::listSourceItems,
                        ListSourceItemsRequest.newBuilder().setParent(parent).setPage(page).build()),
                response -> new SourcePage(response.getNamesList(), response.getHasNextPage()),
                MoreExecutors.directExecutor()), MoreExecutors.directExecutor());
    }

    @NotNull
    @Override
    public synchronized ImmutableList<RemoteReference> getConfiguredSources() {
        ImmutableList.Builder<RemoteReference> sources = ImmutableList.builder();
        try {
            for (String child : store.childrenNames()) {
                Preferences node = store.node(child);
                // Absent keys read as 0 and empty strings; a number forNumber does not know yields
                // null, which becomes UnknownServerType.
                ServerType type = ServerType.forNumber(node.getInt("serverType", 0));
                sources.add(RemoteReference.newBuilder()
                        .setServerType(type == null ? ServerType.UnknownServerType : type)
                        .setServerUrl(node.get("serverUrl", ""))
                        .setProject(node.get("project", ""))
                        .setBranch(node.get("branch", ""))
                        .build());
            }
        } catch (BackingStoreException e) {
            // The failure is only logged, so the result holds the sources read before it, possibly
            // none.
            logger.warn("Cannot read the configured sources", e);
        }
        return sources.build();
    }

    @Override
    public void setConfiguredSources(@NotNull List<RemoteReference> sources) throws ApplyException {
        synchronized (this) {
            try {
                // Every old entry is removed first, so no stale child survives a shorter list.
                for (String child : store.childrenNames()) {
                    store.node(child).removeNode();
                }
                int index = 0;
                for (RemoteReference source : sources) {
                    // Children are named 0, 1, 2 in list order; duplicate sources each get their
                    // own node.
                    Preferences node = store.node(Integer.toString(index++));
                    node.putInt("serverType", source.getServerTypeValue());
                    node.put("serverUrl", source.getServerUrl());
                    node.put("project", source.getProject());
                    node.put("branch", source.getBranch());
                }
                // A failure in flush or in the steps above surfaces as ApplyException, and then no
                // listener is called.
                store.flush();
            } catch (BackingStoreException e) {
                throw new ApplyException(e.getMessage(), e);
            }
        }
        // Listeners run outside the lock and only after a successful write.
        notifyListeners();
    }

    @Nullable
    @Override
    public RemoteReference getSelectedSource() {
        // Read before taking the lock; getConfiguredSources takes the same lock itself.
        ImmutableList<RemoteReference> configured = getConfiguredSources();
        synchronized (this) {
            // contains compares with equals, so a selection that was removed from the
            // configuration falls through.
            if (selectedSource != null && configured.contains(selectedSource)) {
                return selectedSource;
            }
        }
        // The fallback is the first configured source, or null when none is configured.
        return configured.isEmpty() ? null : configured.get(0);
    }

    @Override
    public void setSelectedSource(@NotNull RemoteReference source) {
        synchronized (this) {
            // Stored even when not configured; getSelectedSource returns it only once it is
            // configured.
            selectedSource = source;
        }
        notifyListeners();
    }

    private void notifyListeners() {
        for (Runnable listener : listeners) {
            try {
                // A RuntimeException from one listener is logged at debug level and the loop goes
                // on; other throwables propagate.
                listener.run();
            } catch (RuntimeException e) {
                // a listener of a closed view fails on its disposed widgets; the others still run
                logger.debug("A sources listener failed: " + e);
            }
        }
    }

    @Override
    public void addSourcesChangedListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    @Override
    public void removeSourcesChangedListener(@NotNull Runnable listener) {
        // Removes one occurrence, so a listener added twice runs twice and needs two removals.
        listeners.remove(listener);
    }
}
