package com.solnotix.core.models.view;

import com.solnotix.core.utils.Messages;

import org.jetbrains.annotations.NotNull;

/**
 * The tabs of the status view, each with the message key of its navigation label.
 */
public enum StatusViewTabEnum {
    PRODUCTS("StatusViewTabEnumProducts"),
    NOTIFICATIONS("StatusViewTabEnumNotifications");

    /**
     * A message key. getComponentName resolves it on every call.
     */
    private final String messageKey;

    StatusViewTabEnum(@NotNull String messageKey) {
        this.messageKey = messageKey;
    }

    /** The label shown for this tab in the navigation pane. */
    @NotNull
    public String getComponentName() {
        return Messages.getMessage(messageKey);
    }
}
