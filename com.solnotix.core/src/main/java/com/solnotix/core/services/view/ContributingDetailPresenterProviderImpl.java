/*
 * Drives the contributing-details view from the issue selection. bindToContributingDetailView
 * swaps in the new view, wires its event, dependency and clipboard actions, moves the selection
 * listener to it and shows the currently selected issue. Selection changes reach the view on the
 * main thread through showIssue. A picked event is pushed back to the selection service, marked in
 * the view and opened in the editor, while a picked dependency only opens the editor.
 */
package com.solnotix.core.services.view;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.solnotix.core.issues.presenters.ClipboardAction;
import com.solnotix.core.models.issues.CodeEvent;
import com.solnotix.core.models.issues.SASTIssue;
import com.solnotix.core.models.view.ContributingDetailView;
import com.solnotix.core.scan.IssueSelectionService;
import com.solnotix.core.services.EditorService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.services.concurrent.utils.MoreFutures;
import com.solnotix.core.services.impl.ProviderBase;

/**
 * Keeps the contributing-details view in step with the selected code-analysis issue: shows its
 * events, opens the editor at an event or dependency the user picks, and marks the picked event
 * as selected. A new view replaces the bound one.
 */
public class ContributingDetailPresenterProviderImpl extends ProviderBase implements ContributingDetailPresenterProvider {
    /**
     * Currently bound view; it is replaced on each bind, and the callbacks read it at call time.
     */
    private ContributingDetailView view;
    private Consumer<SASTIssue> selectionListener;

    public ContributingDetailPresenterProviderImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public synchronized void bindToContributingDetailView(@NotNull ContributingDetailView newView) {
        IssueSelectionService selection = getServiceProvider().getService(IssueSelectionService.class);
        // The listener from an earlier bind is removed first, so a replaced view stops receiving
        // issue changes.
        if (selection != null && selectionListener != null) {
            selection.removeSelectionListener(selectionListener);
        }
        view = newView;
        newView.setCopyToClipboardAction(new ClipboardAction());
        newView.onEventSelected(this::onEventSelected);
        newView.onDependencySelected((line, path) -> openEditor(path, line == null ? 0 : line));
        selectionListener = this::showIssue;
        if (selection != null) {
            selection.addSelectionListener(selectionListener);
        }
        // Shows the current selection at once, or null when there is no selection service, instead
        // of waiting for the next change.
        newView.setModel(selection == null ? null : selection.getSelectedIssue());
    }

    private void showIssue(@Nullable SASTIssue issue) {
        // The view is captured now, so the later main-thread task updates the view that was bound
        // when the change arrived.
        ContributingDetailView current = view;
        if (current != null) {
            Fluent.beginOnMainThread().thenAsync(ignored -> {
                // A view that is an SWT widget and has been disposed by the time the task runs is
                // skipped, because setting a model on it would fail.
                if (current instanceof Widget widget && widget.isDisposed()) {
                    return MoreFutures.immediateNull();
                }
                current.setModel(issue);
                return MoreFutures.immediateNull();
            });
        }
    }

    private void onEventSelected(@NotNull CodeEvent event) {
        IssueSelectionService selection = getServiceProvider().getService(IssueSelectionService.class);
        if (selection != null) {
            selection.selectEvent(event);
        }
        ContributingDetailView current = view;
        if (current != null) {
            current.updateSelectedEvent(event);
        }
        openEditor(event.getFilePath(), event.getStartLineNumber() == null ? 0 : event.getStartLineNumber());
    }

    private void openEditor(@Nullable String path, int lineNumber) {
        EditorService editor = getServiceProvider().getService(EditorService.class);
        // Nothing opens when there is no editor service or the path is null or empty.
        if (editor != null && path != null && !path.isEmpty()) {
            editor.openTextEditorAsync(path, lineNumber, true);
        }
    }
}
