/*
 * Declares the welcome popover: a title plus one setter per link, each taking the Runnable to run
 * when that link is clicked. Closing and hiding the close button come from PopoverContentView, and
 * the popover's model is the generic Model type, so any view model can be passed.
 */
package com.solnotix.core.models.view;

import org.jetbrains.annotations.NotNull;

/**
 * The welcome popover with its quick-tour, documentation and product links.
 */
public interface WelcomeMessagePopoverView extends PopoverContentView {
    void setModel(Model model);

    /**
     * Only sets the heading; every link action is registered by its own setter below.
     */
    void setTitleText(@NotNull String titleText);

    void setOnSolnoTixQuickTourLinkClicked(@NotNull Runnable action);

    void setOnCoverityQuickTourLinkClicked(@NotNull Runnable action);

    void setOnBlackDuckQuickTourClicked(@NotNull Runnable action);

    void setOnPolarisQuickTourClicked(@NotNull Runnable action);

    void setOnManualScansDocLinkClicked(@NotNull Runnable action);

    void setOnDocumentationLinkClicked(@NotNull Runnable action);

    void setOnSBOMEmailRequestClicked(@NotNull Runnable action);

    void setOnProductsAndLicensesLinkClicked(@NotNull Runnable action);

    void setOnPolarisProductLinkClicked(@NotNull Runnable action);

    void setOnCoverityProductLinkClicked(@NotNull Runnable action);

    void setOnBlackDuckSCAProductLinkClicked(@NotNull Runnable action);

    void setOnSRMProductLinkClicked(@NotNull Runnable action);

    void setOnCSSEProductLinkClicked(@NotNull Runnable action);
}
