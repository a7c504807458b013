/*
 * Builds the header of an SWT issues view: a read-only dropdown of four manual scan options beside
 * a run/cancel button, a last-scanned section, three clickable scope icons and a search box.
 * Choosing a dropdown entry sets scanSelected, which decides the button's label, its run action
 * and its disabled tooltip. updateAvailableScanTypes fills scanningOptionItems, which every
 * selection handler indexes into, so it must run before a selection is made. A scope click first
 * restyles the icons through setScope, then reports the scope through updateScopeAction and
 * records it for the current scan mode. The view starts in AUTO mode with the dropdown disabled
 * and the button hidden, and setScanningMode moves it to MANUAL whatever mode it is given.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.controller.services.analysis.FilterItem;
import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.issues.SASTIssue;
import com.solnotix.core.models.scan.ManualScanType;
import com.solnotix.core.models.scan.ScanMode;
import com.solnotix.core.models.scan.ScanResult;
import com.solnotix.core.models.scan.ScanningOption;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.view.SASTIssuesView;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.ui.components.RunCancelButton;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.TextUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import java.text.MessageFormat;
import java.time.Instant;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Static-analysis issues tab that adds scan-type selection, per-mode scope memory and scope icons
 * to the shared scan view base class, reporting scope changes and mode switches through consumers
 * that callers install.
 */
public class SASTIssuesViewImpl extends AbstractIssuesScanViewImpl<SASTIssue> implements SASTIssuesView {
    private static final CSLogger logger = Logger.getLogger(SASTIssuesViewImpl.class.getName());

    /**
     * Entries are added in the same order as scanningOptionItems, so a selection index from this
     * combo is also the index of the matching ScanningOption.
     */
    private CCombo scanTypeDropDown;
    /**
     * Option the run button launches; this initial value has toolEnabled false and stands until
     * updateAvailableScanTypes or a selection replaces it.
     */
    private ScanningOption scanSelected = new ScanningOption(ManualScanType.COVERITY_SINGLE_FILE, false);
    /**
     * Stays null until updateAvailableScanTypes runs, and is rebuilt as a new Vector on each call.
     */
    private Vector<ScanningOption> scanningOptionItems;

    // Scoped Filters
    private FilterItem.FilterType selectedAutoModeIssueScope = FilterItem.FilterType.FileScope;
    /**
     * Each mode keeps its own scope so a mode switch can bring back the scope last picked in that
     * mode; UnspecifiedFilterType is shown as the all-scanned-files icon.
     */
    private FilterItem.FilterType selectedManualModeIssueScope = FilterItem.FilterType.UnspecifiedFilterType;
    private FilterItem.FilterType selectedRemoteModeIssueScope = FilterItem.FilterType.UnspecifiedFilterType;
    /**
     * Starts as AUTO; in this class only switchToManualMode changes it.
     */
    private ScanMode currentScanMode = ScanMode.AUTO;
    /**
     * Defaults to an empty consumer so switchToManualMode can call accept before any listener has
     * been installed.
     */
    private Consumer<ScanMode> scanModeChangedAction = new EmptyConsumer();

    /**
     * The base constructor runs first, so the header composite, hand cursor and selected colour
     * used by createScopeAndFilterComponents are already available when it runs.
     */
    public SASTIssuesViewImpl(Composite parent, Supplier<Instant> currentTimeProvider) {
        super(parent, Domain.SAST, currentTimeProvider);
        createScopeAndFilterComponents();
        // On a theme change each scope icon is set back to its themed image loaded from ImageUtils
        // by key.
        ThemeUtils.addListenerForControl(this, new ThemeUtils.IThemeChangeListener() {
            @Override
            public void onThemeChange() {
                singleFileLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_SINGLE_FILE_SCAN_ICON));
                allScannedFilesLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_ALL_SCANNED_FILES_ICON));
                dismissedLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_DISMISSED_ICON));
            }
        });
    }

    /**
     * The manual scan and last-scanned sections are created first, so they take the earliest cells
     * of the two-column header grid and the scope-and-filter composite comes after them.
     */
    protected void createScopeAndFilterComponents() {
        GridLayout headerLayout = new GridLayout(2, false);
        headerLayout.marginWidth = 0;
        headerLayout.marginHeight = 0;
        headerComposite.setLayout(headerLayout);

        createManualScanComponents();
        createLastScannedSection();

        GridData headerData = new GridData(SWT.FILL, SWT.FILL, true, false);
        headerComposite.setLayoutData(headerData);

        // ===== Combined Scope + Filter Section =====
        Composite scopeAndFilterComposite = new Composite(headerComposite, SWT.NONE);
        GridData scopeAndFilterData = new GridData(SWT.LEFT, SWT.FILL, false, true);
        scopeAndFilterComposite.setLayoutData(scopeAndFilterData);

        // @@ Setup parent grid layout
        GridLayout scopeAndFilterLayout = new GridLayout(1, false);
        scopeAndFilterLayout.marginHeight = 0;
        scopeAndFilterLayout.marginWidth = 0;
        scopeAndFilterComposite.setLayout(scopeAndFilterLayout);

        // @@ Filter text + icons (top row)
        filterComposite = new Composite(scopeAndFilterComposite, SWT.NONE);
        // Right-aligned so the label and icons sit at the right edge of the header.
        GridData filterCompositeData = new GridData(SWT.RIGHT, SWT.CENTER, false, true);
        filterComposite.setLayoutData(filterCompositeData);
        // Four columns hold the filter label and the three scope icons on a single row.
        GridLayout filterLayout = new GridLayout(4, false);
        filterLayout.marginHeight = 0;
        filterLayout.marginWidth = 4;
        filterComposite.setLayout(filterLayout);

        // Filter Text Filter Icons
        Label filterTextLabel = new Label(filterComposite, SWT.NONE);
        filterTextLabel.setText(Messages.getMessage("SASTIssuesViewFilterIssuesLabel"));

        singleFileLabel = new Label(filterComposite, SWT.NONE);
        // This one GridData object is also set on the other two scope icons, so all three share
        // one set of layout values.
        GridData filterIconData = new GridData(SWT.CENTER, SWT.FILL, true, true);
        singleFileLabel.setLayoutData(filterIconData);
        singleFileLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_SINGLE_FILE_SCAN_ICON));
        singleFileLabel.setToolTipText(Messages.getMessage("SASTIssuesViewScopeButtonSingleFileToolTip"));
        singleFileLabel.setCursor(handCursor);
        // mouseUp triggers the scope change; setScope restyles the icons, then updateScope
        // notifies the listener and records the choice for the current mode.
        singleFileLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                super.mouseUp(e);
                if (e.getSource() instanceof Label) {
                    setScope(FilterItem.FilterType.FileScope);
                    updateScope(FilterItem.FilterType.FileScope);
                }
            }
        });

        // Picking this icon selects UnspecifiedFilterType, which setScope shows as the
        // all-scanned-files scope.
        allScannedFilesLabel = new Label(filterComposite, SWT.NONE);
        allScannedFilesLabel.setLayoutData(filterIconData);
        allScannedFilesLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_ALL_SCANNED_FILES_ICON));
        allScannedFilesLabel.setToolTipText(Messages.getMessage("SASTIssuesViewScopeButtonAllScannedFilesToolTip"));
        allScannedFilesLabel.setCursor(handCursor);
        allScannedFilesLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                super.mouseUp(e);
                if (e.getSource() instanceof Label) {
                    setScope(FilterItem.FilterType.UnspecifiedFilterType);
                    updateScope(FilterItem.FilterType.UnspecifiedFilterType);
                }
            }
        });

        // Picking this icon selects the Dismissed filter type for the current mode.
        dismissedLabel = new Label(filterComposite, SWT.NONE);
        dismissedLabel.setLayoutData(filterIconData);
        dismissedLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_DISMISSED_ICON));
        dismissedLabel.setToolTipText(Messages.getMessage("SASTIssuesViewScopeButtonDismissedToolTip"));
        dismissedLabel.setCursor(handCursor);
        dismissedLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                super.mouseUp(e);
                if (e.getSource() instanceof Label) {
                    setScope(FilterItem.FilterType.Dismissed);
                    updateScope(FilterItem.FilterType.Dismissed);
                }
            }
        });

        // @@ filter textbox (bottom row)
        Composite searchBoxComposite = new Composite(scopeAndFilterComposite, SWT.BORDER);
        // widthHint fixes the search box at 150 pixels wide instead of letting it grow.
        GridData searchData = new GridData(SWT.FILL, SWT.RIGHT, false, true);
        searchData.widthHint = 150;
        ThemeUtils.setCssClass(searchBoxComposite, "products__tab__background");
        searchBoxComposite.setLayoutData(searchData);
        searchBoxComposite.setLayout(new GridLayout(2, false));
        searchBoxIcon = new Label(searchBoxComposite, SWT.NONE);
        searchBoxIcon.setImage(ImageUtils.getImage(ImageKey.SEARCH_ICON));
        searchBox = new Text(searchBoxComposite, SWT.NONE);
        searchBox.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // The filter action runs on every key release, so each typed or deleted character
        // refilters the issue list.
        searchBox.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                invokeFilterAction();
            }
        });

        // Initial state: the auto-mode scope (FileScope) is highlighted, the dropdown is disabled
        // because the mode is AUTO, and the run button stays hidden until switchToManualMode shows
        // it.
        setScope(selectedAutoModeIssueScope);
        updateManualScanControlsState();
        manualScanButton.setVisible(false);
    }

    private void createManualScanComponents() {
        // Parent Frame Of Manual Scans
        manualScansComposite = new Composite(headerComposite, SWT.BORDER);
        ThemeUtils.setCssClass(manualScansComposite, "preferences__background");
        GridData manualScansControlData = new GridData(SWT.FILL, SWT.FILL, true, true);
        manualScansComposite.setLayoutData(manualScansControlData);
        // The outer frame has six columns; here it receives the run title and play composite, plus
        // whatever the last-scanned section adds.
        GridLayout manualScansLayout = new GridLayout(6, false);
        manualScansLayout.marginHeight = 0;
        manualScansLayout.marginWidth = 0;
        manualScansComposite.setLayout(manualScansLayout);

        // @@ Run (title) and Play (button + dropdown)
        Composite runAComposite = new Composite(manualScansComposite, SWT.NONE);
        GridData runAndPlayData = new GridData(SWT.FILL, SWT.FILL, false, false);
        runAComposite.setLayoutData(runAndPlayData);
        GridLayout runAndPlayLayout = new GridLayout(1, false);
        runAndPlayLayout.marginHeight = 0;
        runAndPlayLayout.marginWidth = 0;
        runAndPlayLayout.horizontalSpacing = 0;
        runAndPlayLayout.verticalSpacing = 3;
        runAComposite.setLayout(runAndPlayLayout);
        Label runALabel = new Label(runAComposite, SWT.NONE);
        runALabel.setText(Messages.getMessage("IssuesViewManualScanRunALabel"));
        // @@@@ Play (run scan button + scan dropdown)
        Composite playAndScan = new Composite(runAComposite, SWT.NONE);
        GridData playAndScanData = new GridData(SWT.FILL, SWT.FILL, true, true);
        playAndScan.setLayoutData(playAndScanData);

        // @ Create manual run buttons
        GridLayout playAndScanLayout = new GridLayout(4, false);
        playAndScanLayout.marginHeight = 0;
        playAndScanLayout.marginWidth = 0;
        playAndScanLayout.horizontalSpacing = 0;
        playAndScan.setLayout(playAndScanLayout);

        scanTypeDropDown = new CCombo(playAndScan, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
        ThemeUtils.setCssClass(scanTypeDropDown, "deselected_button");

        GridData scanTypeDropDownData = new GridData();
        // for button to be wide enough for sigma
        int scanTypeWidth = TextUtils.getStringWidth(Messages.getMessage("ContextMenuManualSingleScanSigma"), scanTypeDropDown);
        scanTypeDropDownData.widthHint = scanTypeWidth;
        scanTypeDropDownData.verticalIndent = 3;
        scanTypeDropDownData.heightHint = 20;
        scanTypeDropDown.setLayoutData(scanTypeDropDownData);
        scanTypeDropDown.addSelectionListener(
            new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    updateSelectedScanType();
                }
            }
        );

        // On each paint this syncs scanSelected with the current selection and, when the option's
        // text is longer than the display text of a reference single-file option, replaces the
        // shown text with its first and last 14 characters around an ellipsis; for a 40-character
        // text, characters 0–13 and 26–39 are kept.
        scanTypeDropDown.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                ScanningOption longestScan = new ScanningOption(ManualScanType.COVERITY_SINGLE_FILE, false);
                if (scanTypeDropDown.getSelectionIndex() >= 0) {
                    scanSelected = scanningOptionItems.get(scanTypeDropDown.getSelectionIndex());
                    if (scanSelected.toString().length() > longestScan.manualScanType.getDisplayText().length()) {
                        final int charsKeptPerSide = 14;
                        scanTypeDropDown.setText(
                            scanSelected.toString().substring(0, charsKeptPerSide).trim()
                                + TextUtils.getEllipsis()
                                + scanSelected.toString().substring(scanSelected.toString().length() - charsKeptPerSide,
                                        scanSelected.toString().length())
                                            .trim()
                        );
                    }
                }
            }
        });

        // Any text change, including the cut made in the paint listener, requests a repaint so the
        // combo shows the current text.
        scanTypeDropDown.addListener(SWT.Modify, e -> scanTypeDropDown.redraw());

        // Scan Button
        manualScanButton = new RunCancelButton(playAndScan, SWT.NONE);
        // Cancelling goes to the base class's cancelScan; the run action is installed separately
        // by setManualScanButtonAction.
        manualScanButton.setOnCancelAction(this::cancelScan);
        manualScanButton.getSpinner();
    }

    /**
     * Returns early if already in MANUAL, so repeated calls do not re-notify listeners. The mode
     * is set before updateManualScanControlsState so the dropdown gets enabled, and the
     * manual-mode scope is then both restyled and passed to updateScope, which records it under
     * MANUAL again.
     */
    private void switchToManualMode() {
        if (currentScanMode == ScanMode.MANUAL) {
            return;
        }

        currentScanMode = ScanMode.MANUAL;
        manualScanButton.setVisible(true);
        updateManualScanControlsState();
        updateLastScanMessage();
        updateLastScanStatusIcon();
        scanModeChangedAction.accept(currentScanMode);
        setScope(selectedManualModeIssueScope);
        updateScope(selectedManualModeIssueScope);
    }

    /**
     * The dropdown is enabled only in MANUAL mode; AUTO and REMOTE both disable it.
     */
    private void updateManualScanControlsState() {
        if (currentScanMode == ScanMode.AUTO || currentScanMode == ScanMode.REMOTE) {
            scanTypeDropDown.setEnabled(false);
        } else {
            scanTypeDropDown.setEnabled(true);
        }
    }

    /**
     * updateScope calls the consumer stored here on every scope click and mode switch.
     */
    public void setCurrentScopeAction(Consumer<FilterItem.FilterType> updateScopeAction) {
        this.updateScopeAction = updateScopeAction;
    }

    /**
     * Highlights one scope: the chosen icon gets selectedButtonColor and its dark-theme image, and
     * the other two go back to the view background and their themed images.
     */
    public void switchToSingleFileScope() {
        singleFileLabel.setBackground(selectedButtonColor);
        singleFileLabel.setImage(ImageUtils.SCOPE_SINGLE_FILE_ICON_DARK_THEME);
        allScannedFilesLabel.setBackground(super.getBackground());
        allScannedFilesLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_ALL_SCANNED_FILES_ICON));
        dismissedLabel.setBackground(super.getBackground());
        dismissedLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_DISMISSED_ICON));
    }

    public void switchToAllScannedFilesScope() {
        singleFileLabel.setBackground(super.getBackground());
        singleFileLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_SINGLE_FILE_SCAN_ICON));
        allScannedFilesLabel.setBackground(selectedButtonColor);
        allScannedFilesLabel.setImage(ImageUtils.SCOPE_ALL_SCANNED_FILES_ICON_DARK_THEME);
        dismissedLabel.setBackground(super.getBackground());
        dismissedLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_DISMISSED_ICON));
    }

    public void switchToDismissedScope() {
        singleFileLabel.setBackground(super.getBackground());
        singleFileLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_SINGLE_FILE_SCAN_ICON));
        dismissedLabel.setBackground(selectedButtonColor);
        dismissedLabel.setImage(ImageUtils.SCOPE_DISMISSED_ICON_DARK_THEME);
        allScannedFilesLabel.setBackground(super.getBackground());
        allScannedFilesLabel.setImage(ImageUtils.getImage(ImageKey.SCOPE_ALL_SCANNED_FILES_ICON));
    }

    /**
     * The listener is told first; if it throws IllegalArgumentException the per-mode record is
     * left unchanged and the error is logged, although callers have already restyled the icons
     * through setScope.
     */
    private void updateScope(FilterItem.FilterType newScopeFilter) {
        try {
            updateScopeAction.accept(newScopeFilter);
            switch (currentScanMode) {
                case AUTO:
                    selectedAutoModeIssueScope = newScopeFilter;
                    break;
                case MANUAL:
                    selectedManualModeIssueScope = newScopeFilter;
                    break;
                case REMOTE:
                    selectedRemoteModeIssueScope = newScopeFilter;
                    break;
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
            logger.error("Unsupported SAST Issues View scope selected: " + newScopeFilter, e);
        }
    }

    /**
     * Changes only the icon styling and neither calls updateScopeAction nor records the scope; a
     * filter type other than these three is logged and leaves the icons unchanged.
     */
    public void setScope(FilterItem.FilterType selectedFilterType) {
        switch (selectedFilterType) {
            case UnspecifiedFilterType:
                switchToAllScannedFilesScope();
                break;
            case Dismissed:
                switchToDismissedScope();
                break;
            case FileScope:
                switchToSingleFileScope();
                break;
            default:
                logger.error("Attempted to set SAST Issues View scope to unsupported scope: " + selectedFilterType);
                break;
        }
    }

    /**
     * Rebuilds both the combo entries and scanningOptionItems in the same order, so indexes 0–3
     * stay aligned; each option's enabled flag comes from its tool's readiness flag.
     */
    public void updateAvailableScanTypes(boolean sigmaReadyToScan,
                                        boolean coverityReadyToScan,
                                        ManualScanType lastRunScanType) {
        // Create dropdown options
        ScanningOption optionToSelect = null;
        scanTypeDropDown.removeAll();
        scanningOptionItems = new Vector<ScanningOption>();
        ScanningOption sigmaSingleFile = new ScanningOption(
                ManualScanType.SIGMA_SINGLE_FILE,
                sigmaReadyToScan
        );
        ScanningOption sigmaFullScan = new ScanningOption(
                ManualScanType.SIGMA_FULL_SCAN,
                sigmaReadyToScan
        );
        ScanningOption coveritySingleFile = new ScanningOption(
                ManualScanType.COVERITY_SINGLE_FILE,
                coverityReadyToScan
        );
        ScanningOption coverityFullScan = new ScanningOption(
                ManualScanType.COVERITY_FULL_SCAN,
                coverityReadyToScan
        );

        // Use vector data type so that getSelectionIndex maps correctly
        scanningOptionItems.add(sigmaSingleFile);
        scanningOptionItems.add(sigmaFullScan);
        scanningOptionItems.add(coveritySingleFile);
        scanningOptionItems.add(coverityFullScan);
        scanTypeDropDown.add(sigmaSingleFile.toString());
        scanTypeDropDown.add(sigmaFullScan.toString());
        scanTypeDropDown.add(coveritySingleFile.toString());
        scanTypeDropDown.add(coverityFullScan.toString());

        // Set last scan type selected as default value
        switch (lastRunScanType) {
            case SIGMA_SINGLE_FILE:
                optionToSelect = sigmaSingleFile;
                scanTypeDropDown.select(0);
                break;
            case SIGMA_FULL_SCAN:
                optionToSelect = sigmaFullScan;
                scanTypeDropDown.select(1);
                break;
            case COVERITY_SINGLE_FILE:
                optionToSelect = coveritySingleFile;
                scanTypeDropDown.select(2);
                break;
            case COVERITY_FULL_SCAN:
                optionToSelect = coverityFullScan;
                scanTypeDropDown.select(3);
                break;
            default:
                optionToSelect = sigmaFullScan;
                scanTypeDropDown.select(1);
                break;
        }

        // initialize scan type that button launches
        scanSelected = optionToSelect;
        // The button name is taken from the combo's full entry text here, whereas
        // updateSelectedScanType uses the option's display text.
        manualScanButton.setScanName(scanTypeDropDown.getText());
        setManualScanButtonAction();
        // The disabled tooltip follows the chosen option's toolEnabled flag, so a tool that is not
        // ready shows the disabled message.
        updateDisabledManualScanToolTip(scanSelected.toolEnabled);
    }

    /**
     * Called from the dropdown's selection listener; it reads the option at the combo's selection
     * index and refreshes the button name, run action and tooltip from it.
     */
    public void updateSelectedScanType() {
        scanSelected = scanningOptionItems.get(scanTypeDropDown.getSelectionIndex());
        manualScanButton.setScanName(scanSelected.manualScanType.getDisplayText());
        setManualScanButtonAction();
        updateDisabledManualScanToolTip(scanSelected.toolEnabled);
    }

    /**
     * A disabled tool gets a null run action, so clicking the button does not start startScan for
     * an option whose tool is not ready.
     */
    public void setManualScanButtonAction() {
        if (scanSelected.toolEnabled) {
            // setup onclick for manual scan button
            manualScanButton.setOnRunAction(this::startScan);
        } else {
            manualScanButton.setOnRunAction(null);
        }
    }

    public void setUpdateAutoModeCancelsManualScanPreferenceAction(Consumer<Boolean> updateAutoModeCancelsManualScanPreferenceAction) {
        // no-op since no auto mode
    }

    public void setScanModeChangedAction(Consumer<ScanMode> scanModeChangedAction) {
        this.scanModeChangedAction = scanModeChangedAction;
    }

    public void setWarnBeforeAutoModeCancelsManualScanPreference(boolean warnBeforeAutoModeCancelsManualScanPreference) {
        // no-op
    }

    public void setAutoScope(FilterItem.FilterType scope) {
        // no-op since no auto mode
    }

    /**
     * Stores the scope only when it differs from the current one, and restyles the icons only
     * while in MANUAL mode; it does not call updateScopeAction.
     */
    public void setManualScope(FilterItem.FilterType scope) {
        if (this.selectedManualModeIssueScope != scope) {
            this.selectedManualModeIssueScope = scope;
            if (currentScanMode == ScanMode.MANUAL) {
                setScope(scope);
            }
        }
    }

    public void setRemoteScope(FilterItem.FilterType scope) {
        // no-op
    }

    public void setScanningMode(ScanMode mode) {
        // The requested mode is ignored: the SAST view always stays in manual mode.
        switchToManualMode();
    }

    @Override
    public AbstractIssuesScanViewImpl<SASTIssue>.TestAccessor getTestAccessor() {
        return getIssuesViewTestAccessor();
    }

    public SASTIssuesViewTestAccessor getIssuesViewTestAccessor() {
        return new SASTIssuesViewTestAccessor();
    }

    @Override
    protected Label getLastScanLabel() {
        return lastScannedLabel;
    }

    @Override
    protected Label getLastScanStatusIcon() {
        return lastScanStatusIcon;
    }

    @Override
    protected StyledText getLastScanText() {
        return lastScanText;
    }

    @Override
    protected ManualScanType getScanTypeToRun() {
        return scanSelected.manualScanType;
    }

    @Override
    protected String getNoScansMessage() {
        return Messages.getMessage("SASTIssuesViewManualScanLastScanNoScansRun");
    }

    @Override
    protected String getScanningDisabledToolTip() {
        ScanningOption scanningOption = scanningOptionItems.get(scanTypeDropDown.getSelectionIndex());
        String toolName = scanningOption == null ? Messages.getMessage("ManualScanTypeFallback") : scanningOption.manualScanType.getDisplayName();
        return MessageFormat.format(Messages.getMessage("IssuesViewManualScanDisabledToolTip"), toolName);
    }

    @Override
    public void hideIssueTableScanInProgress(String toolName) {
        super.hideIssueTableScanInProgress(toolName);
    }

    @Override
    public void updateLastManualScanResult(ScanResult scanResult, String toolName, String reason, String timeAgo) {
        super.updateLastManualScanResult(scanResult, toolName, reason, timeAgo);
    }

    @Override
    protected ScanMode getCurrentScanMode() {
        return this.currentScanMode;
    }

    @Override
    public String getSelectedScanTypeName() {
        ScanningOption scanningOption = scanningOptionItems.get(scanTypeDropDown.getSelectionIndex());
        return scanningOption == null ? Messages.getMessage("ManualScanTypeFallback") : scanningOption.manualScanType.getDisplayText();
    }

    /**
     * Provides test-only access to otherwise private methods and attributes.
     */
    public class SASTIssuesViewTestAccessor extends AbstractIssuesScanViewImpl<SASTIssue>.TestAccessor {

        /**
         * Private, so instances come only from getIssuesViewTestAccessor, which creates a new
         * accessor on each call.
         */
        private SASTIssuesViewTestAccessor() {
            super();
        }

        public Label getScopeSingleFileButton() {
            return singleFileLabel;
        }

        public Label getScopeAllScannedFilesButton() {
            return allScannedFilesLabel;
        }

        public Label getScopeDismissedButton() {
            return dismissedLabel;
        }

        public CCombo getScanTypeDropDown() {
            return scanTypeDropDown;
        }

        /**
         * Returns the same Vector the view indexes into, not a copy, so a test sees later rebuilds
         * only by calling this again.
         */
        public Vector<ScanningOption> getScanTypeOptions() {
            return scanningOptionItems;
        }
    }

    @Override
    public SolnoTixIssuesTab getTab() {
        return SolnoTixIssuesTab.CODE_ANALYSIS;
    }
}
