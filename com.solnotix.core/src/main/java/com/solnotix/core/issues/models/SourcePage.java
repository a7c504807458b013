package com.solnotix.core.issues.models;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.google.common.collect.ImmutableList;

/**
 * One page of source names (projects of a server or branches of a project).
 */
public final class SourcePage {
    private final ImmutableList<String> names;
    /**
     * Whether another page of names follows this one.
     */
    private final boolean hasNextPage;

    public SourcePage(@NotNull List<String> names, boolean hasNextPage) {
        // The names are copied, so later changes to the caller's list do not reach the page.
        this.names = ImmutableList.copyOf(names);
        this.hasNextPage = hasNextPage;
    }

    @NotNull
    public ImmutableList<String> getNames() {
        return names;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }
}
