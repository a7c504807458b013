/*
 * Stores each tab's issues and turns every change into follow-up work through afterChange: the
 * IssueFilterService refilters the tab, and the editor markers of each affected file are hidden
 * and shown again. setIssuesAsync swaps a whole list, setIssueDismissedAsync flips one issue's
 * flag, and requestReloadIssuesAsync only refilters. The issues map is guarded by this object's
 * monitor, and every service is looked up on each use and skipped when absent.
 */
package com.solnotix.core.scan;

import com.solnotix.core.models.issues.AbstractIssue;
import com.solnotix.core.models.issues.CodeEvent;
import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.issues.SASTIssue;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.services.EditorService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.services.concurrent.utils.MoreFutures;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the issues per tab. Every change is followed by a refilter of the tab (which updates its
 * view) and a redraw of the markers of the files the old and new issues lie in.
 */
public class IssueCoordinatorImpl extends ProviderBase implements IssueCoordinator {
    private static final CSLogger logger = Logger.getLogger(IssueCoordinatorImpl.class.getName());

    /**
     * A tab without an entry reads as empty; the stored lists are immutable, so a caller may keep
     * one while another thread replaces the entry.
     */
    private final Map<SolnoTixIssuesTab, ImmutableList<Issue>> issues = new EnumMap<>(SolnoTixIssuesTab.class);

    public IssueCoordinatorImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * The tab that shows issues of a domain.
     */
    @NotNull
    public static SolnoTixIssuesTab getTab(@NotNull Domain domain) {
        // Domain.SCA maps to the open-source tab; every other domain maps to code analysis.
        return domain == Domain.SCA ? SolnoTixIssuesTab.OPEN_SOURCE_ANALYSIS : SolnoTixIssuesTab.CODE_ANALYSIS;
    }

    @NotNull
    @Override
    public synchronized ImmutableList<Issue> getIssues(@NotNull SolnoTixIssuesTab tab) {
        return issues.getOrDefault(tab, ImmutableList.of());
    }

    @NotNull
    @Override
    public ListenableFuture<Void> setIssuesAsync(@NotNull SolnoTixIssuesTab tab, @NotNull Collection<? extends Issue> newIssues) {
        Set<String> files = new LinkedHashSet<>();
        // Files of the old issues are taken before the swap and files of the new ones after it, so
        // markers are redrawn both where issues vanished and where they appeared: old issues in
        // a.java and b.java and new ones in b.java and c.java give a, b, c, each redrawn once.
        synchronized (this) {
            files.addAll(getFiles(issues.getOrDefault(tab, ImmutableList.of())));
            ImmutableList<Issue> stored = ImmutableList.copyOf(newIssues);
            issues.put(tab, stored);
            files.addAll(getFiles(stored));
        }
        IssueSelectionService selectionService = getServiceProvider().getService(IssueSelectionService.class);
        // Only the code-analysis tab holds selectable issues; a selected issue missing from the
        // new collection, checked with equals, is deselected, which also redraws its file's
        // markers.
        if (selectionService != null && selectionService.getSelectedIssue() != null
                && !newIssues.contains(selectionService.getSelectedIssue()) && tab == SolnoTixIssuesTab.CODE_ANALYSIS) {
            selectionService.selectIssue(null);
        }
        return afterChange(tab, files);
    }

    @NotNull
    @Override
    public ListenableFuture<Void> requestReloadIssuesAsync(@Nullable Object requester, @NotNull SolnoTixIssuesTab tab) {
        logger.debug("Reloading the issues of " + tab + (requester == null ? "" : " for " + requester));
        // No files are passed, so a reload refilters the tab but leaves the editor markers alone.
        return afterChange(tab, ImmutableList.of());
    }

    @NotNull
    @Override
    public List<CodeEvent> getAllEvents(@NotNull String filePath) {
        List<CodeEvent> events = new ArrayList<>();
        // Walks a snapshot outside the lock; only SASTIssue entries carry code events, and
        // isSameFile lets paths that differ in separators or dot segments still match.
        for (Issue issue : getIssues(SolnoTixIssuesTab.CODE_ANALYSIS)) {
            if (issue instanceof SASTIssue) {
                for (CodeEvent event : ((SASTIssue) issue).getAllEvents()) {
                    if (isSameFile(event.getFilePath(), filePath)) {
                        events.add(event);
                    }
                }
            }
        }
        return events;
    }

    @Override
    public void updateOnProjectOpen(boolean projectOpen) {
        // The futures are not kept, so this returns before the work finishes; storing empty lists
        // also clears the markers of every file the old issues touched.
        for (SolnoTixIssuesTab tab : new SolnoTixIssuesTab[] {SolnoTixIssuesTab.CODE_ANALYSIS, SolnoTixIssuesTab.OPEN_SOURCE_ANALYSIS}) {
            if (projectOpen) {
                requestReloadIssuesAsync(null, tab);
            } else {
                setIssuesAsync(tab, ImmutableList.of());
            }
        }
    }

    @NotNull
    @Override
    public ListenableFuture<Void> setIssueDismissedAsync(@NotNull Issue issue, boolean dismissed) {
        // Only AbstractIssue can be dismissed; any other Issue gives a failed future and nothing
        // changes.
        if (!(issue instanceof AbstractIssue)) {
            return Futures.immediateFailedFuture(new IllegalArgumentException("Issue cannot be dismissed: " + issue));
        }
        AbstractIssue abstractIssue = (AbstractIssue) issue;
        if (dismissed) {
            abstractIssue.dismiss();
        } else {
            abstractIssue.undismiss();
        }
        // The flag is changed in place and the tab's list stays as it is; the refilter reads the
        // new flag. An open-source issue yields no files here, so only the refilter runs.
        return afterChange(getTab(issue.getDomain()), getFiles(ImmutableList.of(issue)));
    }

    @NotNull
    @Override
    public ListenableFuture<Void> refreshMarkersAsync(@NotNull String filePath) {
        EditorService editorService = getServiceProvider().getService(EditorService.class);
        if (editorService == null) {
            return MoreFutures.immediateNull();
        }
        // Showing starts only after hiding completes, so a late hide cannot remove the new
        // markers.
        return Fluent.begin(editorService.hideMarkersAsync(filePath))
                .thenAsync(ignored -> editorService.showMarkersAsync(filePath))
                .toFuture();
    }

    /**
     * whenAllComplete waits for failed inputs too and the callable returns null, so one failed
     * refilter or redraw neither stops the rest nor fails the returned future; with no filter
     * service and no files the future is already done.
     */
    private ListenableFuture<Void> afterChange(@NotNull SolnoTixIssuesTab tab, @NotNull Collection<String> files) {
        List<ListenableFuture<?>> work = new ArrayList<>();
        IssueFilterService filterService = getServiceProvider().getService(IssueFilterService.class);
        if (filterService != null) {
            work.add(filterService.filterIssuesAsync(tab));
        }
        for (String file : files) {
            work.add(refreshMarkersAsync(file));
        }
        return Futures.whenAllComplete(work).call(() -> null, MoreExecutors.directExecutor());
    }

    /**
     * Files of the code events of the given code-analysis issues.
     */
    @NotNull
    static Set<String> getFiles(@NotNull Collection<? extends Issue> issues) {
        // The LinkedHashSet drops repeated paths and keeps first-seen order, so a file with many
        // events is redrawn once.
        Set<String> files = new LinkedHashSet<>();
        for (Issue issue : issues) {
            if (issue instanceof SASTIssue) {
                for (CodeEvent event : ((SASTIssue) issue).getAllEvents()) {
                    files.add(event.getFilePath());
                }
            }
        }
        return files;
    }

    /**
     * Compares two paths after normalising separators and "." / ".." segments.
     */
    static boolean isSameFile(@NotNull String first, @NotNull String second) {
        try {
            // Backslashes become slashes first, so src\a\..\b.java and src/./b.java both normalise
            // to src/b.java; relative and absolute forms of one file still differ.
            Path a = Paths.get(first.replace('\\', '/')).normalize();
            Path b = Paths.get(second.replace('\\', '/')).normalize();
            return a.equals(b);
        } catch (InvalidPathException e) {
            // A path the platform cannot parse falls back to exact string equality instead of
            // throwing.
            return first.equals(second);
        }
    }
}
