package com.solnotix.core.models.view;

import com.solnotix.controller.NotificationMessage;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remediation section of the scan-details popover: a header and sections of action buttons.
 */
public interface RemediationView {
    /**
     * Same close-action and close-button pair as PopoverContentView, which this interface does not
     * extend.
     */
    void setOnCloseAction(@NotNull Runnable onCloseAction);

    void setCloseButtonVisible(boolean isVisible);

    void setModel(@NotNull DefaultPopoverModel model);

    /**
     * Called with the id of the remediation action whose button the user clicks.
     */
    void setOnRemediationButtonClicked(@NotNull Consumer<String> onRemediationButtonClicked);

    /**
     * Called with a folder path when its open-folder button is clicked.
     */
    void setOnOpenFolderButtonClicked(@NotNull Consumer<String> onOpenFolderButtonClicked);

    /**
     * Sections without a title place their actions under this header.
     */
    void addHeader(@NotNull String text);

    /**
     * The message and the content may be null. isSuccess picks how the last export-logs result is
     * shown.
     */
    void setLastResponseExportLogsLabelContent(boolean isSuccess, @Nullable String message, @Nullable String content);

    /**
     * Adds a section; without a title its actions go straight under the header.
     */
    void addSection(@Nullable String title, @Nullable String content,
                    @NotNull List<NotificationMessage.AdditionalContent.RemediationAction> remediations);

    /**
     * Removes every section.
     */
    void resetUI();
}
