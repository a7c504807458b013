/*
 * Turns the code events of one editor line into an ordered list of menu entries, each holding its
 * text, an optional image kind, an enabled flag and an action. The actions are lambdas or method
 * references on the IssueSelectionService and DialogService, which are looked up each time a menu
 * is built. Because an action calls the service only when it runs, a click acts on the selection
 * state at that moment, not on the state when the menu was built. Callers read each entry's
 * getters and call performAction when it is clicked.
 */
package com.solnotix.core.models.view;

import com.solnotix.controller.services.analysis.Event;
import com.solnotix.core.models.issues.CodeEvent;
import com.solnotix.core.models.issues.SASTIssue;
import com.solnotix.core.scan.IssueSelectionService;
import com.solnotix.core.services.DialogService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.utils.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the context menu of an editor marker: issue navigation, then one entry per event on the
 * marker's line, then event navigation and dismissal for the selected issue when it is on the line.
 */
public class ContextMenuFactory {
    /**
     * Only used to look up services; nothing is cached between menu builds.
     */
    private final ServiceProvider serviceProvider;

    /**
     * Image kinds of the menu entries.
     */
    public enum ContextMenuImages {
        PREVIOUS_ISSUE_ICON,
        NEXT_ISSUE_ICON,
        PREVIOUS_EVENT_ICON,
        NEXT_EVENT_ICON,
        BLACKDUCK_BRAND_ICON,
        SELECT_ISSUE_ICON,
        PATH_EVENT_ICON,
        EVENT_ICON,
        DISMISSED_EVENT_ICON,
        DISMISS_ICON
    }

    /**
     * One menu entry: a separator, or a text with an optional image and an action.
     */
    public static class ContextMenuBase {
        private final String message;
        private final ContextMenuImages imageType;
        private final boolean enabled;
        private final Runnable action;

        /**
         * Private, so every entry comes from separator or item, and only separator can leave the
         * action null.
         */
        private ContextMenuBase(@NotNull String message, @Nullable ContextMenuImages imageType, boolean enabled,
                                @Nullable Runnable action) {
            this.message = message;
            this.imageType = imageType;
            this.enabled = enabled;
            this.action = action;
        }

        /** A separator: no action, and an empty text, which the IDE's menu item is given as it is. */
        static ContextMenuBase separator() {
            return new ContextMenuBase("", null, false, null);
        }

        static ContextMenuBase item(@NotNull String message, @Nullable ContextMenuImages imageType, boolean enabled,
                                    @NotNull Runnable action) {
            return new ContextMenuBase(message, imageType, enabled, action);
        }

        /**
         * Works because item takes a non-null action, so a null action marks a separator and
         * nothing else.
         */
        public boolean isSeparator() {
            return action == null;
        }

        @NotNull
        public String getMessage() {
            return message;
        }

        public boolean isEnabled() {
            return enabled;
        }

        @NotNull
        public Optional<ContextMenuImages> getImageType() {
            return Optional.ofNullable(imageType);
        }

        /**
         * Runs the entry's action; a separator does nothing.
         */
        public void performAction() {
            // Guards the separator case, whose action is null.
            if (action != null) {
                action.run();
            }
        }
    }

    public ContextMenuFactory(@NotNull ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * Entries for the events of one marker line, in menu order.
     */
    @NotNull
    public List<ContextMenuBase> createContextMenu(@NotNull List<CodeEvent> events) {
        // Without a selection service, the result is an empty list with no navigation entries at
        // all.
        IssueSelectionService selection = serviceProvider.getService(IssueSelectionService.class);
        List<ContextMenuBase> menu = new ArrayList<>();
        if (selection == null) {
            return menu;
        }

        // Issue navigation is always enabled, even when the events list is empty.
        menu.add(ContextMenuBase.item(Messages.getMessage("ContextMenuPreviousIssue"), ContextMenuImages.PREVIOUS_ISSUE_ICON,
                true, selection::selectPreviousIssue));
        menu.add(ContextMenuBase.item(Messages.getMessage("ContextMenuNextIssue"), ContextMenuImages.NEXT_ISSUE_ICON,
                true, selection::selectNextIssue));
        menu.add(ContextMenuBase.separator());

        // When several events on the line belong to the selected issue, each one sets this to the
        // same instance.
        SASTIssue selectedIssueOnLine = null;
        for (CodeEvent event : events) {
            SASTIssue issue = event.getIssue();
            // Events with no issue get no entry.
            if (issue == null) {
                continue;
            }
            // Compares by identity, so the selection service must hand back the same instance that
            // the event holds.
            boolean selected = issue == selection.getSelectedIssue();
            if (selected) {
                selectedIssueOnLine = issue;
            }
            // A main event shows only the issue's type text; any other event shows its full
            // description followed by the type.
            String text = event.getEventType() == Event.Type.MainEvent
                    ? MessageFormat.format(Messages.getMessage("ContextMenuSelectIssue"), issue.getTypeDisplayText())
                    : MessageFormat.format(Messages.getMessage("ContextMenuSelectEvent"), event.getFullDescription(),
                            issue.getTypeDisplayText());
            // The entry is disabled when its event is already the selected one, so re-selecting it
            // is not offered.
            menu.add(ContextMenuBase.item(text, getEventImage(event), !selection.isSelectedEvent(event),
                    () -> selection.selectEvent(event)));
        }

        // Event navigation and dismissal are added only when the selected issue has an event on
        // this line.
        if (selectedIssueOnLine != null) {
            final SASTIssue issue = selectedIssueOnLine;
            menu.add(ContextMenuBase.separator());
            // With one event, both previous and next are disabled; with two or more, both are
            // enabled.
            boolean severalEvents = issue.getEventsList().size() > 1;
            menu.add(ContextMenuBase.item(Messages.getMessage("ContextMenuPreviousEvent"), ContextMenuImages.PREVIOUS_EVENT_ICON,
                    severalEvents, selection::selectPreviousEvent));
            menu.add(ContextMenuBase.item(Messages.getMessage("ContextMenuNextEvent"), ContextMenuImages.NEXT_EVENT_ICON,
                    severalEvents, selection::selectNextEvent));
            // Without a DialogService, the dismiss entry is left out. Its label switches between
            // dismiss and undismiss, but both open the same dialog.
            DialogService dialogService = serviceProvider.getService(DialogService.class);
            if (dialogService != null) {
                menu.add(ContextMenuBase.item(Messages.getMessage(issue.isDismissed() ? "ContextMenuUndismissIssue" : "ContextMenuDismissIssue"),
                        ContextMenuImages.DISMISS_ICON, true, () -> dialogService.showDismissDialog(issue)));
            }
        }
        return menu;
    }

    /**
     * The image of an event entry: dismissed events, main events, path events and other events
     * each have their own.
     */
    @NotNull
    static ContextMenuImages getEventImage(@NotNull CodeEvent event) {
        SASTIssue issue = event.getIssue();
        // Checked before the type, so a dismissed issue's main event gets DISMISSED_EVENT_ICON
        // rather than SELECT_ISSUE_ICON.
        if (issue != null && issue.isDismissed()) {
            return ContextMenuImages.DISMISSED_EVENT_ICON;
        }
        switch (event.getEventType()) {
            case MainEvent:
                return ContextMenuImages.SELECT_ISSUE_ICON;
            case PathEvent:
                return ContextMenuImages.PATH_EVENT_ICON;
            // Every event type other than main and path events shares the plain event icon.
            default:
                return ContextMenuImages.EVENT_ICON;
        }
    }
}
