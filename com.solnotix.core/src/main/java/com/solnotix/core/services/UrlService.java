package com.solnotix.core.services;

import org.jetbrains.annotations.NotNull;

/**
 * Product web addresses and the actions that open them.
 */
public interface UrlService {
    /**
     * Opens the contact-support page in the browser.
     */
    void getContactSupportAction();

    /**
     * Opens the documentation in the browser.
     */
    void getDocumentationAction();

    /**
     * Returns the trial-source identifier of this IDE.
     */
    @NotNull
    String getTrialSource();

    /**
     * The quick-tour addresses are never null, one per product.
     */
    @NotNull
    String getStandardEditionQuickTourAddress();

    @NotNull
    String getPolarisQuickTourAddress();

    @NotNull
    String getCoverityQuickTourAddress();

    @NotNull
    String getBlackDuckQuickTourAddress();
}
