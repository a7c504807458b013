package com.solnotix.eclipse.ui.components;

import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import java.text.MessageFormat;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * This is a composite with an icon label and a text label, used to run or cancel a scan.
 * The displayed icon and the click action depend on the current state:
 *
 * Run state is enabled if:
 *         The scan is not running, a run action is set, and no cancel is pending. While a
 *         cancel is pending, running is disabled until the cancel has been completed.
 *
 * Cancel state is enabled if:
 *         The scan is running, a cancel action is set, and there is a job id to cancel.
 *
 * Canceling state is enabled if:
 *         The user has clicked the button to cancel the scan, and setCancelComplete has
 *         not been called yet. The user cannot click on the button in this state.
 *
 * Loading state is enabled if:
 *         The scan is running, or a cancel is pending; the spinner is then shown.
 */
public class RunCancelButton extends Composite {

    /**
     * Action when cancel icon is pressed.
     */
    private Consumer<String> onCancelAction;
    /**
     * Action when run icon is pressed.
     */
    private Runnable onRunAction;
    /**
     * A job id is required to cancel. It is passed to the cancel action.
     */
    private String jobIdToCancel = null;

    /**
     * Name of the associated run/cancel module, to be shown on tool tip text. NOTE: This value should not be blank
     * when the tool tip is being displayed.
     */
    private String scanName;
    /**
     * Tool tip shown when the scan is not running and no run action is set.
     */
    private String disabledToolTip;

    /**
     * We are not able to depend on the jobIdToCancel value alone, since the spinner state will
     * continue to be active even after the jobIdToCancel value is set to null.
     */
    private boolean isRunning = false;
    /**
     * If we have called the action to cancel the current job, a new job should not be allowed to run until the status
     * has been completed. This is to prevent a race condition where a new job could be started, and not canceled.
     */
    private boolean isCancelPending = false;

    /**
     * The icon label to run or cancel the active scan.
     */
    private Label label;
    /**
     * The clickable text label for running or canceling the active scan.
     */
    private Label scanLabel;
    private Font boldFont; // Font for scanLabel
    /**
     * This is the animated spinner displayed while the scan is running.
     */
    private AnimatedSpinner spinner;

    public RunCancelButton(Composite parent, int style) {
        super(parent, style | SWT.TRANSPARENT);

        /*
		 * Initialize layout
		 */
        setLayout(new GridLayout(2, false));
        setBackground(parent.getBackground());
        FontData fontData = getFont().getFontData()[0];
        // The derived bold font is owned by this widget and released on dispose; SWT fonts are not
        // freed automatically.
        boldFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        addDisposeListener((e) -> {
            boldFont.dispose();
        });
        label = new Label(this, SWT.TRANSPARENT);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        gridData.widthHint = 16;
        gridData.heightHint = 16;
        label.setLayoutData(gridData);
        // Replaces the layout set above, keeping 2 columns but with no gap between icon and text.
        GridLayout manualScanButtonLayout = new GridLayout(2, false);
        manualScanButtonLayout.horizontalSpacing = 0;
        setLayout(manualScanButtonLayout);
        label.setBackground(label.getParent().getBackground());

        scanLabel = new Label(this, SWT.NONE);
        scanLabel.setText(Messages.getMessage("IssuesViewManualScanButtonText"));
        scanLabel.setFont(boldFont);
		ThemeUtils.setCssClass(scanLabel, "scan_button");

        /*
		 * Add listeners
		 */
        // Listen for label click
        label.addListener(SWT.MouseUp, event -> {
            // Only process the event if it can run or cancel
            boolean actionPerformed = false;
            // Cancel takes priority while running. The job id is consumed so a second click cannot
            // cancel the same job twice, and isCancelPending blocks running until
            // setCancelComplete is called.
            if (isRunning && onCancelAction != null && jobIdToCancel != null) {
                onCancelAction.accept(jobIdToCancel);
                jobIdToCancel = null;
                isCancelPending = true;
                actionPerformed = true;
            } else if (!isRunning && onRunAction != null && !isCancelPending) {
                onRunAction.run();
                actionPerformed = true;
            }
            if (actionPerformed) {
                // The displayed state is flipped optimistically; callers confirm later via
                // updateState, which does nothing when the state has not changed.
                updateState(!isRunning);
            }
        });
        // Listen for scan button click
        scanLabel.addListener(SWT.MouseUp, event -> {
            boolean actionPerformed = false;
            if (isRunning && onCancelAction != null && jobIdToCancel != null) {
                onCancelAction.accept(jobIdToCancel);
                jobIdToCancel = null;
                isCancelPending = true;
                actionPerformed = true;
            } else if (!isRunning && onRunAction != null && !isCancelPending) {
                onRunAction.run();
                actionPerformed = true;
            }
            if (actionPerformed) {
                updateState(!isRunning);
            }
        });
        // Background change effect
        scanLabel.addListener(SWT.MouseEnter, event -> {
            // Hover highlighting is only shown when a click would actually do something.
            if (canRun() || canCancel()) {
                label.setBackground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
                scanLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
            }
        });
        scanLabel.addListener(SWT.MouseExit, event -> {
            label.setBackground(label.getParent().getBackground());
            scanLabel.setBackground(scanLabel.getParent().getBackground());
        });
        label.addListener(SWT.MouseEnter, event -> {
            if (canRun() || canCancel()) {
                label.setBackground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
                scanLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
            }
        });
        label.addListener(SWT.MouseExit, event -> {
            label.setBackground(label.getParent().getBackground());
            scanLabel.setBackground(scanLabel.getParent().getBackground());
        });
        updateIcon();
    }

    /**
     * This method is called to update the state of this component.
     * @param running True if the scan is running.
     */
    public void updateState(boolean running) {
        if (isRunning != running) {
            isRunning = running;
            updateIcon();
            updateSpinner();
        }
    }

    /**
     * Creates and starts a 16x16 loading spinner in the given composite.
     */
    public AnimatedSpinner startLoadingSpinner(Composite parentComposite) {
        AnimatedSpinner loadingSpinner = new AnimatedSpinner(parentComposite, SWT.NONE, false, 16, 16);
		GridData spinnerGridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        spinnerGridData.widthHint = 16;
        spinnerGridData.heightHint = 16;
        loadingSpinner.setLayoutData(spinnerGridData);
        loadingSpinner.start();
        loadingSpinner.setBackground(loadingSpinner.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        return loadingSpinner;
    }

    /**
     * Lazy load the spinner for this composite.
     */
    public AnimatedSpinner getSpinner() {
        if (spinner == null) {
            // Created in the parent, not in this composite, so it lays out beside the button.
            // Visibility follows the running or cancel-pending state.
            spinner = startLoadingSpinner(getParent());
        }
        updateSpinner();
        return spinner;
    }

    /**
     * Set the id of the job to be cancelled.
     */
    public void setJobIdToCancel(String jobId) {
        jobIdToCancel = jobId;
        updateIcon();
    }

    /**
     * CancelCompleted callback has been received, job id is no longer valid, and
     * running another job is ok again.
     */
    public void setCancelComplete() {
        isCancelPending = false;
        updateIcon();
        updateSpinner();
    }

    public void setOnCancelAction(Consumer<String> cancelAction) {
        onCancelAction = cancelAction;
        updateIcon();
    }

    public void setOnRunAction(Runnable runAction) {
        onRunAction = runAction;
        updateIcon();
    }

    public void setScanName(String name) {
        scanName = name;
        updateIcon();
    }

    public void setDisabledToolTip(String text) {
        disabledToolTip = text;
        updateIcon();
    }

    private void updateIcon() {
        // The pending-cancel check comes first: the cancel icon stays with no tooltip and the
        // default cursor, so the widget reads as busy and no run is offered.
        if (isCancelPending) {
            label.setImage(ImageUtils.getImage(ImageKey.CANCEL_SCAN_ICON));
            label.setToolTipText(null);
            setCursor(getDisplay().getSystemCursor(-1));
        } else if (canCancel()) {
            label.setImage(ImageUtils.getImage(ImageKey.CANCEL_SCAN_ICON));
            label.setToolTipText(Messages.getMessage("ManualScanCancelScan"));
            setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        } else if (!isRunning && onRunAction != null) {
            label.setImage(ImageUtils.getImage(ImageKey.START_SCAN_ICON));
            label.setToolTipText(MessageFormat.format(Messages.getMessage("ManualScanRunScan"), scanName));
            scanLabel.setToolTipText(label.getToolTipText());
            setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        } else if (!isRunning && onRunAction == null) {
            label.setImage(ImageUtils.getImage(ImageKey.START_SCAN_DISABLED_ICON));
            label.setToolTipText(disabledToolTip);
            scanLabel.setToolTipText(label.getToolTipText());
        } else {
            label.setImage(ImageUtils.getImage(ImageKey.EMPTY_ICON));
            label.setToolTipText(null);
            setCursor(getDisplay().getSystemCursor(-1));
        }
    }

    private void updateSpinner() {
        if (spinner == null) {
            return;
        }
        // The spinner stays visible after a cancel click until setCancelComplete, even if the
        // state is no longer running.
        if (!isRunning && !isCancelPending) {
            spinner.setVisible(false);
        } else {
            spinner.setVisible(true);
        }
    }

    private boolean canRun() {
        if (!isRunning && (onRunAction != null) && !isCancelPending) {
            return true;
        }
        return false;
    }

    private boolean canCancel() {
        if (isRunning && (onCancelAction != null) && (jobIdToCancel != null)) {
            return true;
        }
        return false;
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {

        public String getJobIdToCancel() {
            return jobIdToCancel;
        }

        /**
         * Return true if the scan is currently running.
         */
        public boolean getIsRunning() {
            return isRunning;
        }

        public Label getButtonLabel() {
            return label;
        }

        public Label getScanLabel() {
            return scanLabel;
        }

        /**
         * Mimics a mouse click event on the button label.
         */
        public void clickLabel() {
            label.notifyListeners(SWT.MouseUp, new Event());
        }
    }
}
