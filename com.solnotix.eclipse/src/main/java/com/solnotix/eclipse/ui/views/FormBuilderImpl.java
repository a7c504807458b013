/*
 * Builds an SWT form from calls made by a form description: groups, titled collapsible sections,
 * labelled text, file, folder, source, radio and checkbox fields, each change reported to the
 * caller's consumer and to an optional modified callback. Two cursors, the composite that receives
 * new groups and the two-column composite that receives field rows, are moved by startGroup and
 * endGroup, so fields land in whatever container the most recent group call left. Required fields
 * register validators that re-run on Modify or Selection events and again in
 * validateRequiredFields, while a hidden error banner at the top is shown through setErrorMessage.
 * endForm re-lays everything out once building is done.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.scan.configuration.FormBuilder;
import com.solnotix.core.scan.configuration.ScanConfigurationField;
import com.solnotix.core.scan.configuration.ScanConfigurationValue;
import com.solnotix.core.utils.validators.AtLeastOneValidator;
import com.solnotix.core.utils.validators.RequiredTextFieldValidator;
import com.solnotix.core.utils.validators.ValidatorWithSupplierBase;
import com.solnotix.eclipse.services.FieldValidationHandler;
import com.solnotix.eclipse.ui.util.ColorUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Each field adds two cells to the current two-column field composite, its label on the left and a
 * container holding the widget and its error label on the right.
 */
public class FormBuilderImpl implements FormBuilder {
    // DIALOG layout constants
    private static final int GRID_LAYOUT_COLUMNS = 1;
    private static final int FIELD_LAYOUT_COLUMNS = 2;

    // Label layout constants - Named with units for clarity
    private static final int LABEL_HORIZONTAL_SPAN = 2; // In grid cells
    private static final int LABEL_HEIGHT_HINT = 25; // In pixels

    // Scroll animation constants
    private static final int SCROLL_ANIMATION_STEPS = 10;
    private static final int SCROLL_ANIMATION_DELAY = 10; // ms
    private static final int SCROLL_INCREMENT = 150; // Exact pixels to scroll

    private final Composite parent;
    private final FormToolkit toolkit;
    /**
     * Two-column composite that receives label and field cells; replaced by each startGroup and
     * left unchanged by endGroup.
     */
    private Composite currentFieldComposite;
    /**
     * Composite in which the next group's container is created; starts as the parent and becomes
     * the wrapper of the outermost titled section.
     */
    private Composite currentGroupComposite;
    private final Stack<Composite> groupStack = new Stack<>();
    /**
     * Optional hook run after any user edit; may be null until setCheckModifiedCallback is called.
     */
    private Runnable checkModifiedCallback;
    /**
     * True once a titled section's wrapper has become the group composite, so nested titled groups
     * skip creating their own wrapper.
     */
    private boolean insideExpandableGroup = false;
    private Composite messageAreaComposite;
    private Label messageText;
    /**
     * One handler per registered validator; a required multi-select field contributes one entry
     * per checkbox.
     */
    private final List<FieldValidationHandler<?>> fieldValidators = new ArrayList<>();

    public FormBuilderImpl(Composite parent) {
        this.parent = parent;
        // The toolkit needs the current display, so the builder must be constructed on the UI
        // thread.
        this.toolkit = new FormToolkit(Display.getCurrent());
        this.currentGroupComposite = parent;

        parent.setLayout(new GridLayout(GRID_LAYOUT_COLUMNS, false));

        createMessageArea();

        // Ties the toolkit's lifetime to the parent, since currentGroupComposite is still the
        // parent here.
        currentGroupComposite.addDisposeListener(e -> toolkit.dispose());
    }

    /**
     * Puts the error banner first in the parent so it sits above every group created later.
     */
    private void createMessageArea() {
        messageAreaComposite = new Composite(parent, SWT.NONE);
        messageAreaComposite.setLayout(new GridLayout(1, false));
        messageAreaComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // Message composite with image and text
        Composite messageComposite = new Composite(messageAreaComposite, SWT.NONE);
        messageComposite.setLayout(UIUtils.createMarginlessLayout(2, false));

        Label messageImageLabel = new Label(messageComposite, SWT.NONE);
        messageImageLabel.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR));
        messageImageLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        messageText = new Label(messageComposite, SWT.NONE);
        messageText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // Add separator line
        Label separator = new Label(messageAreaComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

        // Initially hide the message area
        messageAreaComposite.setVisible(false);
        ((GridData) messageAreaComposite.getLayoutData()).exclude = true;
        parent.layout();
    }

    /**
     * A null message clears and hides the banner; any other value, including an empty string,
     * shows it, and each case re-lays out the parent so the exclude flag takes effect.
     */
    public void setErrorMessage(String newErrorMessage) {
        if (newErrorMessage == null) {
            messageText.setText("");
            messageAreaComposite.setVisible(false);
            ((GridData) messageAreaComposite.getLayoutData()).exclude = true;
            parent.layout();
        } else {
            messageAreaComposite.setVisible(true);
            ((GridData) messageAreaComposite.getLayoutData()).exclude = false;
            messageText.setText(newErrorMessage);
            parent.layout();
        }
    }

    @Override
    public void startGroup(String name, boolean isExpanded) {
        try {
            Composite groupContainer = toolkit.createComposite(currentGroupComposite);
            groupContainer.setLayout(new GridLayout(1, false));
            groupContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

            // A null or blank name gives a plain untitled group with no section and no twistie,
            // and leaves insideExpandableGroup and the group composite untouched.
            if (name != null && !name.trim().isEmpty()) {
                Section section = toolkit.createSection(groupContainer, ExpandableComposite.TITLE_BAR
                        | ExpandableComposite.TWISTIE | ExpandableComposite.NO_TITLE_FOCUS_BOX);
                section.setBackground(parent.getBackground());
                section.setText(name);
                section.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

                section.addExpansionListener(new ExpansionAdapter() {
                    @Override
                    public void expansionStateChanged(ExpansionEvent e) {
                        // Re-measures the scroll area whenever the section opens or closes, so the
                        // scroll range tracks its new height.
                        adjustScrollbar(section);
                    }
                });

                section.setExpanded(isExpanded);
                Composite sectionClient;
                
                // A titled group nested inside another titled group uses its field container
                // directly as the section client and keeps the outer wrapper as the group
                // composite, so later groups are still created inside the outermost section.
                if (insideExpandableGroup) {
                    Composite fieldContainer = toolkit.createComposite(section);
                    fieldContainer.setLayout(new GridLayout(FIELD_LAYOUT_COLUMNS, false));
                    fieldContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
                    sectionClient = fieldContainer;
                    currentFieldComposite = fieldContainer;
                } else {
                    // The outermost titled section gets a one-column wrapper as its client; that
                    // wrapper becomes the group composite, so later groups, titled or not, are
                    // stacked inside this section until endGroup.
                    Composite wrapper = toolkit.createComposite(section);
                    wrapper.setLayout(new GridLayout(1, false));
                    
                    Composite fieldContainer = toolkit.createComposite(wrapper);
                    fieldContainer.setLayout(new GridLayout(FIELD_LAYOUT_COLUMNS, false));
                    fieldContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
                    
                    sectionClient = wrapper;
                    insideExpandableGroup = true;
                    currentFieldComposite = fieldContainer;
                    currentGroupComposite = wrapper; 
                }

                section.setClient(sectionClient);
            } else {
                Composite fieldContainer = toolkit.createComposite(groupContainer);
                fieldContainer.setLayout(new GridLayout(FIELD_LAYOUT_COLUMNS, false));
                fieldContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
                currentFieldComposite = fieldContainer;
            }

            // The pushed composite is the group composite after this call; endGroup restores the
            // enclosing one and uses its parent to decide whether we are still inside an
            // expandable section.
            groupStack.push(currentGroupComposite);
        } catch (Exception e) {
            // Failures while building a group are printed and swallowed, so the field cursor may
            // still point at the previous group's container.
            e.printStackTrace();
        }
    }

    @Override
    public void endGroup() {
        if (!groupStack.isEmpty()) {
            groupStack.pop();
            // Popping restores currentGroupComposite but not currentFieldComposite, so fields
            // added after endGroup still go into the last created container.
            currentGroupComposite = groupStack.isEmpty() ? parent : groupStack.peek();
            // A wrapper's parent is the Section, which is an ExpandableComposite, so returning to
            // a wrapper turns the flag back on, while returning to the parent turns it off.
            insideExpandableGroup = (currentGroupComposite.getParent() instanceof ExpandableComposite);
        }
    }

    @Override
    public void addBoldTitle(String scanTypeTitle) {
        Label label = toolkit.createLabel(currentFieldComposite, scanTypeTitle);
        // Uses the label's own font scaled by 1.2 in bold; the label spans both grid columns, so
        // it takes a whole row.
        label.setFont(UIUtils.getFontWithSizeAndStyle(label, SWT.BOLD, 1.2));
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalSpan = LABEL_HORIZONTAL_SPAN;
        gd.heightHint = LABEL_HEIGHT_HINT;
        label.setLayoutData(gd);
    }

    @Override
    public void addTextField(ScanConfigurationField field, Consumer<String> callback) {
        createLabeledText(field, callback);
    }

    @Override
    public void addFileField(ScanConfigurationField field, Consumer<String> callback) {
        createBrowseField(field, callback, false);
    }

    @Override
    public void addDirectoryField(ScanConfigurationField field, Consumer<String> callback) {
        createBrowseField(field, callback, true);
    }

    @Override
    public void addHorizontalSeparator() {
    }

    @Override
    public void endForm() {
        currentGroupComposite.layout(true, true);
        parent.layout();
    }

    public void setCheckModifiedCallback(Runnable checkModifiedCallback) {
        this.checkModifiedCallback = checkModifiedCallback;
    }

    @Override
    public void addSingleSelectField(ScanConfigurationField field, Consumer<ScanConfigurationValue> selectedOptionChangedCallback) {
        // The label is created in the current field composite first, so it occupies the left
        // column and the options container that follows takes the right one.
        Label label = createLabelWithText(field.getDisplayName(), field.getRequired());
        label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        Composite fieldContainer = toolkit.createComposite(currentFieldComposite);
        fieldContainer.setLayout(new GridLayout(1, false));
        fieldContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        // One radio button per child of the field's value, initially selected according to each
        // option's isSelected flag.
        for (ScanConfigurationValue option : field.getValue().getChildrenList()) {
            Button radio = new Button(fieldContainer, SWT.RADIO | SWT.FLAT);
            // The option is stored on the widget and read back from the event's widget, so the
            // listener reports the option of whichever button fired.
            radio.setData("optionValue", option);
            radio.setText(option.getDisplayValue());
            radio.setSelection(option.isSelected());

            // SWT sends a Selection event to the radio being deselected as well as the one being
            // selected, so the callback receives one value with selection false and one with true
            // on each change.
            radio.addListener(SWT.Selection, e -> {
                Button selected = (Button) e.widget;
                ScanConfigurationValue currentOption = (ScanConfigurationValue) selected.getData("optionValue");
                // Reports a fresh value with the option's id, value and display text, the button's
                // current selection state, an empty child list and null as the last argument.
                selectedOptionChangedCallback.accept(
                    new ScanConfigurationValue(
                    currentOption.getId(),
                    currentOption.getValue(),
                    currentOption.getDisplayValue(),
                    ((Button) e.widget).getSelection(),
                    new ArrayList<>(),
                    null)
                );
                invokeModifiedCallback();
            });
        }
    }

    @Override
    public void addMultiSelectField(ScanConfigurationField field, Consumer<ScanConfigurationValue> callback) {
        Label label = createLabelWithText(field.getDisplayName(), field.getRequired());
        label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        Composite fieldContainer = toolkit.createComposite(currentFieldComposite);
        fieldContainer.setLayout(new GridLayout(1, false));
        fieldContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

        List<Button> checkboxes = new ArrayList<>();

        for (ScanConfigurationValue option : field.getValue().getChildrenList()) {
            Button check = new Button(fieldContainer, SWT.CHECK | SWT.FLAT);
            check.setText(option.getDisplayValue());
            check.setSelection(option.isSelected());

            // Each listener captures its own option and checkbox, so the callback gets that option
            // with the checkbox's new state.
            check.addListener(SWT.Selection, e -> {
                callback.accept(
                    new ScanConfigurationValue(
                        option.getId(),
                        option.getValue(),
                        option.getDisplayValue(),
                        check.getSelection(),
                        new ArrayList<>(),
                        null
                    )
                );
                invokeModifiedCallback();
            });

            checkboxes.add(check);
        }

        // The error label is added below the checkboxes in the same one-column container.
        Label errorLabel = createErrorLabel(fieldContainer);

        currentGroupComposite.layout(true, true);

        // Register validator for all checkboxes to check if any are selected
        if (field.getRequired()) {
            // Every checkbox gets its own validator whose supplier reads the states of all the
            // checkboxes, so toggling any of them re-checks the whole group and all of them share
            // one error label.
            checkboxes.forEach(checkBox -> {
                AtLeastOneValidator validator = new AtLeastOneValidator(
                    () -> checkboxes.stream().map(Button::getSelection).collect(Collectors.toList()));
                createFieldValidator(validator, errorLabel, checkBox);
            });
        }
    }

    @Override
    public void addSourceField(ScanConfigurationField field, String currentSource, Supplier<String> sourceSupplier) {
        // The source field shows a read-only path that can only be changed through its browse
        // button.
        Label label = createLabelWithText(field.getDisplayName(), field.getRequired());
        label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        Composite fieldContainer = toolkit.createComposite(currentFieldComposite);
        fieldContainer.setLayout(UIUtils.createMarginlessLayout(FIELD_LAYOUT_COLUMNS, false));
        fieldContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Text text = toolkit.createText(fieldContainer, field.getValue().getValue(), SWT.NO_FOCUS);
        GridData textGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
        textGD.heightHint = 18;
        textGD.verticalIndent = 1;
        text.setLayoutData(textGD);
        // The initial text from the field's value is replaced straight away by currentSource.
        text.setText(currentSource);
        // The text is disabled, so the browse button is the only way a user can change it.
        text.setEnabled(false);
        Button browse = toolkit.createButton(fieldContainer, "...", SWT.PUSH);
        browse.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

        browse.addListener(SWT.Selection, e -> {
            // Whatever string the supplier returns replaces the text; setText raises a Modify
            // event, which re-runs the required validator if one was registered.
            text.setText(sourceSupplier.get());
            invokeModifiedCallback();
        });

        Label errorLabel = createErrorLabel(fieldContainer);
        currentGroupComposite.layout(true, true);

        if (field.getRequired()) {
            RequiredTextFieldValidator validator = new RequiredTextFieldValidator(field.getDisplayName(), text::getText);
            createFieldValidator(validator, errorLabel, text);

        }
    }

    @Override
    public void addScopeField(ScanConfigurationField field) {
    }
    
    /**
     * Uses a non-short-circuit AND, so every validator runs even after one fails; the result is
     * true only when all pass, and true when none are registered.
     */
    public boolean validateRequiredFields() {
        boolean allValid = true;
        
        for (FieldValidationHandler<?> validator : fieldValidators) {
            boolean isValid = validator.validate();
            allValid &= isValid;
        }
        
        return allValid;
    }

    private void invokeModifiedCallback() {
        if (checkModifiedCallback != null) {
            checkModifiedCallback.run();
        }
    }

    private Text createLabeledText(ScanConfigurationField field, Consumer<String> callback) {
        Label label = createLabelWithText(field.getDisplayName(), field.getRequired());
        label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        // The widget and its error label share a one-column container, so the error text appears
        // under the field instead of in another grid cell.
        Composite fieldContainer = new Composite(currentFieldComposite, SWT.NONE);
        fieldContainer.setLayout(UIUtils.createMarginlessLayout(1, false));
        fieldContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

        Text text = toolkit.createText(fieldContainer, field.getValue().getValue(), SWT.NO_FOCUS);
        GridData textGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
        text.setLayoutData(textGD);

        Label errorLabel = createErrorLabel(fieldContainer);

        if (field.getRequired()) {
            RequiredTextFieldValidator validator = new RequiredTextFieldValidator(field.getDisplayName(), text::getText);
            createFieldValidator(validator, errorLabel, text);
        }

        // The caller's callback runs on key release with the full current text, for example once
        // per typed character.
        text.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                callback.accept(text.getText());
                invokeModifiedCallback();
            }
        });
        return text;
    }

    /**
     * directorySelection picks a folder dialog when true and a file dialog when false; both open
     * as children of the parent's shell.
     */
    private void createBrowseField(ScanConfigurationField field, Consumer<String> callback, boolean directorySelection) {
        Label label = createLabelWithText(field.getDisplayName(), field.getRequired());
        label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        Composite fieldContainer = toolkit.createComposite(currentFieldComposite);
        fieldContainer.setLayout(UIUtils.createMarginlessLayout(FIELD_LAYOUT_COLUMNS, false));
        fieldContainer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

        Text text = toolkit.createText(fieldContainer, field.getValue().getValue(), SWT.NO_FOCUS);
        GridData textGD = new GridData(SWT.FILL, SWT.CENTER, true, false);
        text.setLayoutData(textGD);

        Button browse = toolkit.createButton(fieldContainer, "...", SWT.PUSH);
        browse.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        browse.addListener(SWT.Selection, e -> {
            String selected = "";
            if (directorySelection) {
                DirectoryDialog dialog = new DirectoryDialog(parent.getShell(), SWT.OPEN);
                selected = dialog.open();
            } else {
                FileDialog dialog = new FileDialog(parent.getShell(), SWT.OPEN);
                selected = dialog.open();
            }
            // SWT dialogs return null when cancelled, so a cancelled dialog leaves the text and
            // callbacks untouched.
            if (selected != null) {
                text.setText(selected);
                callback.accept(selected);
                invokeModifiedCallback();
            }
        });

        Label errorLabel = createErrorLabel(fieldContainer);
        // The field's value is reported again from the modify listener, so typing directly in the
        // text also reaches the callback.
        currentGroupComposite.layout();

        if (field.getRequired()) {
            RequiredTextFieldValidator validator = new RequiredTextFieldValidator(field.getDisplayName(), text::getText);
            createFieldValidator(validator, errorLabel, text);
        }

        text.addModifyListener(e -> {
            callback.accept(text.getText());
            invokeModifiedCallback();
        });
    }

    private Label createLabelWithText(String text, boolean isRequired) {
        // Required fields get a trailing asterisk, for example "Path" becomes "Path *".
        String labelText = text + (isRequired ? " *" : "");
        // Always created in the current field composite, so callers must create the label before
        // the field's own container to keep label and field in left-to-right order.
        return toolkit.createLabel(currentFieldComposite, labelText);
    }

    /**
     * The error label starts hidden and excluded from layout, so it takes no space until it is
     * made visible.
     */
    private Label createErrorLabel(Composite parent) {
        Label errorLabel = toolkit.createLabel(parent, "", SWT.WRAP);
        errorLabel.setVisible(false);
        errorLabel.setForeground(ColorUtils.getColor("com.solnotix.eclipse.preferences.colors.ERROR_TEXT"));
        GridData errorGD = new GridData(SWT.FILL, SWT.TOP, true, false);
        errorGD.exclude = true;
        errorLabel.setLayoutData(errorGD);
        return errorLabel;
    }

    private <T> FieldValidationHandler<T> createFieldValidator(ValidatorWithSupplierBase<T> validator, Label errorLabel,
            Control fieldUnderValidation) {
        FieldValidationHandler<T> fieldValidator = new FieldValidationHandler<>(validator, errorLabel);
        
        if (fieldUnderValidation != null) {
            // Both Modify and Selection trigger validation, so the same method covers text fields
            // and buttons; each run also clears the form-wide error banner and re-lays out the
            // current group.
            fieldUnderValidation.addListener(SWT.Modify, e -> {
                fieldValidator.validate();
                setErrorMessage(null);
                currentGroupComposite.layout();
            });
            
            fieldUnderValidation.addListener(SWT.Selection, e -> {
                fieldValidator.validate();
                setErrorMessage(null);
                currentGroupComposite.layout();
            });
        }
        
        // Every validator is kept, whether or not a control was given, so validateRequiredFields
        // checks it later.
        this.fieldValidators.add(fieldValidator);
        return fieldValidator;
    }

    /**
     * After a section expands or collapses, resizes the enclosing scrolled area and smoothly
     * scrolls it down by up to one increment.
     */
    private void adjustScrollbar(Composite section) {
        Composite parent = section.getParent();

        // Only the first composite child, the section's client, is re-laid out before measuring.
        for (Control child : section.getChildren()) {
            if (child instanceof Composite) {
                ((Composite) child).layout();
                break;
            }
        }

        // Walks up the ancestors until a ScrolledComposite is found; with none, nothing further
        // happens.
        while (!(parent instanceof ScrolledComposite) && parent != null) {
            parent = parent.getParent();
        }

        if (parent instanceof ScrolledComposite) {
            ScrolledComposite scrolledComposite = (ScrolledComposite) parent;
            Composite content = (Composite) scrolledComposite.getContent();

            // Measures the content at the scrolled area's current width so the minimum size
            // matches the wrapped height.
            Point size = content.computeSize(scrolledComposite.getSize().x,
                    SWT.DEFAULT);
            scrolledComposite.setMinSize(size);

            scrolledComposite.layout(true, true);

            Point currentOrigin = scrolledComposite.getOrigin();

            final int currentY = currentOrigin.y;
            // Clamps the target to the largest origin the content allows; for content 1000 px tall
            // in a 600 px client at origin 500, targetY is min(400, 650) = 400.
            final int targetY = Math.min(size.y - scrolledComposite.getClientArea().height, 
                currentY + SCROLL_INCREMENT);

            // The first step runs 50 ms later, then each step reschedules itself every
            // SCROLL_ANIMATION_DELAY ms until the last.
            Display.getCurrent().timerExec(50, new Runnable() {
                int steps = SCROLL_ANIMATION_STEPS;
                int currentStep = 0;
                final int scrollAmount = targetY - currentY;

                @Override
                public void run() {
                    if (currentStep < steps) {
                        // Integer division sets each step's size; scrolling from 0 to 150 moves 15
                        // px a step through origins 0, 15, ... 135, and the final branch snaps
                        // exactly to 150, covering any remainder.
                        int stepY = currentY + (scrollAmount / steps) * currentStep;
                        scrolledComposite.setOrigin(0, stepY);
                        currentStep++;
                        Display.getCurrent().timerExec(SCROLL_ANIMATION_DELAY, this);
                    } else {
                        scrolledComposite.setOrigin(0, targetY);
                    }
                }
            });
        }
    }
}
