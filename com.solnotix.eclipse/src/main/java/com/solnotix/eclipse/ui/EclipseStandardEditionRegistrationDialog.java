/*
 * Builds a JFace registration dialog that collects first name, last name, company, country, email
 * and acceptance of the license terms. On OK it hands the entered values to a consumer as a
 * RegistrationFields object. JFace calls configureShell before createDialogArea, so the validation
 * service exists when createContent registers a validator for each required control. From then on,
 * modify and selection listeners revalidate single fields, and okPressed revalidates all of them.
 * Other code drives the status line, button state and field enablement through the interface
 * setters. Each setter queues its widget work through Threading.runOnMainThread and ignores an
 * ExecutionException, so a failed call leaves the widgets as they were.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.Country;
import com.solnotix.core.models.view.Model;
import com.solnotix.core.models.view.RegistrationFields;
import com.solnotix.core.models.view.RegistrationStatusIcon;
import com.solnotix.core.models.view.StandardEditionRegistrationDialog;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.core.utils.validators.EmailTextFieldValidator;
import com.solnotix.core.utils.validators.LicenseTermsValidator;
import com.solnotix.core.utils.validators.RequiredComboValidator;
import com.solnotix.core.utils.validators.RequiredTextFieldValidator;
import com.solnotix.core.utils.validators.ValidationInfo;
import com.solnotix.eclipse.services.EclipseStandardEditionValidationService;
import com.solnotix.eclipse.ui.components.AnimatedSpinner;
import com.solnotix.eclipse.ui.components.StatusComposite;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.jetbrains.annotations.NotNull;

public class EclipseStandardEditionRegistrationDialog extends Dialog implements StandardEditionRegistrationDialog {

  /**
   * Last icon passed to setStatus; it is written only inside the main-thread callback and starts
   * at None, so the status area begins empty.
   */
  RegistrationStatusIcon currentRegistrationStatus = RegistrationStatusIcon.None;
  Text firstNameField;
  Text lastNameField;
  Text companyField;
  Combo countryField;
  Text emailField;
  Button licenseTermsField;
  /**
   * Set by setButtonAction and called by doRegister with no null check, so it must be set before
   * the user can press OK.
   */
  private Consumer<RegistrationFields> registrationAction;
  StatusComposite statusComposite;
  /**
   * Created in configureShell, so it exists before createContent and the field listeners use it.
   */
  private EclipseStandardEditionValidationService validationService;

  /**
   * Starts as a runnable that does nothing, so a click on the license link before
   * setOnLicenseAgreementClicked is called has no effect.
   */
  private Runnable onLicenseAgreementClicked = new EmptyRunnable();

  /**
   * The dialog is parented to the shell of the active workbench window, so it must be constructed
   * while a workbench window is active.
   */
  public EclipseStandardEditionRegistrationDialog() {
    super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Messages.getMessage("RegistrationTitle"));
    // The service is created here rather than in createDialogArea because JFace configures the
    // shell before it builds the dialog contents, and createContent registers validators on this
    // service.
    validationService = new EclipseStandardEditionValidationService();
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // Cancel is created before OK, which fixes their order in the button bar. Passing true makes
    // OK the default button, so Enter also leads to okPressed.
    createButton(parent, IDialogConstants.CANCEL_ID, Messages.getMessage("RegistrationCancel"), false);
    createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("RegistrationStartTrial"), true);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);

    createContent(composite);

    return composite;
  }

  private void createContent(Composite parent) {
    Composite bodyComposite = new Composite(parent, SWT.NONE);
    // Two equal columns give this order: header spanning both, then first name and last name,
    // company and country, email and an empty cell, the license block spanning both, then the
    // status area.
    bodyComposite.setLayout(new GridLayout(2, true));
    bodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    createHeaderSection(bodyComposite);
    firstNameField = createTextField(bodyComposite, "RegistrationFirstName");
    lastNameField = createTextField(bodyComposite, "RegistrationLastName");
    companyField = createTextField(bodyComposite, "RegistrationCompanyName");
    createCountryComboField(bodyComposite);
    emailField = createTextField(bodyComposite, "RegistrationEmail", "RegistrationEmailExplanation");
    // Fills the cell beside the email field so the email row is complete and the license block
    // starts in the first column.
    createEmptyLabel(bodyComposite);
    createLicensedTermsCheckboxField(bodyComposite);
    createStatusSection(bodyComposite);

    // Validators are registered for first name, last name, country, email and the license checkbox
    // only. Company has none, which is why doValidateField skips it. Each supplier reads the
    // widget when validation runs, not when it is registered.
    validationService.initValidation(firstNameField, new RequiredTextFieldValidator(Messages.getMessage("RegistrationValFirstName"),
      () -> firstNameField.getText()));
    validationService.initValidation(lastNameField, new RequiredTextFieldValidator(Messages.getMessage("RegistrationValLastName"),
      () -> lastNameField.getText()));
    validationService.initValidation(countryField, new RequiredComboValidator(Messages.getMessage("RegistrationValCountry"),
      () -> countryField.getSelectionIndex()));
    validationService.initValidation(emailField, new EmailTextFieldValidator(() -> emailField.getText()));
    validationService.initValidation(licenseTermsField, new LicenseTermsValidator(() -> licenseTermsField.getSelection()));
  }

  @SuppressWarnings("checkstyle:MagicNumber")
  private void createHeaderSection(Composite parent) {
    Composite headerComposite = new Composite(parent, SWT.NONE);
    headerComposite.setLayout(new GridLayout(2, false));
    GridData headerCompositeGridData = new GridData(SWT.LEFT, SWT.FILL, true, false);
    headerCompositeGridData.horizontalSpan = 2;
    headerComposite.setLayoutData(headerCompositeGridData);

    Label headerIconLabel = new Label(headerComposite, SWT.NONE);
    GridData headerIconGridData = new GridData(SWT.LEFT, SWT.FILL, false, false);
    headerIconLabel.setLayoutData(headerIconGridData);
    headerIconLabel.setImage(ImageUtils.getImage(ImageKey.CODE_SIGHT_PRODUCT_ICON));
    // Reloads the product icon when ThemeUtils notifies this control, so the label follows the
    // current theme's image.
    ThemeUtils.addListenerForControl(headerIconLabel, () -> headerIconLabel.setImage(ImageUtils.getImage(ImageKey.CODE_SIGHT_PRODUCT_ICON)));

    Label headerTextLabel = new Label(headerComposite, SWT.NONE);
    GridData headerLabelGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
    headerTextLabel.setLayoutData(headerLabelGridData);
    headerTextLabel.setText(Messages.getMessage("RegistrationFreeToTry"));
  }

  private Text createTextField(Composite parent, String fieldNameMessageId) {
    return createTextField(parent, fieldNameMessageId, null);
  }

  /**
   * Each field is a label above a nested one-column composite that holds a bordered single-line
   * Text. The optional explanation is added below the input, inside the outer composite. With a
   * null explanation id, only the label and input are built.
   */
  private Text createTextField(Composite parent, String fieldNameMessageId, String explanationMessageId) {
    Composite fieldComposite = new Composite(parent, SWT.NONE);
    fieldComposite.setLayout(new GridLayout(1, false));
    fieldComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    Label textFieldLabel = new Label(fieldComposite, SWT.NONE);
    GridData textFieldLabelGridData = new GridData(SWT.LEFT, SWT.FILL, true, false);
    textFieldLabel.setLayoutData(textFieldLabelGridData);
    textFieldLabel.setText(Messages.getMessage(fieldNameMessageId));

    Composite textFieldComposite = new Composite(fieldComposite, SWT.NONE);
    textFieldComposite.setLayout(new GridLayout(1, true));
    textFieldComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    Text fieldText = new Text(textFieldComposite, SWT.BORDER | SWT.SINGLE);
    GridData textFieldGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    fieldText.setLayoutData(textFieldGridData);
    // Validates on every modification, so errors appear and clear as the user types rather than
    // only on OK.
    fieldText.addModifyListener(e -> doValidateField(fieldText));

    if (explanationMessageId != null) {
      createExplanationText(fieldComposite, explanationMessageId);
    }

    return fieldText;
  }

  private void createCountryComboField(Composite parent) {
    Composite fieldComposite = new Composite(parent, SWT.NONE);
    fieldComposite.setLayout(new GridLayout(1, false));
    fieldComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

    Label countryFieldLabel = new Label(fieldComposite, SWT.NONE);
    GridData countryFieldLabelGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
    countryFieldLabel.setLayoutData(countryFieldLabelGridData);
    countryFieldLabel.setText(Messages.getMessage("RegistrationCountry"));

    Composite countryFieldComposite = new Composite(fieldComposite, SWT.NONE);
    countryFieldComposite.setLayout(new GridLayout(1, true));
    countryFieldComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    // READ_ONLY limits input to the listed country names. Until an item is picked,
    // getSelectionIndex is -1, and that index is what the country validator receives.
    countryField = new Combo(countryFieldComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
    GridData countryFieldGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    countryField.setLayoutData(countryFieldGridData);
    countryField.setItems(Country.countryNamesArray);
    countryField.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        doValidateField(countryField);
      }
    });
  }

  private void createLicensedTermsCheckboxField(Composite parent) {
    Composite fieldComposite = new Composite(parent, SWT.NONE);
    fieldComposite.setLayout(new GridLayout(1, false));
    GridData fieldCompositeGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
    fieldCompositeGridData.horizontalSpan = 2;
    fieldComposite.setLayoutData(fieldCompositeGridData);

    Composite checkboxFieldComposite = new Composite(fieldComposite, SWT.NONE);
    checkboxFieldComposite.setLayout(new GridLayout(2, false));
    checkboxFieldComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

    licenseTermsField = new Button(checkboxFieldComposite, SWT.CHECK);
    GridData licenseTermsFieldGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    licenseTermsField.setData(licenseTermsFieldGridData);
    licenseTermsField.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        doValidateField(licenseTermsField);
      }
    });

    StyledText licenseTermsText = new StyledText(checkboxFieldComposite, SWT.WRAP | SWT.READ_ONLY | SWT.TRANSPARENT);
    GridData licenseTermsTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    licenseTermsText.setLayoutData(licenseTermsTextGridData);
    // With no caret, the read-only text cannot show an insertion point, so it looks like a label.
    licenseTermsText.setCaret(null);
    ThemeUtils.setCssClass(licenseTermsText, "dialog__background");

    // The link handler ignores the identifier and calls onLicenseAgreementClicked when clicked, so
    // a runnable set after the dialog is built still takes effect.
    StyledTextUtil.StyledTextContentBuilder.newBuilder()
      .addUnstyledText(Messages.getMessage("RegistrationLicenseTermsAccept") + " ")
      .addLink(Messages.getMessage("RegistrationLicenseTerms"), "licenseTermsLink", identifier -> onLicenseAgreementClicked.run())
      .apply(licenseTermsText);

    // The usage-collection note goes into the outer composite, so it sits below the checkbox row
    // across the full spanned width.
    createExplanationText(fieldComposite, "RegistrationUsageCollection");
  }

  @SuppressWarnings("checkstyle:MagicNumber")
  private void createStatusSection(Composite parent) {
    statusComposite = new StatusComposite(parent, "dialog__background", 16, false);
  }

  private void createEmptyLabel(Composite parent) {
    Composite fieldComposite = new Composite(parent, SWT.NONE);
    fieldComposite.setLayout(new GridLayout(1, false));
    fieldComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

    Label fieldLabel = new Label(fieldComposite, SWT.NONE);
    GridData fieldLabelGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
    fieldLabel.setLayoutData(fieldLabelGridData);
  }

  @SuppressWarnings("checkstyle:MagicNumber")
  private StyledText createExplanationText(Composite parent, String explanationMessageId) {
    StyledText explanationText = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY | SWT.TRANSPARENT);
    GridData explanationTextGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
    // Indents the note from the left edge of its cell, so explanations sit slightly inside the
    // field they describe.
    explanationTextGridData.horizontalIndent = 10;
    explanationText.setLayoutData(explanationTextGridData);
    explanationText.setCaret(null);
    ThemeUtils.setCssClass(explanationText, "dialog__background");

    StyledTextUtil.StyledTextContentBuilder.newBuilder()
      .addItalicText(Messages.getMessage(explanationMessageId))
      .apply(explanationText);

    explanationText.setFont(UIUtils.getFontWithSizeAndStyle(explanationText, SWT.ITALIC, 0.8));
    return explanationText;
  }

  @Override
  protected void okPressed() {
    List<ValidationInfo> errors = validationService.doValidateAll();
    if (errors.isEmpty()) {
      doRegister();
    }
  }

  protected void doRegister() {
    // The selection index is only used after doValidateAll passes, so the country validator has
    // already checked it. The chosen display name is mapped back to a Country through
    // findByDisplayName.
    registrationAction.accept(new RegistrationFields(firstNameField.getText(), lastNameField.getText(),
      companyField.getText(), Country.findByDisplayName(countryField.getItem(countryField.getSelectionIndex())), emailField.getText()));
  }

  /**
   * Called from the listeners of every field, including company. The identity check keeps the
   * company field from being validated, because it has no registered validator.
   */
  private void doValidateField(Control control) {
    // The company field is optional and has no validator registered.
    if (control != companyField) {
      validationService.doValidate(control);
    }
  }

  @Override
  public void showDialog() {
    open();
  }

  @Override
  public void setModel(Model model) {
  }

  @Override
  public void setButtonAction(Consumer<RegistrationFields> consumer) {
    registrationAction = consumer;
  }

  @SuppressWarnings("checkstyle:MagicNumber")
  @Override
  public void setStatus(RegistrationStatusIcon statusIcon, String statusMessage) {
    try {
      // The widgets may only be touched on the main thread, so this work is queued there.
      Threading.runOnMainThread(unused -> {
        currentRegistrationStatus = statusIcon;

        // None clears the area and Spinner shows progress with the message. Success and Error show
        // a finished state with a check or error icon. Any other value reaches the default branch
        // and leaves the area unchanged, though currentRegistrationStatus is still updated.
        if (currentRegistrationStatus == RegistrationStatusIcon.None) {
          statusComposite.setEmptyState();
        } else if (currentRegistrationStatus == RegistrationStatusIcon.Spinner) {
          statusComposite.setInProgressState(statusMessage);
        } else {
          switch (currentRegistrationStatus) {
            case Success:
              statusComposite.setCompletedState(ImageUtils.getImage(ImageKey.INSTALLED_CHECK_ICON), statusMessage);
              break;
            case Error:
              statusComposite.setCompletedState(ImageUtils.getImage(ImageKey.ERROR_MESSAGE_ICON), statusMessage);
              break;
            default:
              break;
          }
        }
        return null;
      });
    } catch (ExecutionException e) {
      // do nothing
    }
  }

  @Override
  public void setRegistrationButtonEnablement(boolean shouldRegistrationButtonBeEnabled) {
    try {
      Threading.runOnMainThread(unused -> {
        // getButton returns the OK button only after open has created the button bar, so this
        // setter must run after showDialog.
        getButton(OK).setEnabled(shouldRegistrationButtonBeEnabled);
        return null;
      });
    } catch (ExecutionException e) {
      // do nothing
    }
  }

  @SuppressWarnings("PMD.OnlyOneReturn")
  @Override
  public void setRegistrationButtonVisibility(boolean shouldShowRegistrationButton) {
    try {
      Threading.runOnMainThread(unused -> {
        // Both flags compare against the button's current visibility, so repeating a call has no
        // further effect. For example, hiding a visible OK button moves numColumns from 2 to 1,
        // and a second hide leaves it at 1.
        boolean needToHide = getButton(OK).isVisible() && !shouldShowRegistrationButton;
        boolean needToShow = !getButton(OK).isVisible() && shouldShowRegistrationButton;

        getButton(OK).setVisible(shouldShowRegistrationButton);
        // keep the button bar's column count in step with the visible buttons
        if (needToHide) {
          GridData gridData = (GridData)getButton(OK).getLayoutData();
          // exclude stops GridLayout from keeping an empty cell for the hidden button, and the
          // column count is reduced to match.
          gridData.exclude = true;
          GridLayout gridLayout = (GridLayout) getButton(OK).getParent().getLayout();
          gridLayout.numColumns -= 1;
          getButtonBar().requestLayout();
        }
        if (needToShow) {
          GridData gridData = (GridData)getButton(OK).getLayoutData();
          // This reverses the hide step: the button takes a cell again and the column count grows
          // back, so the bar is laid out as before.
          gridData.exclude = false;
          GridLayout gridLayout = (GridLayout) getButton(OK).getParent().getLayout();
          gridLayout.numColumns += 1;
          getButtonBar().requestLayout();
        }
        return null;
      });
    } catch (ExecutionException e) {
      // do nothing
    }
  }

  @Override
  public void setCloseButtonText(String cancelButtonText) {
    try {
      Threading.runOnMainThread(unused -> {
        // Only the label changes; the button keeps its CANCEL id and its behavior.
        getButton(CANCEL).setText(cancelButtonText);
        return null;
      });
    } catch (ExecutionException e) {
      // do nothing
    }
  }

  @Override
  public void setFieldsEnablement(boolean shouldFieldsBeEnabled) {
    try {
      Threading.runOnMainThread(unused -> {
        firstNameField.setEnabled(shouldFieldsBeEnabled);
        lastNameField.setEnabled(shouldFieldsBeEnabled);
        // The optional company field is enabled and disabled together with the required ones, so
        // the whole form locks while a registration is in progress.
        companyField.setEnabled(shouldFieldsBeEnabled);
        countryField.setEnabled(shouldFieldsBeEnabled);
        emailField.setEnabled(shouldFieldsBeEnabled);
        licenseTermsField.setEnabled(shouldFieldsBeEnabled);
        return null;
      });
    } catch (ExecutionException e) {
      // do nothing
    }
  }

  @Override
  public void setOnLicenseAgreementClicked(@NotNull Runnable onLicenseAgreementClicked) {
    // Replaces the runnable that the license link calls; the annotation requires a non-null value
    // because the link calls it without a check.
    this.onLicenseAgreementClicked = onLicenseAgreementClicked;
  }

  public TestAccessor getTestAccessor() {
    // A new accessor is made on each call. As an inner class, it reads the dialog's current fields
    // instead of a snapshot.
    return new TestAccessor();
  }

  @SuppressWarnings("checkstyle:HideUtilityClassConstructor")
  public class TestAccessor {
    private TestAccessor() {
    }

    public EclipseStandardEditionValidationService getValidationService() {
      return validationService;
    }

    public Text getFirstNameField() {
      return firstNameField;
    }

    public Text getLastNameField() {
      return lastNameField;
    }

    public Text getCompanyField() {
      return companyField;
    }

    public Text getEmailField() {
      return emailField;
    }

    public Combo getCountryCombo() {
      return countryField;
    }

    public Button getLicenseTermsCheckbox() {
      return licenseTermsField;
    }

    public Label getStatusIcon() {
      // These three getters reach through the status composite's own accessor, so they reflect
      // whatever state setStatus last applied.
      return statusComposite.getTestAcccessor().getStatusIcon();
    }

    public AnimatedSpinner getStatusSpinner() {
      return statusComposite.getTestAcccessor().getStatusSpinner();
    }

    public StyledText getStatusText() {
      return statusComposite.getTestAcccessor().getStatusText();
    }

    public Button getStartTrialButton() {
      return getButton(OK);
    }

    public Button getCancelButton() {
      return getButton(CANCEL);
    }

    public void doClickStartTrialButton() {
      // Calls okPressed directly, so tests run full validation and, if it passes, the registration
      // consumer, without a UI click.
      okPressed();
    }
  }
}
