/*
 * Builds the telemetry block of a preference page: a labeled separator above an indented composite
 * that holds one checkbox. A click on the checkbox sends its new state to a callback that the
 * caller installs through setOnTelemetryEnablementToggled. The other direction,
 * doUpdateTelemetryEnablementUI, pushes a state into the checkbox through
 * Threading.runOnMainThread. SWT's setSelection fires no selection event, so a programmatic update
 * never comes back through the callback.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.core.models.view.Model;
import com.solnotix.core.models.view.TelemetryPreferenceView;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** The view for Telemetry settings portion of preference page */
public class EclipseTelemetrySettingsPreferenceView extends Composite
    implements TelemetryPreferenceView {

  private static final CSLogger logger =
      Logger.getLogger(EclipseTelemetrySettingsPreferenceView.class.getName());

  Button enableTelemetryCheckbox;
  /**
   * Starts as an EmptyConsumer instance, so a click before any setter call still has a non-null
   * target.
   */
  Consumer<Boolean> onTelemetryEnablementToggled = new EmptyConsumer();
  Composite telemetryComposite;

  public EclipseTelemetrySettingsPreferenceView(Composite parent, int style) {
    super(parent, style);
    constructView();
  }

  private void constructView() {
    GridLayout layout = new GridLayout(1, false);
    layout.verticalSpacing = 0;
    setLayout(layout);
    setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    UIUtils.createSeparatorWithLabel(this, Messages.getMessage("PreferenceViewTelemetryGroup"));
    // The checkbox's parent is the indented composite rather than this view, so it sits under the
    // separator and takes that indent.
    telemetryComposite = UIUtils.createIndentedComposite(this, 1);
    enableTelemetryCheckbox = new Button(telemetryComposite, SWT.CHECK);

    enableTelemetryCheckbox.setText(
        Messages.getMessage("PreferenceViewTelemetryEnablementDescription"));
    enableTelemetryCheckbox.addSelectionListener(
        new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent e) {
            // Reads the checkbox state after the click, so the callback receives the new value,
            // not the old one.
            handleTelemetryEnablementToggled(enableTelemetryCheckbox.getSelection());
          }
        });
  }

  /**
   * Both the real listener and the test accessor go through here, so the two paths reach the same
   * callback.
   */
  private void handleTelemetryEnablementToggled(boolean enable) {
    onTelemetryEnablementToggled.accept(enable);
  }

  @Override
  public void setModel(Model model) {}

  @Override
  public void setOnTelemetryEnablementToggled(Consumer<Boolean> onTelemetryEnablementToggled) {
    // Replaces the previous callback, and only the one set last is called.
    this.onTelemetryEnablementToggled = onTelemetryEnablementToggled;
  }

  @Override
  public void doUpdateTelemetryEnablementUI(boolean isTelemetryEnabled) {
    try {
      // The widget update runs inside the function passed to Threading.runOnMainThread; its
      // argument is unused and its null result is discarded.
      Threading.runOnMainThread(
          unused -> {
            enableTelemetryCheckbox.setSelection(isTelemetryEnabled);
            return null;
          });
    } catch (ExecutionException e) {
      // The failure is logged and not rethrown, so callers get no signal that the checkbox was not
      // updated.
      logger.error("Failed to set telemetry enablement selection", e);
    }
  }

  protected class TestAccessor {
    public Button getEnableTelemetryCheckbox() {
      return enableTelemetryCheckbox;
    }

    /**
     * Bypasses the widget: the given value reaches the callback without changing the checkbox's
     * selection.
     */
    public void simulateClickTelemetryEnablementCheckbox(boolean enabled) {
      handleTelemetryEnablementToggled(enabled);
    }
  }

  public TestAccessor getTestAccessor() {
    return new TestAccessor();
  }
}
