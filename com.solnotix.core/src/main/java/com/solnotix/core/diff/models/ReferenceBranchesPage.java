package com.solnotix.core.diff.models;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.google.common.collect.ImmutableList;

/**
 * One page of reference-branch names for the local view's "compare with" section.
 */
public final class ReferenceBranchesPage {
    private final ImmutableList<String> branchNames;
    private final String nextPageToken;

    public ReferenceBranchesPage(@NotNull List<String> branchNames, @Nullable String nextPageToken) {
        // The list is copied, so later changes to the caller's list do not show here.
        // ImmutableList.copyOf throws on null elements.
        this.branchNames = ImmutableList.copyOf(branchNames);
        this.nextPageToken = nextPageToken;
    }

    @NotNull
    public ImmutableList<String> getBranchNames() {
        return branchNames;
    }

    /** Token of the next page, or null on the last page. */
    @Nullable
    public String getNextPageToken() {
        return nextPageToken;
    }

    public boolean hasNextPage() {
        // An empty token also marks the last page, the same as null.
        return nextPageToken != null && !nextPageToken.isEmpty();
    }
}
