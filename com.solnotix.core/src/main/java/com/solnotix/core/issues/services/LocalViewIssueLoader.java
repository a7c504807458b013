package com.solnotix.core.issues.services;

import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.solnotix.controller.services.sources.ListLocalIssuesRequest;
import com.solnotix.controller.services.sources.SourcesServiceGrpc;
import com.solnotix.core.controller.ControllerCalls;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.issues.RemoteIssue;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.Messages;

import io.grpc.Channel;

/**
 * Loads, page by page, the issues of the local scans run with a scan configuration, and keeps the
 * pages loaded so far.
 */
public class LocalViewIssueLoader extends ProviderBase {
    private final Clock clock = Clock.systemUTC();
    private final List<RemoteIssue> issues = new ArrayList<>();
    private int nextPage;
    private int generation;
    private boolean hasMorePages = true;
    private boolean hasResults;

    public LocalViewIssueLoader(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * Loads the next page and appends it; the future tells whether any local scan has results.
     * A page arriving after {@link #reset()} is dropped.
     */
    @NotNull
    public synchronized ListenableFuture<Boolean> loadNextPageAsync(@Nullable String scanConfiguration) {
        ControllerClientService client = getServiceProvider().getService(ControllerClientService.class);
        Optional<Channel> channel = client == null ? Optional.empty() : client.getChannel();
        if (channel.isEmpty()) {
            return Futures.immediateFailedFuture(new IllegalStateException(Messages.getMessage("TeamViewControllerNotRunning")));
        }
        final int page = nextPage;
        final int loadGeneration = generation;
        ListLocalIssuesRequest.Builder request = ListLocalIssuesRequest.newBuilder().setPage(page);
        if (scanConfiguration != null) {
            request.setScanConfiguration(scanConfiguration);
        }
        return Futures.transform(ControllerCalls.unary(SourcesServiceGrpc.newStub(channel.get())::listLocalIssues, request.build()),
                response -> {
                    synchronized (this) {
                        if (generation == loadGeneration && nextPage == page) {
                            issues.addAll(RemoteIssuesLoader.toIssues(response.getIssuesList(), Domain.SAST, clock));
                            nextPage++;
                            hasMorePages = response.getHasNextPage();
                            hasResults = response.getHasResults();
                        }
                        return hasResults;
                    }
                }, MoreExecutors.directExecutor());
    }

    /** Drops the loaded pages; the next load starts with the first page. */
    public synchronized void reset() {
        generation++;
        issues.clear();
        nextPage = 0;
        hasMorePages = true;
    }

    @NotNull
    public synchronized ImmutableList<RemoteIssue> getIssues() {
        return ImmutableList.copyOf(issues);
    }

    public synchronized int getIssueCount() {
        return issues.size();
    }

    @Nullable
    public synchronized RemoteIssue getIssue(int index) {
        return index >= 0 && index < issues.size() ? issues.get(index) : null;
    }

    public synchronized boolean hasMorePages() {
        return hasMorePages;
    }
}
