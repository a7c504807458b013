package com.solnotix.core.issues.services;

import java.time.Clock;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.models.issues.RemoteIssue;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.Messages;

import io.grpc.Channel;

/**
 * The pages of issues loaded so far from the controller, page by page; a page arriving after
 * {@link #reset()} is dropped.
 */
public abstract class PagedIssuesLoader extends ProviderBase {
    /**
     * Given to every issue built from the rows.
     */
    protected final Clock clock = Clock.systemUTC();
    private final List<RemoteIssue> issues = new ArrayList<>();
    /**
     * Number of the next page to load; 0 is the first.
     */
    private int nextPage;
    /**
     * Raised by dropLoadingPages; a load whose generation no longer matches is not appended.
     */
    private int generation;
    /**
     * True until a page reports no next page; reset sets it back.
     */
    private boolean hasMorePages = true;

    protected PagedIssuesLoader(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /** Gives the call for the next page the channel and the page number; fails while the controller does not run. */
    @NotNull
    protected final synchronized <T> ListenableFuture<T> loadNextPage(@NotNull BiFunction<Channel, Integer, ListenableFuture<T>> call) {
        ControllerClientService client = getServiceProvider().getService(ControllerClientService.class);
        Optional<Channel> channel = client == null ? Optional.empty() : client.getChannel();
        if (channel.isEmpty()) {
            // A failed future rather than an exception, so callers handle it in their callbacks.
            return Futures.immediateFailedFuture(new IllegalStateException(Messages.getMessage("TeamViewControllerNotRunning")));
        }
        return call.apply(channel.get(), nextPage);
    }

    /** The generation a load starts in; {@link #reset()} starts a new one. */
    protected final synchronized int generation() {
        return generation;
    }

    /** Appends a page unless the loader was reset since its load started or it is not the next page. */
    protected final synchronized boolean append(int page, int loadGeneration, @NotNull List<RemoteIssue> pageIssues, boolean hasNextPage) {
        // E.g. a load starts in generation 2 for page 3; a reset raises the generation to 3, so
        // the page is ignored. A second answer for the same page is ignored too, since nextPage
        // has moved on.
        if (generation != loadGeneration || nextPage != page) {
            return false;
        }
        issues.addAll(pageIssues);
        nextPage++;
        hasMorePages = hasNextPage;
        return true;
    }

    /** Makes pages still loading arrive too late to be appended. */
    protected final synchronized void dropLoadingPages() {
        generation++;
    }

    /** Drops the loaded pages; the next load starts with the first page. */
    public synchronized void reset() {
        dropLoadingPages();
        issues.clear();
        nextPage = 0;
        hasMorePages = true;
    }

    @NotNull
    public synchronized ImmutableList<RemoteIssue> getIssues() {
        // A copy, so callers can go through it without holding the lock.
        return ImmutableList.copyOf(issues);
    }

    public synchronized int getIssueCount() {
        return issues.size();
    }

    @Nullable
    public synchronized RemoteIssue getIssue(int index) {
        // An index out of range gives null instead of throwing.
        return index >= 0 && index < issues.size() ? issues.get(index) : null;
    }

    public synchronized boolean hasMorePages() {
        return hasMorePages;
    }
}
