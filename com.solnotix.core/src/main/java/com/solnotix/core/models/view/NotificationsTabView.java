package com.solnotix.core.models.view;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The notifications tab of the status view: a list of alerts; selecting one opens its popover.
 */
public interface NotificationsTabView extends PopoverDisplayingView<NotificationsTabModel> {
    /**
     * Holds the alerts the tab lists.
     */
    void setModel(NotificationsTabModel model);

    /** The callback receives the number of listed alerts each time {@link #updateAlertsCount()} runs. */
    void setOnAlertsCountChanged(@NotNull Consumer<Integer> onAlertsCountChanged);

    /** Reports the current number of alerts to the count callback. */
    void updateAlertsCount();

    /** The callback receives the index of the selected alert. */
    void setOnAlertSelected(@NotNull Consumer<Integer> onAlertSelected);

    /**
     * Takes an index into the listed alerts, the same kind of index the selection callback
     * receives.
     */
    void selectAlertAtIndex(int alertIndex);
}
