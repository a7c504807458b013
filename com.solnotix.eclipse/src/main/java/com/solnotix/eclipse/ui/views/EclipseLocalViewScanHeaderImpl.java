/*
 * Builds the header strip of the local issues view: a bold "run a scan" label, a scan-mode toggle,
 * a scan-config dropdown and a run/cancel button, laid out in one four-column grid row. The
 * constructor creates the widgets in column order and then hides the toggle, so only the label,
 * dropdown and button take space. After that, callers drive the header through the
 * LocalViewScanHeader methods. These forward scan state, the run and cancel actions, entitlement
 * and the manual-mode enable state to the shared RunCancelButtonView. The Auto/Manual toggle
 * handlers route through updateScanMode, which records the mode, enables or disables the run
 * button and notifies the mode-change consumer.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.issues.models.ScanConfigDropdownModel;
import com.solnotix.core.issues.views.DropdownOrButtonComponent;
import com.solnotix.core.issues.views.localView.LocalViewScanHeader;
import com.solnotix.core.models.scan.ScanModeV2;
import com.solnotix.core.models.scan.ScanState;
import com.solnotix.core.models.view.Model;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.services.concurrent.utils.MoreFutures;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.eclipse.ui.ButtonOrDropDownComponentImpl;
import com.solnotix.eclipse.ui.components.RunCancelButtonView;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EclipseLocalViewScanHeaderImpl extends Composite implements LocalViewScanHeader {

    /**
     * Starts as MANUAL to match the toggle's default selection, and only updateScanMode changes
     * it.
     */
    private ScanModeV2 currentScanMode = ScanModeV2.MANUAL;
    private Composite scanModePanel;
    /**
     * Starts as an EmptyConsumer, so updateScanMode can call accept before any real action exists
     * without a null check.
     */
    private Consumer<ScanModeV2> scanModeChangedAction = new EmptyConsumer<>();

    // Track scan state and entitlement
    private RunCancelButtonView manualScanButton;

    // Config dropdown component (reusing the existing config dropdown component)
    private ButtonOrDropDownComponentImpl<ScanConfigDropdownModel> scanConfigDropdownComponent;
    private boolean scanRunning = false;

    /**
     * The order of the create calls fixes the grid column order. createScanModeToggle must run
     * before hideScanModeToggle, because it assigns scanModePanel, which would otherwise still be
     * null.
     */
    public EclipseLocalViewScanHeaderImpl(Composite parent, int style) {
        super(parent, style);
        // Four columns, one per child panel created below, so all of them share a single row.
        GridLayout layout = new GridLayout(4, false);
        layout.marginWidth = 10;
        layout.horizontalSpacing = 10;
        this.setLayout(layout);
        GridData headerData = new GridData(SWT.FILL, SWT.TOP, true, false);
        this.setLayoutData(headerData);
        ThemeUtils.setCssClass(this, "preferences__background");

        createRunScanHeaderLabel(this);
        createScanModeToggle(this);
        // Sets exclude on the panel's GridData as well as hiding it, so GridLayout gives it no
        // space and the next three children fill columns one to three with no gap.
        hideScanModeToggle(scanModePanel);
        createScanConfigComposite(this);
        createRunScanButton(this);
    }

    @Override
    public void updateManualScanControlsState(ScanModeV2 scanMode, boolean enableManualScanButton,
                                              String entitlementToolTip) {
        // In AUTO mode the button is only made invisible, not excluded from the layout, so its
        // grid cell stays reserved. In any other mode, the caller's enable flag and entitlement
        // tooltip are applied together.
        if (scanMode == ScanModeV2.AUTO) {
            manualScanButton.setVisible(false);
        } else {
            manualScanButton.setVisible(true);
            manualScanButton.setEnabledState(enableManualScanButton);
            manualScanButton.setToolTipText(entitlementToolTip);
        }
    }

    @Override
    public void setScanModeChangedAction(Consumer<ScanModeV2> scanModeChangedAction) {
    }

    @Override
    public void setScanActions(final Runnable onRunScanAction, final Runnable onCancelScanAction) {
        // A null argument leaves the action already set on the button in place rather than
        // clearing it.
        if (onRunScanAction != null) {
            manualScanButton.setOnRunAction(onRunScanAction);
        }
        if (onCancelScanAction != null) {
            manualScanButton.setOnCancelAction(onCancelScanAction);
        }
    }

    @Override
    public void setScanState(ScanState scanState) {
        // QUEUED, RUNNING, CANCELLING and COMPLETE are all passed to the button unchanged. Any
        // other state falls to default and leaves the button as it was.
        switch (scanState) {
            case QUEUED:
            case RUNNING:
                manualScanButton.setScanState(scanState);
                break;
            case CANCELLING:
                manualScanButton.setScanState(scanState);
                break;
            case COMPLETE:
                manualScanButton.setScanState(scanState);
                break;
            default:
                break;
        }
    }

    @Override
    public void setModel(Model model) {
    }

    @Override
    public DropdownOrButtonComponent<ScanConfigDropdownModel> getScanConfigDropdownComponent() {
        return scanConfigDropdownComponent;
    }

    @Override
    public RunCancelButtonView getManualScanButton() {
        return manualScanButton;
    }

    /**
     * Replaces the reference that every other method here acts on. The button that the constructor
     * created stays in this composite.
     */
    public void setManualScanButton(RunCancelButtonView manualScanButton) {
        this.manualScanButton = manualScanButton;
    }

    @Override
    public void setEntitledToScan(boolean isEntitled) {
        // The entitlement update goes through the Fluent chain begun by beginOnMainThread rather
        // than touching the presenter directly. The step returns an immediate null future because
        // nothing downstream needs a value.
        Fluent.beginOnMainThread()
                .thenAsync(ignored -> {
                    manualScanButton.getPresenter().setEntitled(isEntitled);
                    return MoreFutures.immediateNull();
                });
    }

    private void createRunScanHeaderLabel(Composite parentComposite) {
        Label runAscanLabel = new Label(parentComposite, SWT.NONE);
        runAscanLabel.setText(Messages.getMessage("LocalView_RunAScan"));

        // Create a bold font based on the default font
        FontData fontData = parentComposite.getFont().getFontData()[0];
        // Keeps the default font's face and height and only adds SWT.BOLD. SWT fonts hold native
        // resources, so this one needs an explicit dispose.
        final Font boldFont = new Font(parentComposite.getDisplay(),
                new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));

        // Add a DisposeListener to clean up the font when parentComposite is disposed
        parentComposite.addDisposeListener(e -> boldFont.dispose());

        // Apply the bold font to the label
        runAscanLabel.setFont(boldFont);

        // Created first, so it fills the grid's first column.
        runAscanLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    }

    private void createScanModeToggle(Composite parentComposite) {
        // Kept in a field so that hideScanModeToggle can reach its GridData after construction.
        scanModePanel = new Composite(parentComposite, SWT.NONE);
        GridLayout scanModeLayout = new GridLayout(2, false);
        scanModeLayout.marginWidth = 0;
        scanModeLayout.marginHeight = 0;
        scanModeLayout.horizontalSpacing = 5;
        scanModePanel.setLayout(scanModeLayout);
        scanModePanel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        // Scan mode label
        Label scanModetoggleLabel = new Label(scanModePanel, SWT.NONE);
        scanModetoggleLabel.setText(Messages.getMessage("ScanModeToggle_Label"));
        scanModetoggleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        // Container for the buttons
        Composite toggleContainer = new Composite(scanModePanel, SWT.BORDER);
        GridLayout toggleLayout = new GridLayout(2, false);
        toggleLayout.marginWidth = 0;
        toggleLayout.marginHeight = 0;
        toggleLayout.horizontalSpacing = 0; // No space between buttons
        toggleContainer.setBackgroundMode(SWT.INHERIT_FORCE); // Use the parent's background
        toggleContainer.setLayout(toggleLayout);
        toggleContainer.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));

        // Auto button
        Button autoButton = new Button(toggleContainer, SWT.TOGGLE | SWT.FLAT | SWT.NO_FOCUS);
        autoButton.setText(Messages.getMessage("ScanModeToggle_Auto"));
        autoButton.setToolTipText(Messages.getMessage("ScanModeToggle_Auto_ToolTip"));
        GridData autoData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        autoData.widthHint = 60; // Preferred width
        autoButton.setLayoutData(autoData);

        // Manual button
        Button manualButton = new Button(toggleContainer, SWT.TOGGLE | SWT.FLAT | SWT.NO_FOCUS);
        manualButton.setText(Messages.getMessage("ScanModeToggle_Manual"));
        manualButton.setToolTipText(Messages.getMessage("ScanModeToggle_Manual_ToolTip"));
        GridData manualData = new GridData(SWT.FILL, SWT.CENTER, false, false);
        manualData.widthHint = 60; // Preferred width
        manualButton.setLayoutData(manualData);

        ThemeUtils.setCssClass(autoButton, "no-focus");
        ThemeUtils.setCssClass(manualButton, "no-focus");

        manualButton.setSelection(true); // Default to manual mode
        // These class assignments set the initial look; the selection listeners below swap them
        // each time the mode changes.
        ThemeUtils.setCssClass(autoButton, "selected_button");
        ThemeUtils.setCssClass(manualButton, "preferences__background");

        // Each listener keeps exactly one toggle pressed, clears the other and swaps their CSS
        // classes before reporting the new mode.
        autoButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // An SWT toggle button unselects itself when it is clicked while already pressed.
                // Re-pressing it and returning stops a click on the active mode from leaving
                // neither mode selected or re-sending the same mode.
                if (!autoButton.getSelection()) {
                    autoButton.setSelection(true);
                    return;
                }
                manualButton.setSelection(false);
                ThemeUtils.setCssClass(autoButton, "selected_button");
                ThemeUtils.setCssClass(manualButton, "preferences__background");
                updateScanMode(ScanModeV2.AUTO);
                // Moves keyboard focus onto the bordered container, off the button that was just
                // clicked.
                toggleContainer.forceFocus();
            }
        });

        manualButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!manualButton.getSelection()) {
                    manualButton.setSelection(true);
                    return;
                }
                autoButton.setSelection(false);
                ThemeUtils.setCssClass(manualButton, "selected_button");
                ThemeUtils.setCssClass(autoButton, "preferences__background");
                updateScanMode(ScanModeV2.MANUAL);
                toggleContainer.forceFocus();
            }
        });
    }

    private void createScanConfigComposite(Composite parentComposite) {
        Composite scanConfigPanel = new Composite(parentComposite, SWT.NONE);
        GridLayout scanConfigLayout = new GridLayout(1, false);
        scanConfigLayout.marginWidth = 0;
        scanConfigLayout.horizontalSpacing = 3;
        scanConfigPanel.setLayout(scanConfigLayout);
        scanConfigPanel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        // create is called after the constructor; the dropdown is built inside its own one-column
        // panel, which sits in the third grid column.
        scanConfigDropdownComponent = new ButtonOrDropDownComponentImpl<>(scanConfigPanel, SWT.NONE);
        scanConfigDropdownComponent.create();
    }

    private void createRunScanButton(Composite parentComposite) {
        manualScanButton = new RunCancelButtonView(parentComposite, SWT.NONE);
        manualScanButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        // Visible from the start; updateManualScanControlsState hides it later when the mode is
        // AUTO.
        manualScanButton.setVisible(true);
    }

    private void updateScanMode(ScanModeV2 scanMode) {
        currentScanMode = scanMode;
        // Example: AUTO gives false, so the run button is disabled before the consumer hears about
        // the change; MANUAL enables it again.
        boolean isManualModeSelected = scanMode == ScanModeV2.MANUAL;
        manualScanButton.setEnabledState(isManualModeSelected);
        scanModeChangedAction.accept(scanMode);
    }

    private void hideScanModeToggle(Composite scanModePanel) {
        Object layoutData = scanModePanel.getLayoutData();
        // Only GridData has an exclude flag. With any other layout data, the panel is neither
        // excluded nor hidden.
        if (layoutData instanceof GridData) {
            ((GridData) layoutData).exclude = true; // Exclude the element from the layout
            scanModePanel.setVisible(false); // Hide the element
        }
    }

}
