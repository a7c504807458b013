/*
 * A popover built from the titled popover base, adding a wrapping details line and a Close button
 * in its constructor. The setters push their widget changes to the main thread through Fluent, so
 * callers need not be on the UI thread. After title or details text changes, a relayout is
 * requested so the label can resize to its new wrapped text.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.view.DefaultPopoverModel;
import com.solnotix.core.models.view.DefaultPopoverView;
import com.solnotix.core.services.concurrent.utils.Fluent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Popover showing one notification: a title, its details and a Close button.
 */
public class DefaultPopoverViewImpl extends TitledPopoverViewImpl implements DefaultPopoverView {
    private final Label detailsLabel;
    private final Button closeButton;

    /**
     * Widgets are created here, so the setters can touch them any time after construction.
     */
    public DefaultPopoverViewImpl(Composite parent, int style) {
        super(parent, style);
        detailsLabel = new Label(this, SWT.WRAP);
        detailsLabel.setLayoutData(indentedLine());
        // A click on Close runs the base class's close action.
        closeButton = createButton("CloseButton", this::runCloseAction);
        // Lays out after adding the children, which places them below the title.
        layout();
    }

    @Override
    public void setModel(DefaultPopoverModel model) {
    }

    @Override
    public void setCloseButtonVisible(boolean isVisible) {
        // Visibility changes are posted to the main thread like the text setters.
        Fluent.beginOnMainThread().then(() -> closeLabel.setVisible(isVisible));
    }

    @Override
    public void setTitle(@NotNull String title) {
        Fluent.beginOnMainThread().then(() -> {
            titleLabel.setText(title);
            // Requests a layout because the new text can wrap to a different number of lines.
            titleLabel.requestLayout();
        });
    }

    @Override
    public void setDetails(@NotNull String details) {
        Fluent.beginOnMainThread().then(() -> {
            detailsLabel.setText(details);
            detailsLabel.requestLayout();
        });
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /** Widget access for tests. */
    public class TestAccessor {
        /**
         * Reads the widget directly, so it must be called on the UI thread as SWT requires.
         */
        public String getTitle() {
            return titleLabel.getText();
        }

        public String getDetails() {
            return detailsLabel.getText();
        }

        public void clickCloseButton() {
            // Fires the Selection listeners without an event object, running the close action.
            closeButton.notifyListeners(SWT.Selection, null);
        }
    }
}
