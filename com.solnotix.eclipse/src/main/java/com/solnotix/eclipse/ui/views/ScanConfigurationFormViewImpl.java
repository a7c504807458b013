/*
 * Hosts a scan configuration form inside a scrolled area. The constructor builds a one-column
 * container on the scrolled composite, newFormBuilder clears it and hands out a fresh builder that
 * fills it, and showContent attaches the container and sizes the scroll area to fit. Validation
 * and error text go through the latest builder, so newFormBuilder must run before setErrorContent.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.scan.configuration.FormBuilder;
import com.solnotix.core.scan.configuration.ScanConfigurationFormModel;
import com.solnotix.core.scan.configuration.ScanConfigurationFormView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ScanConfigurationFormViewImpl implements ScanConfigurationFormView {

  private final Composite parent;

  private ScrolledComposite scrolledComposite;
  private Composite formContainer;

  private FormBuilderImpl formBuilder;

  public ScanConfigurationFormViewImpl(
      Composite parent, ScrolledComposite scrolledComposite) {
    super();
    this.parent = parent;
    this.scrolledComposite = scrolledComposite;
    createFormContainer();
  }

  private void createFormContainer() {
    this.formContainer = new Composite(scrolledComposite, SWT.NONE);
    this.formContainer.setLayout(new GridLayout(1, false));
    this.formContainer.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    // INHERIT_FORCE makes every child control take the list background set just above.
    this.formContainer.setBackgroundMode(SWT.INHERIT_FORCE);
  }

  public FormBuilder newFormBuilder() {
    // Old fields are disposed so each new builder starts from an empty container.
    for (Control child : formContainer.getChildren()) {
      child.dispose();
    }

    formBuilder = new FormBuilderImpl(formContainer);
    return formBuilder;
  }

  public void refreshForm(FormBuilder builder) {
    this.formContainer.layout(true, true);
    // Measuring at the viewport width lets wrapped content decide the height, so the area scrolls
    // only vertically.
    this.scrolledComposite.setMinSize(
        formContainer.computeSize(scrolledComposite.getSize().x, SWT.DEFAULT));
    this.scrolledComposite.setOrigin(0, 0);
    this.scrolledComposite.layout(true, true);
    this.parent.layout();
  }

  public void showContent() {
    scrolledComposite.setContent(formContainer);
    refreshForm(formBuilder);
  }

  public void hideContent() {
    scrolledComposite.setContent(null);
  }

  public boolean checkIsValid() {
    // With no builder yet there are no required fields, so the form counts as valid.
    if (formBuilder != null) {
      return formBuilder.validateRequiredFields();
    }
    return true;
  }

  public void showError(boolean state) {
  }

  public void setErrorContent(String title, String text) {
    // Title "Scan" and text "failed" give the message "Scan. failed".
    formBuilder.setErrorMessage(title.concat(". ").concat(text));
  }

  @Override
  public void setModel(ScanConfigurationFormModel model) {
  }
}
