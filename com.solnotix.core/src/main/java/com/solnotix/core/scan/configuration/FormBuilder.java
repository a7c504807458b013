package com.solnotix.core.scan.configuration;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Renders a scan-configuration form, field by field.
 */
public interface FormBuilder {
    /** Starts a (collapsible, when named) group of fields. */
    void startGroup(String name, boolean isExpanded);

    /**
     * Ends the group started by the latest startGroup.
     */
    void endGroup();

    /**
     * A bold heading, not an editable field, so it takes no callback.
     */
    void addBoldTitle(String title);

    /** A text field; the callback gets the text as the user types. */
    void addTextField(ScanConfigurationField field, Consumer<String> callback);

    /** A text field with a file chooser. */
    void addFileField(ScanConfigurationField field, Consumer<String> callback);

    /** A text field with a directory chooser. */
    void addDirectoryField(ScanConfigurationField field, Consumer<String> callback);

    void addHorizontalSeparator();

    /** Lays out the finished form. */
    void endForm();

    /** Radio buttons; the callback gets each option whose selection changed. */
    void addSingleSelectField(ScanConfigurationField field, Consumer<ScanConfigurationValue> selectedOptionChangedCallback);

    /** Check boxes; the callback gets each option whose selection changed. */
    void addMultiSelectField(ScanConfigurationField field, Consumer<ScanConfigurationValue> callback);

    /** A read-only source text with a button that asks the supplier for a new source. */
    void addSourceField(ScanConfigurationField field, String currentSource, Supplier<String> sourceSupplier);

    void addScopeField(ScanConfigurationField field);

    /** Runs after any user change of a field. */
    void setCheckModifiedCallback(Runnable checkModifiedCallback);

    /** Shows the message above the form; null hides it. */
    void setErrorMessage(String message);
}
