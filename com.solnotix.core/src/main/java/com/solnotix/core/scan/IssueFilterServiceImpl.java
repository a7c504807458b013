/*
 * Produces the issue list a tab shows. filterIssuesAsync runs on a background thread: filterNow
 * gathers the tab's issues from the IssueCoordinator, the search text, the sort state and (for
 * code analysis only) the scope from IssuesViewStateService, plus the active editor file, and
 * filterAndSort applies the rules in getComparator's order. The result is cached per tab for
 * getFilteredIssues, which the selection service steps through, and is then handed to every
 * listener on that same background thread. Missing services fall back to no issues, no search, the
 * default sort and the unspecified scope.
 */
package com.solnotix.core.scan;

import com.solnotix.controller.services.analysis.FilterItem;
import com.solnotix.core.models.issues.AbstractIssue;
import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.issues.IssueImpact;
import com.solnotix.core.models.issues.IssuesSortState;
import com.solnotix.core.models.scan.ScanMode;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.view.IssuesModelImpl;
import com.solnotix.core.services.EditorService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.services.view.IssuesViewStateService;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;

import java.time.Instant;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Filtering rules: the Dismissed scope shows only dismissed issues, every other scope only issues
 * that are not dismissed; the file scope (code analysis only) further keeps the issues of the file
 * in the active editor, whose markers are shown on each filtering. A search text keeps issues whose severity, type, location or id contains
 * it, ignoring case. The order follows the stored sort state; issues that compare equal keep
 * severity, then location order.
 */
public class IssueFilterServiceImpl extends ProviderBase implements IssueFilterService {
    private static final CSLogger logger = Logger.getLogger(IssueFilterServiceImpl.class.getName());

    /**
     * Guarded by its own monitor rather than this; holds the last result per tab and stays empty
     * until a tab is first filtered.
     */
    private final Map<SolnoTixIssuesTab, ImmutableList<Issue>> filtered = new EnumMap<>(SolnoTixIssuesTab.class);
    /**
     * Copy-on-write, so listeners may be added or removed while a filtering iterates; each run
     * sees the list as it was when its loop started.
     */
    private final List<BiConsumer<SolnoTixIssuesTab, ImmutableList<Issue>>> listeners = new CopyOnWriteArrayList<>();

    public IssueFilterServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @NotNull
    @Override
    public ListenableFuture<ImmutableList<Issue>> filterIssuesAsync(@NotNull SolnoTixIssuesTab tab) {
        return Threading.runOnBackgroundThreadAsync(ignored -> {
            ImmutableList<Issue> result = filterNow(tab);
            // The cache is written before the listeners run, so a listener that calls
            // getFilteredIssues already sees this result.
            synchronized (filtered) {
                filtered.put(tab, result);
            }
            for (BiConsumer<SolnoTixIssuesTab, ImmutableList<Issue>> listener : listeners) {
                // A failing listener is logged and the remaining ones are still called.
                try {
                    listener.accept(tab, result);
                } catch (RuntimeException e) {
                    logger.warn("Issue filter listener failed", e);
                }
            }
            return result;
        });
    }

    private ImmutableList<Issue> filterNow(@NotNull SolnoTixIssuesTab tab) {
        IssueCoordinator coordinator = getServiceProvider().getService(IssueCoordinator.class);
        // Without a coordinator, every tab filters to an empty list.
        ImmutableList<Issue> all = coordinator == null ? ImmutableList.of() : coordinator.getIssues(tab);
        IssuesViewStateService state = getServiceProvider().getService(IssuesViewStateService.class);
        FilterItem.FilterType scope = FilterItem.FilterType.UnspecifiedFilterType;
        String search = "";
        IssuesSortState sort = IssuesSortState.DEFAULT_SORT;
        if (state != null) {
            search = state.getUserSearchString(tab);
            sort = state.getIssuesSortState(tab);
            // Only code analysis reads a scope; the open-source tab keeps UnspecifiedFilterType
            // and so always shows only the issues that are not dismissed.
            if (tab == SolnoTixIssuesTab.CODE_ANALYSIS) {
                scope = getScope(state);
            }
        }
        String currentFile = null;
        EditorService editorService = getServiceProvider().getService(EditorService.class);
        if (tab == SolnoTixIssuesTab.CODE_ANALYSIS && editorService != null) {
            currentFile = editorService.getCurrentEditorFile();
            // The marker call is not awaited; with an empty path no markers are shown, and the
            // file scope keeps nothing.
            if (!currentFile.isEmpty()) {
                // The active editor's file gets the markers of its issues (those already shown stay).
                editorService.showMarkersAsync(currentFile);
            }
        }
        return filterAndSort(all, scope, currentFile, search, sort);
    }

    @NotNull
    private static FilterItem.FilterType getScope(@NotNull IssuesViewStateService state) {
        // MANUAL and REMOTE each have their own stored scope; any other mode value, including
        // null, uses the auto scope.
        ScanMode mode = state.getSASTScanningMode();
        if (mode == ScanMode.MANUAL) {
            return state.getSASTIssuesViewManualScope();
        }
        if (mode == ScanMode.REMOTE) {
            return state.getSASTIssuesViewRemoteScope();
        }
        return state.getSASTIssuesViewAutoScope();
    }

    @NotNull
    @Override
    public ImmutableList<Issue> getFilteredIssues(@NotNull SolnoTixIssuesTab tab) {
        synchronized (filtered) {
            return filtered.getOrDefault(tab, ImmutableList.of());
        }
    }

    @Override
    public void addFilterListener(@NotNull BiConsumer<SolnoTixIssuesTab, ImmutableList<Issue>> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeFilterListener(@NotNull BiConsumer<SolnoTixIssuesTab, ImmutableList<Issue>> listener) {
        listeners.remove(listener);
    }

    /**
     * Applies the filtering rules and the sort order.
     *
     * @param scope       the scope; FileScope needs {@code currentFile}
     * @param currentFile file of the active editor; null or empty keeps no issue in the file scope
     * @param search      text to look for; null or blank keeps all
     */
    @NotNull
    public static ImmutableList<Issue> filterAndSort(@NotNull Collection<? extends Issue> issues, @NotNull FilterItem.FilterType scope,
                                                     @Nullable String currentFile, @Nullable String search,
                                                     @NotNull IssuesSortState sort) {
        // The search is trimmed and lower-cased with Locale.ROOT, so ' High ' becomes 'high' and
        // matches an impact of HIGH; a blank search keeps every issue.
        String needle = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        // The filters run in order: dismissal against the scope, then the file scope, then the
        // search. For example, scope Dismissed with search 'sql' keeps only dismissed issues whose
        // severity, type, location or id contains sql. Sorting happens after filtering, on the
        // kept issues only.
        List<Issue> result = issues.stream()
                .filter(issue -> scope == FilterItem.FilterType.Dismissed ? issue.isDismissed() : !issue.isDismissed())
                .filter(issue -> scope != FilterItem.FilterType.FileScope
                        || (currentFile != null && !currentFile.isEmpty()
                            && IssueCoordinatorImpl.isSameFile(issue.getMainEventOrFirstOccurrenceFilePath(), currentFile)))
                .filter(issue -> needle.isEmpty() || matches(issue, needle))
                .sorted(getComparator(sort))
                .collect(Collectors.toList());
        // The copy makes the cached and published result immutable.
        return ImmutableList.copyOf(result);
    }

    private static boolean matches(@NotNull Issue issue, @NotNull String needle) {
        // Any one of the four fields containing the needle is enough.
        return contains(issue.getImpact(), needle) || contains(issue.getTypeDisplayText(), needle)
                || contains(issue.getIssueFilePathWithLineNo(), needle) || contains(issue.getIssueId(), needle);
    }

    private static boolean contains(@Nullable String text, @NotNull String needle) {
        // A null field never matches; Locale.ROOT keeps the lower-casing independent of the
        // default locale, matching how the needle was lower-cased.
        return text != null && text.toLowerCase(Locale.ROOT).contains(needle);
    }

    /**
     * Order of a sort state: by the column named in the sort field (severity when the field is
     * null, empty or unknown), reversed when not ascending; ties go by severity, then location.
     */
    @NotNull
    public static Comparator<Issue> getComparator(@NotNull IssuesSortState sort) {
        // Orders by IssueImpact's natural order; the same comparator also serves as the first
        // tie-breaker, always ascending.
        Comparator<Issue> bySeverity = Comparator.comparing(IssueFilterServiceImpl::getImpact);
        Comparator<Issue> byLocation = Comparator.comparing(Issue::getIssueFilePathWithLineNo, String.CASE_INSENSITIVE_ORDER);
        String field = sort.sortField();
        Comparator<Issue> primary;
        if (IssuesModelImpl.COLUMN_TYPE.equals(field) || IssuesModelImpl.SCA_COLUMN_TYPE.equals(field)
                || IssuesModelImpl.REMOTE_COLUMN_TYPE.equals(field)) {
            primary = Comparator.comparing(Issue::getTypeDisplayText, String.CASE_INSENSITIVE_ORDER);
        } else if (IssuesModelImpl.COLUMN_LOCATION.equals(field)) {
            primary = Comparator.comparing(Issue::getLocationDisplayText, String.CASE_INSENSITIVE_ORDER);
        } else if (IssuesModelImpl.COLUMN_FIRST_DETECTED.equals(field)) {
            primary = Comparator.comparing(Issue::getFirstDetectedInstant);
        } else if (IssuesModelImpl.COLUMN_DISMISSED_ON.equals(field)) {
            primary = Comparator.comparing(issue -> issue.getDismissedOnInstant(), Comparator.nullsLast(Comparator.<Instant>naturalOrder()));
        } else {
            primary = bySeverity;
        }
        // Only the primary key is reversed, while the severity and location tie-breakers stay
        // ascending. For the dismissed-on column, nullsLast puts undismissed issues last when
        // ascending, and the reversal puts them first when descending.
        if (!sort.isAscending()) {
            primary = primary.reversed();
        }
        // Issues equal on all three keys keep their filtered order, because sorted on an ordered
        // stream is stable.
        return primary.thenComparing(bySeverity).thenComparing(byLocation);
    }

    @NotNull
    private static IssueImpact getImpact(@NotNull Issue issue) {
        // An AbstractIssue supplies its stored impact; any other Issue has its impact name parsed
        // with IssueImpact.fromName.
        return issue instanceof AbstractIssue ? ((AbstractIssue) issue).getIssueImpact() : IssueImpact.fromName(issue.getImpact());
    }
}
