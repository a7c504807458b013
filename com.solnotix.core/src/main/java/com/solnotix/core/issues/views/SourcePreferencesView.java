package com.solnotix.core.issues.views;

import java.util.function.Consumer;

import com.solnotix.core.issues.models.SourceConfigurationModel;

/**
 * The sources preference page.
 */
public interface SourcePreferencesView {
    void setModel(SourceConfigurationModel model);

    /** Sets the description text with a documentation link between its two parts. */
    void setupDescriptionPanel(String descriptionBeforeLink, String descriptionLinkText, String descriptionAfterLink,
                               Runnable openDocumentation);

    /** Called with the index of the row the user wants to edit. */
    void setupEditAction(Consumer<Integer> editSelectedSource);

    /**
     * Column titles. Each row given to updateSources holds one cell per header, in this order.
     */
    void setupTableHeaders(String[] columnHeaders);

    /** Shows the rows (one cell per header) in place of the loading indicator. */
    void updateSources(String[][] tableData);

    /** Ends loading: shows the "connect to a server" links when the table is empty. */
    void doneLoadingSources();
}
