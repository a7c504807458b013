/*
 * Lays out a single-column composite holding an indented container with a width hint, meant for an
 * export-logs control. The constructor builds only the empty container. createExportLogs then
 * places an EclipseExportLogsView inside it, hands that view the current size-change callback, and
 * returns it as an ExportLogsView. The TestAccessor reaches everything through the child's own
 * accessor, so it works only after createExportLogs has run.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.controller.CollectLogsResponse;
import com.solnotix.core.models.view.ExportLogsView;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.EclipseExportLogsView;
import com.solnotix.eclipse.ui.components.AnimatedSpinner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** The view for troubleshooting settings portion of preference page */
public class EclipseTroubleshootingPreferenceView extends Composite {

  /**
   * Null until createExportLogs runs.
   */
  EclipseExportLogsView exportLogsEclipse;

  private Composite exportLogsComposite;
  private static final int EXPORT_LOGS_INDENT = 12;
  private static final int EXPORT_LOGS_TEXT_LENGTH = 450;
  /**
   * Read only once, inside createExportLogs, so a later setOnSizeChanged call does not reach a
   * child that already exists.
   */
  private Runnable onSizeChanged = new EmptyRunnable();

  public EclipseTroubleshootingPreferenceView(Composite parent, int style) {
    super(parent, style);
    constructView();
  }

  private void constructView() {
    GridLayout layout = new GridLayout(1, false);
    layout.verticalSpacing = 0;
    setLayout(layout);
    // Grabs spare space in both directions, so the view fills the area its parent gives it.
    setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    createExportLogsSection(this);
  }

  private void createExportLogsSection(Composite base) {
    exportLogsComposite = new Composite(base, SWT.NONE);
    GridLayout exportLogsLayout = new GridLayout(1, false);
    // Zero margins keep the child flush with the indent set below.
    exportLogsLayout.marginHeight = 0;
    exportLogsLayout.marginWidth = 0;
    exportLogsComposite.setLayout(exportLogsLayout);
    GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
    gridData.horizontalIndent = EXPORT_LOGS_INDENT;
    // The 450 width hint sets the preferred width and the 12-pixel indent shifts the container
    // right; because it uses FILL and grabs horizontal space, it can still widen when the page is
    // wider.
    gridData.widthHint = EXPORT_LOGS_TEXT_LENGTH;
    exportLogsComposite.setLayoutData(gridData);
  }

  /**
   * Each call creates a new child in the same container and overwrites the field, so a second call
   * leaves two controls with only the latest one reachable.
   */
  public ExportLogsView createExportLogs() {
    exportLogsEclipse =
        new EclipseExportLogsView(
            exportLogsComposite, SWT.NONE, true, Messages.getMessage("ExportLogsButtonText"));
    exportLogsEclipse.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    exportLogsEclipse.setOnSizeChanged(onSizeChanged);
    // pack resizes this view to its preferred size now that the child exists, and layout then
    // positions the children within it.
    pack();
    layout();
    return exportLogsEclipse;
  }

  public void setOnSizeChanged(Runnable action) {
    onSizeChanged = action;
  }

  public class TestAccessor {

    public void invokeExportLogsButton() {
      getExportLogsView().getTestAccessor().invokeExportLogsButton();
    }

    public void invokeMouseEnterOpenFolderButton() {
      getExportLogsView().getTestAccessor().invokeMouseEnterOpenFolderButton();
    }

    public void invokeMouseExitOpenFolderButton() {
      getExportLogsView().getTestAccessor().invokeMouseExitOpenFolderButton();
    }

    public Label getOpenFolderButton() {
      return getExportLogsView().getTestAccessor().getOpenFolderButton();
    }

    public boolean isExportLogsStatusIconVisible() {
      return getExportLogsView().getTestAccessor().isExportLogsStatusIconVisible();
    }

    public void clickExportLogsButton(String path, CollectLogsResponse.Status status) {
      getExportLogsView().getTestAccessor().clickExportLogsButton(path, status);
    }

    public boolean isExportLogsStatusTextVisible() {
      return getExportLogsView().getTestAccessor().isExportLogsStatusTextVisible();
    }

    public boolean isExportedLogsLocationSectionVisible() {
      return getExportLogsView().getTestAccessor().isExportedLogsLocationSectionVisible();
    }

    public StyledText getExportedLogsLocationText() {
      return getExportLogsView().getTestAccessor().getExportedLogsLocationText();
    }

    public Label getExportedLogsStatusIcon() {
      return getExportLogsView().getTestAccessor().getExportedLogsStatusIcon();
    }

    public Label getExportedLogsStatusText() {
      return getExportLogsView().getTestAccessor().getExportedLogsStatusText();
    }

    /**
     * Returns null before createExportLogs, so the delegating methods above would then throw
     * NullPointerException.
     */
    public EclipseExportLogsView getExportLogsView() {
      return exportLogsEclipse;
    }

    public AnimatedSpinner getExportLogsSpinner() {
      return exportLogsEclipse.getTestAccessor().getExportLogsSpinner();
    }
  }

  public TestAccessor getTestAccessor() {
    return new TestAccessor();
  }
}
