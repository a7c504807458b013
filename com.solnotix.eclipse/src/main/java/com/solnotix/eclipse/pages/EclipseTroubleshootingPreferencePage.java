/*
 * Preference page that shows the troubleshooting view and connects its export-logs control to an
 * ExportLogsPresenter built from the IDE's service provider.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.core.scan.view.ExportLogsPresenter;
import com.solnotix.eclipse.EclipseIDE;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class EclipseTroubleshootingPreferencePage extends PreferencePage
    implements IWorkbenchPreferencePage {

  // stable identifier for this preference page, matching the class name.
  public static final String ID =
      "com.solnotix.eclipse.pages.EclipseTroubleshootingPreferencePage";

  private EclipseTroubleshootingPreferenceView view;

  @Override
  public void init(IWorkbench workbench) {
    // noop
  }

  @Override
  protected Control createContents(Composite parent) {
    // Uses the JFace call that removes the Restore Defaults and Apply buttons from this page.
    noDefaultAndApplyButton();
    view = new EclipseTroubleshootingPreferenceView(parent, SWT.NONE);
    // The presenter's reference is not kept. This must run after the view is constructed, because
    // createExportLogs places its control in the view's container.
    new ExportLogsPresenter(EclipseIDE.getServiceProvider(), view.createExportLogs(), null);
    return view;
  }
}
