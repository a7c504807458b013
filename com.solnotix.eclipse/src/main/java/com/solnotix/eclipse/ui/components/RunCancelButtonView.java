package com.solnotix.eclipse.ui.components;

import com.solnotix.core.models.scan.ScanState;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.ui.components.Presenters.RunCancelButtonPresenter;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RunCancelButtonView extends Composite implements RunCancelButtonNew {
    private final RunCancelButtonPresenter presenter;

    // --- UI Components ---
    private Label buttonLabel;
    private AnimatedSpinner spinner;

    /**
     * The label must be created before the spinner so it takes the first grid cell. Both must
     * exist before updateView, because the view callbacks dereference them.
     */
    public RunCancelButtonView(Composite parent, int style) {
        super(parent, style);
        setLayout(new GridLayout(2, false));
        setBackground(parent.getBackground());
        this.presenter = new RunCancelButtonPresenter(this);
        createButtonLabel(this);
        // Called for its side effect: the spinner is created lazily here, once, as the second grid
        // cell.
        getSpinner();
        this.presenter.updateView();
    }

    public RunCancelButtonPresenter getPresenter() {
        return this.presenter;
    }

    public void setOnRunAction(Runnable action) {
        this.presenter.setOnRunAction(action);
    }

    public void setOnCancelAction(Runnable action) {
        this.presenter.setOnCancelAction(action);
    }

    public void setScanState(ScanState state) {
        this.presenter.setScanState(state);
    }

    public ScanState getScanState() {
        return this.presenter.getScanState();
    }

    @Override
    public void showRunningState() {
        buttonLabel.setEnabled(true);
        buttonLabel.setImage(ImageUtils.getImage(ImageKey.CANCEL_SCAN_ICON));
        buttonLabel.setToolTipText(Messages.getMessage("ManualScanCancelScan"));
        spinner.start();
        spinner.setVisible(true);
    }

    @Override
    public void showCancelingState() {
        // While a cancel is pending, the label is disabled and its tooltip is cleared, but the
        // cancel icon and the running spinner stay.
        buttonLabel.setEnabled(false);
        buttonLabel.setImage(ImageUtils.getImage(ImageKey.CANCEL_SCAN_ICON));
        buttonLabel.setToolTipText(null);
        spinner.start();
        spinner.setVisible(true);
    }

    @Override
    public void showNotRunningState() {
        buttonLabel.setEnabled(true);
        buttonLabel.setImage(ImageUtils.getImage(ImageKey.START_SCAN_ICON));
        buttonLabel.setToolTipText(MessageFormat.format(Messages.getMessage("ManualScanRunScan"), "scan"));
        buttonLabel.setVisible(true);
        spinner.setVisible(false);
    }

    /**
     * Always shows the start icon. When disabled, the tooltip switches to the not-entitled
     * message. The spinner's visibility is left as it was.
     */
    @Override
    public void setEnabledState(boolean enabled) {
        buttonLabel.setImage(ImageUtils.getImage(ImageKey.START_SCAN_ICON));
        buttonLabel.setEnabled(enabled);
        buttonLabel.setToolTipText(
            enabled
            ? MessageFormat.format(Messages.getMessage("ManualScanRunScan"), "scan")
            : Messages.getMessage("ManualScanNotEntitled")
        );
    }

    public AnimatedSpinner getSpinner() {
        if (spinner == null) {
            spinner = createSpinner(this);
        }
        return spinner;
    }

    private void createButtonLabel(Composite parent) {
        buttonLabel = new Label(parent, SWT.TRANSPARENT);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        gridData.widthHint = 16;
        gridData.heightHint = 16;
        buttonLabel.setLayoutData(gridData);

        // This replaces the layout set in the constructor with one that has zero horizontal
        // spacing, so the icon and spinner sit flush.
        GridLayout manualScanButtonLayout = new GridLayout(2, false);
        manualScanButtonLayout.horizontalSpacing = 0;
        setLayout(manualScanButtonLayout);

        buttonLabel.setBackground(buttonLabel.getParent().getBackground());
        // The click is routed by the current state: RUNNING cancels, and CANCELLING or COMPLETE
        // start a run. Any other state value is ignored.
        buttonLabel.addListener(SWT.MouseUp, e -> {
            ScanState scanState = presenter.getScanState();
            switch (scanState) {
                case RUNNING:
                    presenter.onCancelClicked();
                    break;
                case CANCELLING:
                case COMPLETE:
                    presenter.onRunClicked();
                    break;
                default:
                    break;
            }
        });
        // Gives a gray hover highlight. On exit, the background is restored to the parent's.
        buttonLabel.addListener(SWT.MouseEnter, e ->
            buttonLabel.setBackground(getDisplay().getSystemColor(SWT.COLOR_GRAY))
        );
        buttonLabel.addListener(SWT.MouseExit, e ->
            buttonLabel.setBackground(buttonLabel.getParent().getBackground())
        );
    }

    private AnimatedSpinner createSpinner(Composite parent) {
        // The spinner is sized 16x16 to match the label and starts hidden, until showRunningState
        // or showCancelingState reveals it.
        AnimatedSpinner spinner = new AnimatedSpinner(parent, SWT.NONE, false, 16, 16);
        GridData spinnerGridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        spinnerGridData.widthHint = 16;
        spinnerGridData.heightHint = 16;
        spinner.setLayoutData(spinnerGridData);
        spinner.setVisible(false);
        spinner.setBackground(spinner.getParent().getBackground());
        return spinner;
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Lets tests reach the private widgets and read the spinner's visibility and the label's
     * enabled flag.
     */
    public class TestAccessor {
        private final RunCancelButtonView view;

        public TestAccessor() {
            this.view = RunCancelButtonView.this;
        }

        public Label getButtonLabel() {
            return view.buttonLabel;
        }

        public AnimatedSpinner getSpinner() {
            return view.spinner;
        }

        public boolean isSpinnerVisible() {
            return spinner.isVisible();
        }

        public boolean isButtonEnabled() {
            return buttonLabel.isEnabled();
        }
    }
}
