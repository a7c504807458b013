/*
 * Builds the field set of one scan configuration from stored text values and converts it back the
 * same way, so restore and toStoredValues round-trip. The constructor always adds name and source
 * first. It then adds either Coverity's build command, working directory and languages or, for any
 * other type, project directory and scan mode. setText and setOption replace a field's value and
 * set the modified flag, which setSaved clears. validate and toStoredValues both walk the fields
 * in insertion order.
 */
package com.solnotix.core.scan.configuration;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.solnotix.core.scan.configuration.ScanConfigurationField.Kind;
import com.solnotix.core.utils.Messages;

/**
 * One scan configuration being edited: its key, kind and the fields of its form. Values are
 * stored as text: select fields as the comma-separated ids of their selected options.
 */
public final class ScanConfigurationFormModel {
    /**
     * Field ids double as keys in the stored value map, so renaming one loses the values stored
     * under the old id.
     */
    public static final String NAME_FIELD = "name";
    public static final String SOURCE_FIELD = "source";
    public static final String BUILD_COMMAND_FIELD = "buildCommand";
    public static final String WORKING_DIRECTORY_FIELD = "workingDirectory";
    public static final String LANGUAGES_FIELD = "languages";
    public static final String PROJECT_DIRECTORY_FIELD = "projectDirectory";
    public static final String SCAN_MODE_FIELD = "scanMode";

    /**
     * Fixed option lists; each option is built with its text in every text slot of its value, so
     * stored selections are exactly these strings.
     */
    private static final List<String> LANGUAGES = List.of("Java", "C/C++", "C#", "JavaScript", "Python");
    private static final List<String> SCAN_MODES = List.of("Rapid", "Intelligent");

    private final String key;
    private final ScanConfigType type;
    /**
     * LinkedHashMap keeps the order in which fields were added, which is the order seen by
     * getFields, validate and toStoredValues.
     */
    private final Map<String, ScanConfigurationField> fields = new LinkedHashMap<>();
    /**
     * True for a created configuration and after any edit; false after restore until the first
     * edit, and again after setSaved.
     */
    private boolean modified;

    private ScanConfigurationFormModel(@NotNull String key, @NotNull ScanConfigType type, @NotNull Map<String, String> values) {
        this.key = key;
        this.type = type;
        addText(NAME_FIELD, "ScanConfigurationFieldName", Kind.TEXT, true, values);
        addText(SOURCE_FIELD, "ScanConfigurationFieldSource", Kind.SOURCE, false, values);
        // Only Coverity gets the build settings; BlackDuck gets the project directory and scan
        // mode.
        if (type == ScanConfigType.Coverity) {
            addText(BUILD_COMMAND_FIELD, "ScanConfigurationFieldBuildCommand", Kind.TEXT, true, values);
            addText(WORKING_DIRECTORY_FIELD, "ScanConfigurationFieldWorkingDirectory", Kind.DIRECTORY, true, values);
            addSelect(LANGUAGES_FIELD, "ScanConfigurationFieldLanguages", Kind.MULTI_SELECT, LANGUAGES, values);
        } else {
            addText(PROJECT_DIRECTORY_FIELD, "ScanConfigurationFieldProjectDirectory", Kind.DIRECTORY, true, values);
            addSelect(SCAN_MODE_FIELD, "ScanConfigurationFieldScanMode", Kind.SINGLE_SELECT, SCAN_MODES, values);
        }
    }

    /** A new configuration of the kind with the given name; its first scan mode is preselected. */
    @NotNull
    public static ScanConfigurationFormModel create(@NotNull String key, @NotNull ScanConfigType type, @NotNull String name) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put(NAME_FIELD, name);
        // Preselects Rapid, the first mode; a Coverity model has no scan mode field and ignores
        // this value.
        values.put(SCAN_MODE_FIELD, SCAN_MODES.get(0));
        ScanConfigurationFormModel model = new ScanConfigurationFormModel(key, type, values);
        // A created configuration starts modified, so it counts as unsaved until setSaved is
        // called.
        model.modified = true;
        return model;
    }

    /** A configuration read back from its stored values. */
    @NotNull
    public static ScanConfigurationFormModel restore(@NotNull String key, @NotNull ScanConfigType type, @NotNull Map<String, String> values) {
        // Restored configurations start unmodified; a value missing from the map becomes empty
        // text or no selection, and keys of fields this type lacks are ignored.
        return new ScanConfigurationFormModel(key, type, values);
    }

    private void addText(String id, String labelKey, Kind kind, boolean required, Map<String, String> values) {
        // A missing value becomes the empty string, so a required text field restored without a
        // value fails validate.
        fields.put(id, new ScanConfigurationField(id, Messages.getMessage(labelKey), kind, required,
                ScanConfigurationValue.of(id, values.getOrDefault(id, ""))));
    }

    private void addSelect(String id, String labelKey, Kind kind, List<String> options, Map<String, String> values) {
        // Splits the stored text on commas and drops empty pieces; for example, "Java,,Python"
        // selects Java and Python, and "" selects nothing. Ids that match no option are lost,
        // because only listed options are built.
        Set<String> selected = Arrays.stream(values.getOrDefault(id, "").split(","))
                .filter(s -> !s.isEmpty()).collect(Collectors.toSet());
        List<ScanConfigurationValue> children = new ArrayList<>();
        for (String option : options) {
            children.add(new ScanConfigurationValue(option, option, option, selected.contains(option), List.of(), null));
        }
        // Select fields are always required, so an empty selection fails validate; the parent
        // value carries empty text, and only its children matter.
        fields.put(id, new ScanConfigurationField(id, Messages.getMessage(labelKey), kind, true,
                new ScanConfigurationValue(id, "", "", false, children, null)));
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @NotNull
    public ScanConfigType getType() {
        return type;
    }

    @NotNull
    public String getName() {
        // The name field always exists, because the constructor adds it for every type.
        return fields.get(NAME_FIELD).getValue().getValue();
    }

    @NotNull
    public Collection<ScanConfigurationField> getFields() {
        return fields.values();
    }

    @NotNull
    public ScanConfigurationField getField(@NotNull String id) {
        // Returns null for an unknown id; setText and setOption need the id of an existing field
        // and throw NullPointerException for any other id.
        return fields.get(id);
    }

    public boolean isModified() {
        return modified;
    }

    /** Marks the configuration as saved. */
    public void setSaved() {
        modified = false;
    }

    /** Sets the text of a text, file, directory or source field. */
    public void setText(@NotNull String fieldId, @NotNull String text) {
        ScanConfigurationField field = fields.get(fieldId);
        // Stores whatever withValue returns as the field's value and marks the model modified,
        // even when the text is unchanged.
        field.setValue(field.getValue().withValue(text));
        modified = true;
    }

    /**
     * Applies a change of one option of a select field: in a single-select field selecting an
     * option clears the others.
     */
    public void setOption(@NotNull String fieldId, @NotNull ScanConfigurationValue option) {
        ScanConfigurationField field = fields.get(fieldId);
        // Passes whether the field is single-select, which decides whether the other options are
        // cleared; the model is marked modified even if no selection changed.
        field.setValue(field.getValue().withOptionSelected(option.getId(), option.isSelected(),
                field.getKind() == Kind.SINGLE_SELECT));
        modified = true;
    }

    /**
     * Checks the form: every required field needs a value and the name must differ from the other
     * configurations' names (ignoring case).
     *
     * @return the first problem found, or null when the form is valid
     */
    @Nullable
    public String validate(@NotNull Collection<String> otherNames) {
        // Required fields are checked first, and only the first empty one is reported, in
        // insertion order; for example, an empty name hides an empty build command.
        for (ScanConfigurationField field : fields.values()) {
            if (field.getRequired() && field.isEmpty()) {
                // Select fields get a generic at-least-one message that does not include the
                // field's label.
                if (field.getKind() == Kind.MULTI_SELECT || field.getKind() == Kind.SINGLE_SELECT) {
                    return Messages.getMessage("ValidatorAtLeastOneSelected");
                }
                return MessageFormat.format(Messages.getMessage("ValidatorRequiredField"), field.getDisplayName());
            }
        }
        // Both sides are trimmed and compared ignoring case, so " Scan A" clashes with "scan a";
        // otherNames must leave out this configuration's own name, or it will always clash with
        // itself.
        String name = getName().trim();
        for (String other : otherNames) {
            if (other.trim().equalsIgnoreCase(name)) {
                return MessageFormat.format(Messages.getMessage("ScanConfigurationNameTaken"), name);
            }
        }
        return null;
    }

    /** The values to store: text as is, selections as comma-separated option ids. */
    @NotNull
    public Map<String, String> toStoredValues() {
        Map<String, String> values = new LinkedHashMap<>();
        for (ScanConfigurationField field : fields.values()) {
            if (field.getKind() == Kind.SINGLE_SELECT || field.getKind() == Kind.MULTI_SELECT) {
                // Joins the ids of the selected options in option-list order, not the order they
                // were selected; for example, selecting Python and then Java stores "Java,Python",
                // and no selection stores "".
                values.put(field.getId(), field.getValue().getChildrenList().stream()
                        .filter(ScanConfigurationValue::isSelected)
                        .map(ScanConfigurationValue::getId)
                        .collect(Collectors.joining(",")));
            } else {
                // Text values are stored exactly as entered, without trimming.
                values.put(field.getId(), field.getValue().getValue());
            }
        }
        return values;
    }
}
