/*
 * Holds the selected code-analysis issue and event under this object's monitor and routes every
 * change through select. Issue stepping reads the IssueFilterService's cached list for the
 * code-analysis tab, so it follows the last completed filtering; event stepping walks the selected
 * issue's event list. select swaps the pair, redraws markers through the IssueCoordinator, may
 * open the editor, and tells listeners only when the issue itself changed.
 */
package com.solnotix.core.scan;

import com.solnotix.core.models.issues.CodeEvent;
import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.issues.SASTIssue;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.services.EditorService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.google.common.collect.ImmutableList;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Next and previous move through the issues the code-analysis view shows, in its order, and wrap
 * around at both ends; with nothing selected, next starts at the first issue and previous at the
 * last. A change of selection redraws the markers of the files of the old and new selection and
 * opens the editor at the selected event.
 */
public class IssueSelectionServiceImpl extends ProviderBase implements IssueSelectionService {
    private static final CSLogger logger = Logger.getLogger(IssueSelectionServiceImpl.class.getName());

    /**
     * Copy-on-write, so listeners may unregister while they are being notified.
     */
    private final List<Consumer<SASTIssue>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Guarded by this, together with selectedEvent; both are written only in select, so they
     * always change together.
     */
    private SASTIssue selectedIssue;
    private CodeEvent selectedEvent;

    public IssueSelectionServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * The index a step from {@code current} leads to in a list of {@code size} entries: -1 for an
     * empty list; from -1 (nothing selected) forward gives 0 and backward gives the last index;
     * otherwise the neighbour, wrapping around.
     */
    public static int step(int current, int size, boolean forward) {
        // Worked cases for size 5: step(-1, 5, true) is 0, step(-1, 5, false) is 4, step(4, 5,
        // true) is 0, and step(0, 5, false) is floorMod(-1, 5) = 4. An index at or past size
        // counts as nothing selected.
        if (size <= 0) {
            return -1;
        }
        if (current < 0 || current >= size) {
            return forward ? 0 : size - 1;
        }
        return Math.floorMod(current + (forward ? 1 : -1), size);
    }

    @Nullable
    @Override
    public synchronized SASTIssue getSelectedIssue() {
        return selectedIssue;
    }

    @Nullable
    @Override
    public synchronized CodeEvent getSelectedEvent() {
        return selectedEvent;
    }

    @Override
    public void selectIssue(@Nullable Issue issue) {
        if (issue instanceof SASTIssue) {
            SASTIssue sastIssue = (SASTIssue) issue;
            // Selecting this way does not open the editor.
            select(sastIssue, sastIssue.getMainEvent(), false);
        } else {
            select(null, null, false);
        }
    }

    @Override
    public void selectEvent(@NotNull CodeEvent event) {
        SASTIssue issue = event.getIssue();
        // An event with no issue is ignored, and the selection stays unchanged.
        if (issue != null) {
            select(issue, event, true);
        }
    }

    @Override
    public void selectNextIssue() {
        stepIssue(true);
    }

    @Override
    public void selectPreviousIssue() {
        stepIssue(false);
    }

    @Override
    public void selectNextEvent() {
        stepEvent(true);
    }

    @Override
    public void selectPreviousEvent() {
        stepEvent(false);
    }

    @Override
    public synchronized boolean isSelectedMainEvent(@NotNull CodeEvent event) {
        // Identity comparisons: an equal but distinct event or issue does not count.
        return selectedIssue != null && event.getIssue() == selectedIssue && selectedIssue.getMainEvent() == event;
    }

    @Override
    public synchronized boolean isSelectedEvent(@NotNull CodeEvent event) {
        return selectedEvent == event;
    }

    @Override
    public void addSelectionListener(@NotNull Consumer<SASTIssue> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeSelectionListener(@NotNull Consumer<SASTIssue> listener) {
        listeners.remove(listener);
    }

    private void stepIssue(boolean forward) {
        IssueFilterService filterService = getServiceProvider().getService(IssueFilterService.class);
        if (filterService == null) {
            return;
        }
        ImmutableList<Issue> shown = filterService.getFilteredIssues(SolnoTixIssuesTab.CODE_ANALYSIS);
        // indexOf uses equals; a selected issue that the view no longer shows gives -1, so next
        // starts at the first shown issue and previous at the last.
        int next = step(shown.indexOf(getSelectedIssue()), shown.size(), forward);
        if (next < 0) {
            logger.debug("No issue to move to");
            return;
        }
        Issue issue = shown.get(next);
        // If the target entry is not a SASTIssue, the selection stays as it was.
        if (issue instanceof SASTIssue) {
            select((SASTIssue) issue, ((SASTIssue) issue).getMainEvent(), true);
        }
    }

    private void stepEvent(boolean forward) {
        SASTIssue issue;
        CodeEvent event;
        // The pair is read under one lock so the event belongs to the issue; the stepping itself
        // runs outside the lock.
        synchronized (this) {
            issue = selectedIssue;
            event = selectedEvent;
        }
        if (issue == null) {
            return;
        }
        List<CodeEvent> events = issue.getEventsList();
        // A selected event that is null or missing from the list gives -1, so stepping restarts at
        // the first or last event.
        int next = step(events.indexOf(event), events.size(), forward);
        if (next >= 0) {
            select(issue, events.get(next), true);
        }
    }

    private void select(@Nullable SASTIssue issue, @Nullable CodeEvent event, boolean openEditor) {
        Set<String> files = new LinkedHashSet<>();
        boolean issueChanged;
        synchronized (this) {
            // Compared by identity; moving between events of one issue still redraws markers and
            // may open the editor, but notifies no listener.
            issueChanged = issue != selectedIssue;
            // The old and new main-event files go into one set, so a selection change within one
            // file redraws that file once.
            if (selectedIssue != null) {
                files.add(selectedIssue.getMainEventFilePath());
            }
            selectedIssue = issue;
            selectedEvent = event;
            if (issue != null) {
                files.add(issue.getMainEventFilePath());
            }
        }
        IssueCoordinator coordinator = getServiceProvider().getService(IssueCoordinator.class);
        if (coordinator != null) {
            // Markers are redrawn after the lock is released, and the returned futures are not
            // awaited.
            files.forEach(coordinator::refreshMarkersAsync);
        }
        if (openEditor && event != null) {
            EditorService editorService = getServiceProvider().getService(EditorService.class);
            if (editorService != null) {
                editorService.openTextEditorAsync(event.getFilePath(), event.getStartLineNumber(), true);
            }
        }
        if (issueChanged) {
            // Each listener gets the new issue or null; a failure is logged and the remaining
            // listeners still run.
            for (Consumer<SASTIssue> listener : listeners) {
                try {
                    listener.accept(issue);
                } catch (RuntimeException e) {
                    logger.warn("Issue selection listener failed", e);
                }
            }
        }
    }
}
