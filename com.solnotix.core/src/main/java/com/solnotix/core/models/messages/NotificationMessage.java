package com.solnotix.core.models.messages;

import com.solnotix.controller.Message;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A notification as the plug-in lists and shows it: a controller notification message with its
 * severity. The message id says what kind of notification it is (see the *_ID constants).
 */
public final class NotificationMessage {
    /** The welcome notification; it opens the welcome popover. */
    public static final String WELCOME_ID = "welcome";
    /** The standard-edition licence state when it is not valid. */
    public static final String LICENSE_ID = "license.status";
    /** Scan tools being downloaded. */
    public static final String DOWNLOAD_ID = "tools.download";
    /** A failed sign-in to an analysis server. */
    public static final String AUTHENTICATION_ERROR_ID = "authentication.error";
    /** Id of the additional content holding the general information of a notification. */
    public static final String GENERAL_INFO_CONTENT_ID = "general.info";

    /**
     * Wraps the controller's message; the severity is kept beside it, not read from it.
     */
    private final com.solnotix.controller.NotificationMessage message;
    private final Message.Severity severity;

    public NotificationMessage(@NotNull com.solnotix.controller.NotificationMessage message, @NotNull Message.Severity severity) {
        this.message = message;
        this.severity = severity;
    }

    @NotNull
    public String getId() {
        return message.getId();
    }

    @NotNull
    public Message.Severity getSeverity() {
        return severity;
    }

    /** One line for the alert list: the title, or the content when there is no title. */
    @NotNull
    public String getMessageSummaryForState() {
        // An empty title falls back to the content; when both are empty the summary is empty.
        return message.getTitle().isEmpty() ? message.getContent() : message.getTitle();
    }

    @NotNull
    public String getTitle() {
        return message.getTitle();
    }

    @NotNull
    public String getContent() {
        return message.getContent();
    }

    public boolean isAuthenticationError() {
        // Constant first, so a null id gives false instead of throwing.
        return AUTHENTICATION_ERROR_ID.equals(message.getId());
    }

    public boolean hasAdditionalContent() {
        return message.getAdditionalContentCount() > 0;
    }

    @NotNull
    public List<com.solnotix.controller.NotificationMessage.AdditionalContent> getAdditionalContentList() {
        return message.getAdditionalContentList();
    }

    /** Title of the first additional content, or an empty string when there is none. */
    @NotNull
    public String getFirstContentTitle() {
        // Checked first because additional content 0 exists only when the count is above zero.
        return hasAdditionalContent() ? message.getAdditionalContent(0).getTitle() : "";
    }

    /** The additional content with this id, or null. */
    @Nullable
    public com.solnotix.controller.NotificationMessage.AdditionalContent getContentByID(@NotNull String id) {
        // The first match wins when several contents share an id; id.equals also copes with
        // contents whose id is null.
        return message.getAdditionalContentList().stream().filter(content -> id.equals(content.getId())).findFirst().orElse(null);
    }
}
