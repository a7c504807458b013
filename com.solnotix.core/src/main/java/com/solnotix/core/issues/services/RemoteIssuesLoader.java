package com.solnotix.core.issues.services;

import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.solnotix.controller.RemoteReference;
import com.solnotix.controller.ServerType;
import com.solnotix.controller.services.sources.ListRemoteIssuesRequest;
import com.solnotix.controller.services.sources.RemoteIssueRow;
import com.solnotix.controller.services.sources.SourcesServiceGrpc;
import com.solnotix.core.controller.ControllerCalls;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.issues.IssueImpact;
import com.solnotix.core.models.issues.RemoteIssue;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.Messages;

import io.grpc.Channel;

/**
 * Loads, page by page, the issues a server holds for a source, and keeps the pages loaded so far.
 * Each source change starts over with {@link #reset()}.
 */
public class RemoteIssuesLoader extends ProviderBase {
    private final Clock clock = Clock.systemUTC();
    private final List<RemoteIssue> issues = new ArrayList<>();
    private int nextPage;
    private int generation;
    private boolean hasMorePages = true;
    private ListenableFuture<?> pending;

    public RemoteIssuesLoader(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * Loads the next page of the source's issues and appends it; the future gives the page. A
     * page arriving after {@link #reset()} or {@link #cancel()} is dropped.
     */
    @NotNull
    public synchronized ListenableFuture<ImmutableList<RemoteIssue>> loadNextPageAsync(@NotNull RemoteReference source) {
        ControllerClientService client = getServiceProvider().getService(ControllerClientService.class);
        Optional<Channel> channel = client == null ? Optional.empty() : client.getChannel();
        if (channel.isEmpty()) {
            return Futures.immediateFailedFuture(new IllegalStateException(Messages.getMessage("TeamViewControllerNotRunning")));
        }
        final int page = nextPage;
        final int loadGeneration = generation;
        ListenableFuture<ImmutableList<RemoteIssue>> result = Futures.transform(
                ControllerCalls.unary(SourcesServiceGrpc.newStub(channel.get())::listRemoteIssues,
                        ListRemoteIssuesRequest.newBuilder().setSource(source).setPage(page).build()),
                response -> {
                    ImmutableList<RemoteIssue> pageIssues = toIssues(response.getIssuesList(),
                            source.getServerType() == ServerType.BlackDuckHub ? Domain.SCA : Domain.SAST, clock);
                    synchronized (this) {
                        if (generation == loadGeneration && nextPage == page) {
                            issues.addAll(pageIssues);
                            nextPage++;
                            hasMorePages = response.getHasNextPage();
                        }
                    }
                    return pageIssues;
                }, MoreExecutors.directExecutor());
        pending = result;
        return result;
    }

    /** Drops the loaded pages; the next load starts with the first page. */
    public synchronized void reset() {
        cancel();
        issues.clear();
        nextPage = 0;
        hasMorePages = true;
    }

    /** Cancels a page load in progress. */
    public synchronized void cancel() {
        // a page arriving anyway belongs to an older generation and is not appended
        generation++;
        if (pending != null && !pending.isDone()) {
            pending.cancel(true);
        }
        pending = null;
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

    /** Turns the rows a server reports into issues of the domain. */
    @NotNull
    static ImmutableList<RemoteIssue> toIssues(@NotNull List<RemoteIssueRow> rows, @NotNull Domain domain, @NotNull Clock clock) {
        ImmutableList.Builder<RemoteIssue> result = ImmutableList.builder();
        for (RemoteIssueRow row : rows) {
            result.add(new RemoteIssue(row.getId(), row.getId(), domain, impactOf(row.getImpact()), row.getType(),
                    row.getFilePath(), row.getLineNumber() > 0 ? row.getLineNumber() : null,
                    Instant.ofEpochSecond(row.getFirstDetectedEpochSecond()), clock));
        }
        return result.build();
    }

    @NotNull
    private static IssueImpact impactOf(@NotNull String impact) {
        try {
            return IssueImpact.valueOf(impact.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return IssueImpact.UNSPECIFIED;
        }
    }
}
