package com.solnotix.core.models.view;

import com.solnotix.core.models.tools.ToolDetailsModel;

import org.jetbrains.annotations.NotNull;

/**
 * One tool row on a product tile: name, installed version or "not installed", and an install or
 * update link with its download icon.
 */
public interface ToolDetailsView {
    void setModel(ToolDetailsModel model);

    void setToolName(@NotNull String toolName);

    void setVersion(@NotNull String version);

    /**
     * The version and the not-installed label are toggled separately, so callers decide which one
     * shows.
     */
    void setVersionVisibility(boolean isVisible);

    void setNotInstalledVisibility(boolean isVisible);

    /**
     * Toggles the download icon that setIcon supplies.
     */
    void setIconVisibility(boolean isVisible);

    void setLinkVisibility(boolean isVisible);

    void setTextBoldness(boolean isBold);

    /**
     * The action runs on each click of the link.
     */
    void setLink(@NotNull String linkText, @NotNull Runnable action);

    /** Sets the download icon shown before the install or update link. */
    void setIcon();
}
