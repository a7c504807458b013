package com.solnotix.core.models.view;

import com.solnotix.core.models.messages.NotificationMessage;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Model of the notifications tab: the alerts in the order they are listed.
 */
public class NotificationsTabModel implements Model {
    private final List<NotificationMessage> alerts;

    public NotificationsTabModel(@NotNull List<NotificationMessage> alerts) {
        // The list is copied into an unmodifiable list, so later changes to the caller's list
        // never show here. A null list or a null element throws.
        this.alerts = List.copyOf(alerts);
    }

    @NotNull
    public List<NotificationMessage> getAlerts() {
        return alerts;
    }
}
