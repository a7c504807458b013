/*
 * Builds the open-source analysis issues view on top of AbstractIssuesScanViewImpl for the SCA
 * domain. After the base constructor runs, the header is filled with manual scan controls, a
 * last-scanned section and a search box; each key release in the search box triggers the inherited
 * filter action. The overridden hooks fix the scan type, scan mode and messages the base class
 * uses, and enableManualScanControls switches the run button's action on or off.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.issues.SCAIssue;
import com.solnotix.core.models.scan.ManualScanType;
import com.solnotix.core.models.scan.ScanMode;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.view.SCAIssuesView;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.ui.components.RunCancelButton;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import java.text.MessageFormat;
import java.time.Instant;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SCAIssuesViewImpl extends AbstractIssuesScanViewImpl<SCAIssue> implements SCAIssuesView {
    /**
     * The header fields used below must already exist once super returns, since the components are
     * built right after it.
     */
    public SCAIssuesViewImpl(Composite parent, Supplier<Instant> currentTimeProvider) {
        super(parent, Domain.SCA, currentTimeProvider);
        this.createIssuesViewComponents();
    }

    private void createIssuesViewComponents() {
        // Two columns, which children fill in creation order: the manual scan box first, then
        // whatever createLastScannedSection adds, then the search area.
        GridLayout headerLayout = new GridLayout(2, false);
        headerLayout.marginWidth = 0;
        headerLayout.marginHeight = 0;
        headerLayout.horizontalSpacing = 15;
        this.headerComposite.setLayout(headerLayout);
        this.createManualScanComponents();
        this.createLastScannedSection();
        // Grabs spare width but not spare height, so the header stays as tall as its contents.
        GridData headerData = new GridData(SWT.FILL, SWT.FILL, true, false);
        this.headerComposite.setLayoutData(headerData);
        Composite searchComposite = new Composite(this.headerComposite, SWT.NONE);
        GridData searchCompData = new GridData(SWT.FILL, SWT.FILL, true, true);
        searchComposite.setLayoutData(searchCompData);
        GridLayout searchLayout = new GridLayout(1, false);
        searchLayout.marginHeight = 0;
        searchLayout.marginWidth = 0;
        searchComposite.setLayout(searchLayout);
        // The border style, with the background set to SWT.COLOR_WHITE, makes the search box stand
        // out from the header.
        Composite searchBoxComposite = new Composite(searchComposite, SWT.BORDER);
        // Right- and bottom-aligned with a 250 by 25 pixel hint, so the box sits in the lower
        // right of its cell at that size instead of stretching.
        GridData searchData = new GridData(SWT.RIGHT, SWT.BOTTOM, true, true);
        searchData.heightHint = 25;
        searchData.widthHint = 250;
        searchBoxComposite.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        searchBoxComposite.setLayoutData(searchData);
        // Two columns: the search icon label, then the text field, which takes the remaining
        // width.
        searchBoxComposite.setLayout(new GridLayout(2, false));
        this.searchBoxIcon = new Label(searchBoxComposite, SWT.NONE);
        this.searchBoxIcon.setImage(ImageUtils.getImage(ImageKey.SEARCH_ICON));
        this.searchBox = new Text(searchBoxComposite, SWT.NONE);
        this.searchBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Filters on every key release, so each typed or deleted character reruns the filter.
        this.searchBox.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                SCAIssuesViewImpl.this.invokeFilterAction();
            }
        });
    }

    /**
     * Nests the run button inside runAComposite below its label. Every level gets the same CSS
     * class, so the theme gives the whole group one background.
     */
    private void createManualScanComponents() {
        this.manualScansComposite = new Composite(this.headerComposite, SWT.BORDER);
        ThemeUtils.setCssClass(this.manualScansComposite, "preferences__background");
        GridData manualScansControlData = new GridData(SWT.FILL, SWT.FILL, true, true);
        this.manualScansComposite.setLayoutData(manualScansControlData);
        GridLayout manualScansLayout = new GridLayout(3, false);
        manualScansLayout.marginHeight = 0;
        manualScansLayout.marginWidth = 0;
        manualScansLayout.horizontalSpacing = 0;
        this.manualScansComposite.setLayout(manualScansLayout);
        Composite runAComposite = new Composite(this.manualScansComposite, SWT.NONE);
        GridData runAndPlayData = new GridData(SWT.FILL, SWT.FILL, false, false);
        runAComposite.setLayoutData(runAndPlayData);
        GridLayout runAndPlayLayout = new GridLayout(1, false);
        runAndPlayLayout.marginHeight = 0;
        runAndPlayLayout.marginWidth = 0;
        runAndPlayLayout.horizontalSpacing = 0;
        runAComposite.setLayout(runAndPlayLayout);
        ThemeUtils.setCssClass(runAComposite, "preferences__background");
        Label runALabel = new Label(runAComposite, SWT.NONE);
        runALabel.setText(Messages.getMessage("IssuesViewManualScanRunALabel"));
        ThemeUtils.setCssClass(runALabel, "preferences__background");
        Composite playAndScan = new Composite(runAComposite, SWT.NONE);
        GridData playAndScanData = new GridData(SWT.FILL, SWT.FILL, true, true);
        playAndScan.setLayoutData(playAndScanData);
        GridLayout playAndScanLayout = new GridLayout(3, false);
        playAndScanLayout.marginHeight = 0;
        playAndScanLayout.marginWidth = 0;
        playAndScanLayout.horizontalSpacing = 0;
        playAndScan.setLayout(playAndScanLayout);
        ThemeUtils.setCssClass(playAndScan, "preferences__background");
        this.manualScanButton = new RunCancelButton(playAndScan, SWT.NONE);
        // The name never changes, because getSelectedScanTypeName returns the full-scan type's
        // display text in every case.
        this.manualScanButton.setScanName(this.getSelectedScanTypeName());
        // Only the cancel action is wired here; the run action is set later by
        // enableManualScanControls.
        this.manualScanButton.setOnCancelAction(this::cancelScan);
        this.manualScanButton.getSpinner();
    }

    /**
     * These three getters hand the last-scan widgets, held in inherited fields, to the base class.
     */
    protected Label getLastScanLabel() {
        return this.lastScannedLabel;
    }

    protected Label getLastScanStatusIcon() {
        return this.lastScanStatusIcon;
    }

    protected StyledText getLastScanText() {
        return this.lastScanText;
    }

    /**
     * Always the full-scan type, matching the name shown on the button.
     */
    protected ManualScanType getScanTypeToRun() {
        return ManualScanType.BLACK_DUCK_FULL_SCAN;
    }

    protected String getNoScansMessage() {
        return Messages.getMessage("SCAIssuesViewManualScanLastScanNoScansRun");
    }

    /**
     * Formats the shared disabled-scan pattern with the full-scan type's display name as its
     * argument.
     */
    protected String getScanningDisabledToolTip() {
        return MessageFormat.format(Messages.getMessage("IssuesViewManualScanDisabledToolTip"), Messages.getMessage("ManualScanTypeBlackDuck"));
    }

    /**
     * This view reports MANUAL in every state.
     */
    protected ScanMode getCurrentScanMode() {
        return ScanMode.MANUAL;
    }

    /**
     * The tooltip is updated first in both branches. Enabling wires the run action to startScan
     * and calls showOldIssues; disabling sets the run action to null.
     */
    public void enableManualScanControls(boolean enabled) {
        this.updateDisabledManualScanToolTip(enabled);
        if (enabled) {
            this.manualScanButton.setOnRunAction(this::startScan);
            this.showOldIssues();
        } else {
            this.manualScanButton.setOnRunAction(null);
        }

    }

    public String getSelectedScanTypeName() {
        return ManualScanType.BLACK_DUCK_FULL_SCAN.getDisplayText();
    }

    public SolnoTixIssuesTab getTab() {
        return SolnoTixIssuesTab.OPEN_SOURCE_ANALYSIS;
    }

    /**
     * Each call returns a new accessor instance.
     */
    public AbstractIssuesScanViewImpl<SCAIssue>.TestAccessor getTestAccessor() {
        return this.getIssuesViewTestAccessor();
    }

    public SCAIssuesViewTestAccessor getIssuesViewTestAccessor() {
        return new SCAIssuesViewTestAccessor();
    }

    /**
     * Its private constructor means only code inside SCAIssuesViewImpl can create one.
     */
    public class SCAIssuesViewTestAccessor extends AbstractIssuesScanViewImpl<SCAIssue>.TestAccessor {
        private SCAIssuesViewTestAccessor() {
            super();
        }
    }
}
