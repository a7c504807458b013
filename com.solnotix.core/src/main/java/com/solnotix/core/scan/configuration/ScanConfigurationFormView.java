package com.solnotix.core.scan.configuration;

/**
 * The form area of the scan-configurations dialog.
 */
public interface ScanConfigurationFormView {
    void setModel(ScanConfigurationFormModel model);

    /** Empties the form area and returns a builder for new content. */
    FormBuilder newFormBuilder();

    /** Lays out the area after the builder finished. */
    void refreshForm(FormBuilder builder);

    void showContent();

    /**
     * The presenter calls this when the configuration whose form is shown is removed from the
     * list.
     */
    void hideContent();

    /** Runs the fields' validators; false when one fails. */
    boolean checkIsValid();

    void showError(boolean state);

    /** Shows "title. text" above the form. */
    void setErrorContent(String title, String text);
}
