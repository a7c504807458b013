package com.solnotix.core.issues.services;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.solnotix.controller.services.sources.ListLocalIssuesRequest;
import com.solnotix.controller.services.sources.SourcesServiceGrpc;
import com.solnotix.core.controller.ControllerCalls;
import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.services.ServiceProvider;

/**
 * Loads, page by page, the issues of the local scans run with a scan configuration, and keeps the
 * pages loaded so far.
 */
public class LocalViewIssueLoader extends PagedIssuesLoader {
    /**
     * The last value a page reported; a dropped page leaves it unchanged.
     */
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
        return loadNextPage((channel, page) -> {
            // Read when the call starts, so a reset before the response arrives makes append drop
            // it.
            final int loadGeneration = generation();
            ListLocalIssuesRequest.Builder request = ListLocalIssuesRequest.newBuilder().setPage(page);
            // Without a configuration the request carries none.
            if (scanConfiguration != null) {
                request.setScanConfiguration(scanConfiguration);
            }
            return Futures.transform(ControllerCalls.unary(SourcesServiceGrpc.newStub(channel)::listLocalIssues, request.build()),
                    response -> {
                        // Locks the loader, so appending and updating hasResults happen together.
                        synchronized (this) {
                            if (append(page, loadGeneration, RemoteIssuesLoader.toIssues(response.getIssuesList(), Domain.SAST, clock),
                                    response.getHasNextPage())) {
                                hasResults = response.getHasResults();
                            }
                            // A dropped page gives the previous value.
                            return hasResults;
                        }
                    }, MoreExecutors.directExecutor());
        });
    }
}
