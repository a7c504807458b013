/*
 * Tracks which tabs are open and, when a code-analysis or open-source-analysis tab opens for the
 * first time since it was last closed, asks the issue filter service to refilter that tab. The
 * open-tab set is shared by all callers and guarded by locking on the set itself. tabAdded updates
 * the set inside the lock but requests filtering only after leaving it, so other tab calls never
 * wait on the filter request.
 */
package com.solnotix.core.scan;

import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.tabs.SolnoTixTab;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the set of open tabs; a code-analysis or open-source tab that opens is filtered again so it
 * shows the current issues.
 */
public class IssueTabServiceImpl extends ProviderBase implements IssueTabService {
    /**
     * EnumSet is not thread-safe, so every access below synchronizes on this set; it holds each
     * tab at most once.
     */
    private final Set<SolnoTixTab> openTabs = EnumSet.noneOf(SolnoTixTab.class);

    public IssueTabServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public void tabAdded(@NotNull SolnoTixTab tab) {
        boolean added;
        synchronized (openTabs) {
            // add returns false when the tab was already open, so a repeated tabAdded for the same
            // tab does not refilter again.
            added = openTabs.add(tab);
        }
        SolnoTixIssuesTab issuesTab = tab.getIssuesTab();
        // Only the two analysis tabs trigger filtering; other issue tabs, and a tab that was
        // already open, are only recorded.
        if (added && (issuesTab == SolnoTixIssuesTab.CODE_ANALYSIS || issuesTab == SolnoTixIssuesTab.OPEN_SOURCE_ANALYSIS)) {
            IssueFilterService filterService = getServiceProvider().getService(IssueFilterService.class);
            // When the filter service is absent from the provider, the tab is recorded but not
            // refiltered.
            if (filterService != null) {
                filterService.filterIssuesAsync(issuesTab);
            }
        }
    }

    @Override
    public void tabRemoved(@NotNull SolnoTixTab tab) {
        synchronized (openTabs) {
            // Removing a tab that is not open does nothing; after removal, the next tabAdded for
            // that tab counts as a new opening and refilters again.
            openTabs.remove(tab);
        }
    }

    @Override
    public boolean isTabOpen(@NotNull SolnoTixTab tab) {
        synchronized (openTabs) {
            return openTabs.contains(tab);
        }
    }
}
