package com.solnotix.core.issues.views;

import com.solnotix.core.models.view.Model;

/**
 * Card layout of the details pane of a server issue: loading, error or details card.
 */
public interface RemoteDetailsCardLayoutView {
    void setModel(Model model);

    /**
     * Switches to the details card; a card layout shows one card at a time.
     */
    void showDetails();

    /**
     * Switches to the loading card.
     */
    void showLoading();

    /**
     * Shows the error card.
     *
     * @param errorMessage         what went wrong
     * @param exportLogsAction     opens the troubleshooting (log export) page
     * @param contactSupportAction opens the support contact
     */
    void showError(String errorMessage, Runnable exportLogsAction, Runnable contactSupportAction);
}
