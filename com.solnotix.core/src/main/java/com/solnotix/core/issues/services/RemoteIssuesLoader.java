package com.solnotix.core.issues.services;

import java.time.Clock;
import java.time.Instant;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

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
import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.issues.IssueImpact;
import com.solnotix.core.models.issues.RemoteIssue;
import com.solnotix.core.services.ServiceProvider;

/**
 * Loads, page by page, the issues a server holds for a source, and keeps the pages loaded so far.
 * Each source change starts over with {@link #reset()}.
 */
public class RemoteIssuesLoader extends PagedIssuesLoader {
    /**
     * Only the newest load; cancel reaches only this one.
     */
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
        return loadNextPage((channel, page) -> {
            final int loadGeneration = generation();
            ListenableFuture<ImmutableList<RemoteIssue>> result = Futures.transform(
                    ControllerCalls.unary(SourcesServiceGrpc.newStub(channel)::listRemoteIssues,
                            ListRemoteIssuesRequest.newBuilder().setSource(source).setPage(page).build()),
                    response -> {
                        ImmutableList<RemoteIssue> pageIssues = toIssues(response.getIssuesList(),
                                source.getServerType() == ServerType.BlackDuckHub ? Domain.SCA : Domain.SAST, clock);
                        // The page is returned to the caller even when it is not appended.
                        append(page, loadGeneration, pageIssues, response.getHasNextPage());
                        return pageIssues;
                    }, MoreExecutors.directExecutor());
            // Replaces any earlier load, which cancel no longer reaches.
            pending = result;
            return result;
        });
    }

    /** Drops the loaded pages; the next load starts with the first page. */
    @Override
    public synchronized void reset() {
        // Both calls raise the generation; all that matters is that it changed.
        cancel();
        super.reset();
    }

    /** Cancels a page load in progress. */
    public synchronized void cancel() {
        // a page arriving anyway belongs to an older generation and is not appended
        dropLoadingPages();
        if (pending != null && !pending.isDone()) {
            // May interrupt the call still running.
            pending.cancel(true);
        }
        pending = null;
    }

    /** Turns the rows a server reports into issues of the domain. */
    @NotNull
    static ImmutableList<RemoteIssue> toIssues(@NotNull List<RemoteIssueRow> rows, @NotNull Domain domain, @NotNull Clock clock) {
        ImmutableList.Builder<RemoteIssue> result = ImmutableList.builder();
        for (RemoteIssueRow row : rows) {
            // A line number of 0 or less becomes null; the detection time is given in epoch
            // seconds.
            result.add(new RemoteIssue(row.getId(), row.getId(), domain, impactOf(row.getImpact()), row.getType(),
                    row.getFilePath(), row.getLineNumber() > 0 ? row.getLineNumber() : null,
                    Instant.ofEpochSecond(row.getFirstDetectedEpochSecond()), clock));
        }
        return result.build();
    }

    @NotNull
    private static IssueImpact impactOf(@NotNull String impact) {
        try {
            // Case-insensitive, e.g. "high" becomes HIGH; text naming no impact gives UNSPECIFIED
            // instead of failing.
            return IssueImpact.valueOf(impact.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return IssueImpact.UNSPECIFIED;
        }
    }
}
