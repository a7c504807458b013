/*
 * Builds a popover's text from a notification. The constructor gives the view an empty model and
 * its close action, and each later parseNotification call sets the title and details. The static
 * getDetails joins the notification's main text with its additional sections, with blank lines
 * between them.
 */
package com.solnotix.core.scan.view;

import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.models.view.DefaultPopoverModel;
import com.solnotix.core.models.view.DefaultPopoverView;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;

import org.jetbrains.annotations.NotNull;

/**
 * Shows a notification in a plain popover: its summary as title, then its text and each
 * additional content section.
 */
public class DefaultPopoverPresenter extends ProviderBase {
    private final DefaultPopoverView view;

    public DefaultPopoverPresenter(@NotNull ServiceProvider serviceProvider, @NotNull DefaultPopoverView view, @NotNull Runnable onCloseAction) {
        super(serviceProvider);
        this.view = view;
        view.setModel(new DefaultPopoverModel());
        view.setOnCloseAction(onCloseAction);
    }

    public void parseNotification(@NotNull NotificationMessage notificationMessage) {
        view.setTitle(notificationMessage.getMessageSummaryForState());
        view.setDetails(getDetails(notificationMessage));
    }

    /** The notification's text followed by each additional section's title and text. */
    @NotNull
    static String getDetails(@NotNull NotificationMessage notificationMessage) {
        // The builder starts with the main text, so sections are appended after it.
        final StringBuilder details = new StringBuilder(notificationMessage.getContent());
        for (com.solnotix.controller.NotificationMessage.AdditionalContent content : notificationMessage.getAdditionalContentList()) {
            // A blank-line gap is added only when text already exists, so an empty main text never
            // opens with gaps: content "" and one section titled "Fix" with text "x" give "Fix", a
            // line break, then "x".
            if (details.length() > 0) {
                details.append(System.lineSeparator()).append(System.lineSeparator());
            }
            // An empty title adds nothing, not even a line break, so the section's text follows
            // the gap directly.
            if (!content.getTitle().isEmpty()) {
                details.append(content.getTitle()).append(System.lineSeparator());
            }
            details.append(content.getContent());
        }
        return details.toString();
    }
}
