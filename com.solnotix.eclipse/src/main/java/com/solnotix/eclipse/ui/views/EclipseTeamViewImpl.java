/*
 * Builds the SWT team view on top of the shared issues view: a header with a source dropdown, a
 * refresh/cancel icon and a last-scanned area, plus a side panel for issue details. A presenter
 * drives it through setters that store callbacks (refresh, cancel, paging, error link) and status
 * values, and the view runs those callbacks when the user clicks or the table pages. The refresh
 * icon's image, its tooltip and the isRunning flag form a two-state toggle, kept in step by the
 * icon's click handler and setRefreshRunningState. The constructor does not create the refresh
 * icon; only attachSourceSelectionComponent does, so any method that touches refreshAndCancel
 * needs that call first. Status text is written on the UI thread through Threading and Fluent.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.issues.models.RemoteFilterModel;
import com.solnotix.core.issues.models.SourceDropdownComponentModel;
import com.solnotix.core.issues.presenters.TeamViewPresenter;
import com.solnotix.core.issues.views.DropdownOrButtonComponent;
import com.solnotix.core.issues.views.TeamView;
import com.solnotix.core.models.issues.RemoteIssue;
import com.solnotix.core.models.issues.tabs.strategies.IssuesTabStrategy;
import com.solnotix.core.models.issues.tabs.strategies.IssuesTabStrategyProvider;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.view.ColumnModel;
import com.solnotix.core.models.view.DetailViewComponent;
import com.solnotix.core.models.view.SidePanelContentTypeEnum;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.services.concurrent.utils.MoreFutures;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.ui.ButtonOrDropDownComponentImpl;
import com.solnotix.eclipse.ui.TeamViewSideComponentImpl;
import com.solnotix.eclipse.ui.components.StatusComposite;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class EclipseTeamViewImpl extends AbstractEclipseIssuesViewImpl<RemoteIssue> implements TeamView {
  private static final CSLogger logger = Logger.getLogger(EclipseTeamViewImpl.class.getName());
  public static final String ECLIPSE_TEAM_VIEW_ACTIVITY_ID =
      "com.solnotix.eclipse.ui.activity.eclipseTeamViewActivityId";

  protected Composite sourcesComposite;
  protected TeamViewSideComponentImpl issueDetailsContainer;
  private Composite dropdownComposite;
  private ButtonOrDropDownComponentImpl<SourceDropdownComponentModel> selectionDropDownComponent;
  /**
   * Read when a link is clicked, not when the link is built, so a later setStatusLinkAction also
   * applies to links already on screen.
   */
  private Runnable onErrorLinkClicked = new EmptyRunnable();
  /**
   * Must be set before setStatusText runs, because StatusIconImageName switches on it and a switch
   * on null throws.
   */
  private TeamViewPresenter.Status scanStatusIcon;
  /**
   * Picks the branch of the refresh icon's click handler: true cancels, false starts a refresh.
   */
  private boolean isRunning;
  /**
   * No-op defaults keep clicks harmless until setupRefreshButton supplies real actions.
   */
  private Runnable refreshAction = new EmptyRunnable();
  private Runnable cancelRefreshAction = new EmptyRunnable();
  private Label refreshAndCancel;
  private String refreshToolTip;
  private String cancelRefreshTooltip;

  public EclipseTeamViewImpl(Composite parent, Supplier<Instant> currentTimeProvider) {
    super(parent, currentTimeProvider);
    // The header is built before the table area, and the source selection is added before the
    // last-scanned area so it sits first in the header grid.
    createHeaderComponent();
    createWarningOrTableComposite();
  }

  private void createHeaderComponent() {
    GridLayout headerLayout = new GridLayout(3, false);
    headerLayout.marginHeight = 0;
    headerComposite.setLayout(headerLayout);
    GridData headerData = new GridData(SWT.FILL, SWT.TOP, true, false);
    headerComposite.setLayoutData(headerData);
    ThemeUtils.setCssClass(headerComposite, "view_header__background");
    createSourceSelectionComposite(headerComposite);
    createLastScannedComposite(headerComposite);
  }

  private void createSourceSelectionComposite(Composite parent) {
    sourceSelectionComposite = new Composite(parent, SWT.NONE);
    GridData sourceSelectionData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
    sourceSelectionComposite.setLayoutData(sourceSelectionData);
    GridLayout sourceSelectionLayout = new GridLayout(1, false);
    sourceSelectionLayout.marginWidth = 0;
    Label teamViewIssuesFromLabel = new Label(sourceSelectionComposite, SWT.NONE);
    teamViewIssuesFromLabel.setText(Messages.getMessage("TeamViewIssuesFromLabel"));
    sourceSelectionComposite.setLayout(sourceSelectionLayout);
    dropdownComposite = new Composite(sourceSelectionComposite, SWT.NONE);
    GridData dropdownCompositeData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
    dropdownComposite.setLayoutData(dropdownCompositeData);
    // Two columns, so the refresh icon that addRefreshIcon adds here can sit in a row beside
    // another child.
    GridLayout dropdownCompositeLayout = new GridLayout(2, false);
    dropdownCompositeLayout.marginWidth = 0;
    dropdownComposite.setLayout(dropdownCompositeLayout);
  }

  private void addRefreshIcon(Composite parent) {
    refreshAndCancel = new Label(parent, SWT.TRANSPARENT);
    GridData refreshAndCancelGridData = new GridData(SWT.FILL, SWT.FILL, false, false);
    // Fixed 16x16 hints keep the cell the size of the icon whichever image is shown.
    refreshAndCancelGridData.widthHint = 16;
    refreshAndCancelGridData.heightHint = 16;
    refreshAndCancel.setLayoutData(refreshAndCancelGridData);
    refreshAndCancel.setImage(ImageUtils.getImage(ImageKey.REFRESH_ICON));
    refreshAndCancel.setToolTipText(refreshToolTip);
    // Toggle example: when idle, a click clears the table, sets isLoading, runs refreshAction and
    // shows the cancel icon; when running, a click runs cancelRefreshAction, restores the refresh
    // icon, removes the spinner row and clears both flags. Starting leaves isRunning untouched; it
    // only becomes true through setRefreshRunningState.
    refreshAndCancel.addListener(
        SWT.MouseUp,
        (Event event) -> {
          if (isRunning && cancelRefreshAction != null) {
            cancelRefreshAction.run();
            refreshAndCancel.setImage(ImageUtils.getImage(ImageKey.REFRESH_ICON));
            refreshAndCancel.setToolTipText(refreshToolTip);
            removeSpinnerItem(issuesTable);
            isRunning = false;
            isLoading = false;
          } else if (!isRunning && refreshAction != null) {
            // The old rows are cleared before the refresh starts, so stale results are not shown
            // while loading.
            issuesTableViewer.setInput(List.of());
            issuesTableViewer.refresh();
            isLoading = true;
            refreshAction.run();
            refreshAndCancel.setImage(ImageUtils.getImage(ImageKey.CANCEL_SCAN_ICON));
            refreshAndCancel.setToolTipText(cancelRefreshTooltip);
          }
        });
  }

  /**
   * Builds a link, a space, then the text. italicize false gives italic text and true gives plain
   * text. If the builder throws, the error is logged and the partly built builder is still
   * returned.
   */
  private StyledTextUtil.StyledTextContentBuilder createStatusContentBuilder(
      String text, String linkText, boolean italicize) {
    StyledTextUtil.StyledTextContentBuilder statusStyledTextContentBuilder =
        StyledTextUtil.StyledTextContentBuilder.newBuilder();
    try {
      if (!italicize) {
        statusStyledTextContentBuilder
            .addLink(linkText, "statusLink", (event) -> onErrorLinkClicked.run())
            .addUnstyledText(" ")
            .addItalicText(text);
      } else {
        statusStyledTextContentBuilder
            .addLink(linkText, "statusLink", (event) -> onErrorLinkClicked.run())
            .addUnstyledText(" ")
            .addUnstyledText(text);
      }
    } catch (Exception ex) {
      logger.error("Failed to set status.", ex);
    }

    return statusStyledTextContentBuilder;
  }

  @Override
  public void createSideViewComponent(SashForm sashForm) {
    // The details panel is the sash form's side pane; switchDetailsContent and
    // getIssueDetailsComponent both work on this instance.
    issueDetailsContainer = new TeamViewSideComponentImpl(sashForm, SWT.NONE);
    FillLayout issueDetailsLayout = new FillLayout();
    GridData issueDetailsGridData = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
    issueDetailsContainer.setLayout(issueDetailsLayout);
    issueDetailsContainer.setLayoutData(issueDetailsGridData);
  }

  @Override
  public void resetScrollPane() {
    issueDetailsContainer.requestLayout();
  }

  @Override
  public Optional<DetailViewComponent> getIssueDetailsComponent() {
    // Never empty, since the side component is created in createSideViewComponent.
    return Optional.of(issueDetailsContainer);
  }

  @Override
  public void getDefaultColumns() {
    // The column headers come from the team-view tab strategy, looked up through the IDE's service
    // provider.
    ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
    IssuesTabStrategy tabStrategy =
        serviceProvider.getService(IssuesTabStrategyProvider.class).get(SolnoTixIssuesTab.TEAM_VIEW);
    defaultColumnHeaders = tabStrategy.getIssueTableColumns();
  }

  /**
   * addRefreshIcon reads refreshToolTip when it creates the icon, so this must run before
   * attachSourceSelectionComponent or the first tooltip is null.
   */
  public void setupRefreshButton(
      Runnable refreshAction,
      Runnable cancelRefreshAction,
      String refreshToolTip,
      String cancelRefreshTooltip) {
    this.refreshAction = refreshAction;
    this.cancelRefreshAction = cancelRefreshAction;
    this.refreshToolTip = refreshToolTip;
    this.cancelRefreshTooltip = cancelRefreshTooltip;
  }

  /**
   * Lets the presenter align the icon with the real state: false shows refresh, true shows cancel,
   * each with its tooltip.
   */
  public void setRefreshRunningState(boolean running) {
    isRunning = running;
    if ((running == false)) {
      refreshAndCancel.setImage(ImageUtils.getImage(ImageKey.REFRESH_ICON));
      refreshAndCancel.setToolTipText(refreshToolTip);
    } else {
      refreshAndCancel.setImage(ImageUtils.getImage(ImageKey.CANCEL_SCAN_ICON));
      refreshAndCancel.setToolTipText(cancelRefreshTooltip);
    }
  }

  public void enableFilterIcon(
      RemoteFilterModel.FilterState enable, long activeFilterCount, String serverName) {
  }

  /**
   * Stores the paging callbacks the base table uses; onNextPageNeeded is also what reloadTable
   * calls to fetch the first page.
   */
  public void setupIssueTableCallbacks(
      Supplier<Integer> rowCountSupplier,
      Supplier<Boolean> hasMorePagesSupplier,
      Function<Integer, RemoteIssue> issueSupplier,
      Runnable onNextPageNeeded) {
    this.rowCountSupplier = rowCountSupplier;
    this.hasMorePagesSupplier = hasMorePagesSupplier;
    this.onNextPageNeeded = onNextPageNeeded;
  }

  /**
   * Only the image is reset; the tooltip and isRunning are left as they were.
   */
  public void setCancelRefreshComplete() {
    refreshAndCancel.setImage(ImageUtils.getImage(ImageKey.REFRESH_ICON));
  }

  /**
   * Columns are rebuilt first, then reordered from the model, then stored widths are applied last,
   * so the widths land on the final columns.
   */
  public void updateColumns(List<ColumnModel> columns) {
    setupIssuesColumns(createColumns(columns));
    updateColumnsOrder(model.getColumnsOrder());
    applyStoredColumnWidths();
  }

  /**
   * Runs on the main thread. The icon from StatusIconImageName chooses the state: LOADING yields
   * the refresh icon and an in-progress status, while ERROR yields the error icon and a completed
   * status showing it. An ExecutionException from the hand-off is only logged.
   */
  public void setStatusText(String text, String linkText, boolean italicize) {
    try {
      Threading.runOnMainThread(
          (unused) -> {
            Image statusIconImage = StatusIconImageName();
            if (!statusIconImage.equals(ImageUtils.getImage(ImageKey.REFRESH_ICON))) {
              scanStatusComposite.setCompletedState(
                  statusIconImage, createStatusContentBuilder(text, linkText, italicize));
            } else {
              scanStatusComposite.setInProgressState(
                  createStatusContentBuilder(text, linkText, italicize));
            }
            return null;
          });
    } catch (ExecutionException e) {
      logger.warn("Error updating status for team view.", e);
    }
  }

  /**
   * One tooltip covers both the scan-status and last-scanned areas.
   */
  public void setStatusToolTip(String toolTip) {
    scanStatusComposite.setToolTipText(toolTip);
    lastScannedComposite.setToolTipText(toolTip);
  }

  /**
   * Only stored; it shows on the next setStatusText call.
   */
  public void setStatusIcon(TeamViewPresenter.Status icon) {
    scanStatusIcon = icon;
  }

  public void setStatusLinkAction(Runnable errorLinkAction) {
    onErrorLinkClicked = errorLinkAction;
  }

  /**
   * The spinner row is removed before updateIssues, so it is not among the rows being redrawn;
   * isLoading is cleared last.
   */
  public void announceNewPageAvailable() {
    removeSpinnerItem(issuesTable);
    updateIssues();
    isLoading = false;
  }

  /**
   * Marks loading, drops the remembered column order, asks for the next page, then empties the
   * table. In this class only announceNewPageAvailable or a cancel click clears isLoading again.
   */
  public void reloadTable() {
    isLoading = true;
    previousColumnOrder = null;
    onNextPageNeeded.run();
    issuesTableViewer.setInput(List.of());
    issuesTableViewer.refresh();
  }

  public void setLastRefreshedText(String lastRefreshedTime) {
    // Queued on the main thread and not awaited, so the text may change after this method returns;
    // layout() lets the label resize to the new text.
    Fluent.beginOnMainThread()
        .thenAsync(
            unused -> {
              lastRefreshedText.setToolTipText(lastRefreshedTime);
              lastRefreshedText.setText(lastRefreshedTime);
              lastRefreshedComposite.layout();
              return MoreFutures.immediateNull();
            });
  }

  @Override
  public void attachSourceSelectionComponent(
      DropdownOrButtonComponent<SourceDropdownComponentModel> component) {
    // The cast means only ButtonOrDropDownComponentImpl components are accepted; any other type
    // throws ClassCastException. The header is laid out again so the new widgets are sized.
    this.selectionDropDownComponent = (ButtonOrDropDownComponentImpl) component;
    selectionDropDownComponent.create();
    addRefreshIcon(dropdownComposite);
    headerComposite.layout();
  }

  public void setRefreshButtonEnabled(boolean refreshEnabled) {
    refreshAndCancel.setEnabled(refreshEnabled);
  }

  public void setDetailsContentTitle(JPanel detailsTitlePanel) {
    // Stub, do nothing
  }

  public void switchDetailsContent(SidePanelContentTypeEnum contentType) {
    issueDetailsContainer.switchTo(contentType);
  }

  public Composite getDropdownComposite() {
    return dropdownComposite;
  }

  @Override
  protected String getNoScansMessage() {
    return null;
  }

  /**
   * REFRESHING and LOADING share the refresh icon, which setStatusText treats as in progress; a
   * status not listed here returns null.
   */
  protected Image StatusIconImageName() {
    switch (scanStatusIcon) {
      case INFO_ADD_SERVER:
      case INFO_ADD_SOURCE:
      case INFO:
        return ImageUtils.getImage(ImageKey.INFO_ICON);
      case REFRESHING:
      case LOADING:
        return ImageUtils.getImage(ImageKey.REFRESH_ICON);
      case SUCCESS:
        return ImageUtils.getImage(ImageKey.SCAN_RESULT_SUCCEEDED_ICON);
      case CANCELLED:
        return ImageUtils.getImage(ImageKey.SCAN_RESULT_CANCELLED_ICON);
      case ERROR:
        return ImageUtils.getImage(ImageKey.ERROR_MESSAGE_ICON);
      default:
        return null;
    }
  }

  public void setFilterAction(Runnable filterAction) {
  }

  /**
   * Each call returns a new accessor that reads the view's live fields.
   */
  public TestAccessor getTestAccessor() {
    return new TestAccessor();
  }

  /**
   * Gives tests read access to private state: the running flag, the dropdown, the status composite
   * and the refresh icon.
   */
  public class TestAccessor {
    public boolean isRunning() {
      return isRunning;
    }

    public ButtonOrDropDownComponentImpl<SourceDropdownComponentModel> getDropDownComponent() {
      return selectionDropDownComponent;
    }

    public StatusComposite getScanStatusComposite() {
      return scanStatusComposite;
    }

    public Label getRefreshAndCancel() {
      return refreshAndCancel;
    }
  }
}
