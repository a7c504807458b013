/*
 * Fills the titled popover frame with a wrapping reason label, a read-only path field and a
 * confirm button, and implements the view interface through which the path, the reason, the
 * confirm action and the close label's visibility are set. The widget-changing setters pass their
 * work to Fluent.beginOnMainThread() and then request a relayout, because new text changes the
 * preferred size. The confirm action lives in a field that the button's lambda reads at click
 * time. TestAccessor reads the live widgets and fires the button's selection listeners.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.view.WorkingDirectoryPopoverView;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyRunnable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Popover naming the working directory the plug-in uses and why, with a Continue button.
 */
public class WorkingDirectoryPopoverViewImpl extends TitledPopoverViewImpl implements WorkingDirectoryPopoverView {
    private final Label reasonLabel;
    private final Text pathText;
    private final Button confirmButton;
    /**
     * Starts as an EmptyRunnable, so a click before setOnConfirmAction does nothing.
     */
    private Runnable onConfirmAction = new EmptyRunnable();

    public WorkingDirectoryPopoverViewImpl(Composite parent, int style) {
        super(parent, style);
        titleLabel.setText(Messages.getMessage("WorkingDirectoryPopoverTitle"));
        reasonLabel = new Label(this, SWT.WRAP);
        reasonLabel.setLayoutData(indentedLine());
        // Read-only text, so the path can be selected and copied.
        pathText = new Text(this, SWT.READ_ONLY | SWT.BORDER);
        pathText.setLayoutData(indentedLine());
        // The click reads the field, so a later setOnConfirmAction takes effect.
        confirmButton = createButton("WorkingDirectoryPopoverConfirm", () -> onConfirmAction.run());
        // Lays out once all children exist; later text changes rely on requestLayout instead.
        layout();
    }

    @Override
    public void setPath(@NotNull String path) {
        Fluent.beginOnMainThread().then(() -> {
            pathText.setText(path);
            pathText.requestLayout();
        });
    }

    @Override
    public void setReason(@NotNull String reason) {
        Fluent.beginOnMainThread().then(() -> {
            reasonLabel.setText(reason);
            reasonLabel.requestLayout();
        });
    }

    @Override
    public void setOnConfirmAction(@NotNull Runnable action) {
        // A plain field write, not queued; the next click runs the new action.
        this.onConfirmAction = action;
    }

    @Override
    public void setCloseButtonVisible(boolean isVisible) {
        Fluent.beginOnMainThread().then(() -> {
            closeLabel.setVisible(isVisible);
            ((GridData) closeLabel.getLayoutData()).exclude = !isVisible;
            // The label's parent owns the grid the label sits in, so that is the composite to
            // relayout.
            closeLabel.getParent().requestLayout();
        });
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /** Widget access for tests. */
    public class TestAccessor {
        public String getPath() {
            // Reads the widget directly, so a setPath shows here only after its queued update has
            // run.
            return pathText.getText();
        }

        public String getReason() {
            return reasonLabel.getText();
        }

        public boolean isCloseVisible() {
            return closeLabel.getVisible();
        }

        public void clickConfirmButton() {
            // Sending Selection with a null event runs the listener added by createButton, and so
            // the current onConfirmAction.
            confirmButton.notifyListeners(SWT.Selection, null);
        }
    }
}
