/*
 * Builds a status line composite with an icon label, an animated spinner and a read-only wrapping
 * StyledText, in one of three visual states. Empty hides the spinner and collapses the icon and
 * text. In-progress shows the spinner and text. Completed shows the icon and text with the spinner
 * hidden. Every state setter applies its content, then calls requestLayout so the wrapped text is
 * resized. The constructor chooses either a centered vertical stack or a three-column row, tags
 * every child with the same CSS class and ends in the empty state.
 */
package com.solnotix.eclipse.ui.components;

import com.solnotix.eclipse.ui.util.ControlUtils;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StatusComposite extends Composite {

    private AnimatedSpinner statusSpinner;
    private Label statusIcon;
    private StyledText statusText;

    public StatusComposite(Composite parent, String cssClass, int spinnerDimension, boolean singleColumnCentered) {
        this(parent, cssClass, 0, spinnerDimension, singleColumnCentered);
    }

    public StatusComposite(Composite parent, String cssClass, int style, int spinnerDimension, boolean singleColumnCentered) {
        super(parent, style);

        // composite properties
        GridData statusCompositeGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        setLayoutData(statusCompositeGridData);
        ThemeUtils.setCssClass(this, cssClass);

        // Only the exact class name "preferences__background" turns on the spinner's background
        // flag. Any other class passes false.
        boolean hasPreferencesBackground = "preferences__background".equals(cssClass);

        // create layout based on settings
        final GridData statusIconLabelGridData;
        final GridData statusSpinnerGridData;
        // Centered mode stacks a spacer, the icon, the spinner and the text in one column, each
        // horizontally centered. Otherwise the icon, spinner and text share one row of three
        // columns, and only the text column grows.
        if (singleColumnCentered) {
            setLayout(new GridLayout(1, false));

            Label spacer = new Label(this, SWT.CENTER);
            GridData spacerData = new GridData(SWT.CENTER, SWT.FILL, true, false);
            spacer.setLayoutData(spacerData);

            statusIcon = new Label(this, SWT.CENTER);
            statusIconLabelGridData = new GridData(SWT.CENTER, SWT.FILL, true, false);

            statusSpinnerGridData = new GridData(SWT.CENTER, SWT.FILL, true, false);
            statusSpinner = new AnimatedSpinner(this, SWT.CENTER, hasPreferencesBackground, spinnerDimension, spinnerDimension);

            statusText = new StyledText(this, SWT.CENTER | SWT.READ_ONLY | SWT.WRAP);
        } else {
            setLayout(new GridLayout(3, false));

            statusIcon = new Label(this, SWT.NONE);
            statusIconLabelGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);

            statusSpinnerGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
            statusSpinner = new AnimatedSpinner(this, SWT.NONE, hasPreferencesBackground, spinnerDimension, spinnerDimension);

            statusText = new StyledText(this, SWT.READ_ONLY | SWT.WRAP);
        }
        // apply layout

        statusIcon.setLayoutData(statusIconLabelGridData);
        ThemeUtils.setCssClass(statusIcon, cssClass);

        // The spinner is given a square grid size hint equal to the requested dimension, matching
        // the size passed to its constructor.
        statusSpinnerGridData.widthHint = spinnerDimension;
        statusSpinnerGridData.heightHint = spinnerDimension;
        statusSpinner.setLayoutData(statusSpinnerGridData);
        ThemeUtils.setCssClass(statusSpinner, cssClass);

        GridData statusTextLabelGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        statusText.setLayoutData(statusTextLabelGridData);
        // Removing the caret keeps the read-only text from showing a cursor.
        statusText.setCaret(null);
        ThemeUtils.setCssClass(statusText, cssClass);

        setEmptyState();
    }

    public StyledText getStatusText() {
        return statusText;
    }

    /**
     * Only the text changes here. The icon and spinner visibility and the collapsed state set by
     * the last state method are left as they were.
     */
    public void setStatusText(String text) {
        statusText.setText(text);
        // resize the control to perform word-wrapping
        requestLayout();
    }

    /**
     * An empty builder is applied, which clears the text. Both icon and text are collapsed, so an
     * empty status takes no space.
     */
    public void setEmptyState() {
        updateIcon(null, false);
        updateText(StyledTextUtil.StyledTextContentBuilder.newBuilder(), false);
        statusSpinner.hide();
        // resize the control to perform word-wrapping
        requestLayout();
    }

    public void setInProgressState(StyledTextUtil.StyledTextContentBuilder messageBuilder) {
        statusSpinner.show();
        updateIcon(null, false);
        updateText(messageBuilder, true);
        // resize the control to perform word-wrapping
        requestLayout();
    }

    public void setInProgressState(String message) {
        setInProgressState(StyledTextUtil.StyledTextContentBuilder.newBuilder().addUnstyledText(message));
    }

    public void setCompletedState(Image image, StyledTextUtil.StyledTextContentBuilder messageBuilder) {
        updateIcon(image, true);
        statusSpinner.hide();
        updateText(messageBuilder, true);
        // resize the control to perform word-wrapping
        requestLayout();
    }

    public void setCompletedState(Image image, String message) {
        setCompletedState(image, StyledTextUtil.StyledTextContentBuilder.newBuilder().addUnstyledText(message));
    }

    /**
     * A null image together with visible=false is how the empty and in-progress states remove the
     * icon.
     */
    private void updateIcon(Image image, boolean visible) {
        statusIcon.setImage(image);
        ControlUtils.setControlCollapsed(statusIcon, !visible);
    }

    private void updateText(StyledTextUtil.StyledTextContentBuilder messageBuilder, boolean visible) {
        messageBuilder.apply(statusText);
        ControlUtils.setControlCollapsed(statusText, !visible);
    }

    /**
     * The font goes only to the StyledText, and super.setFont is not called, so the composite's
     * own font is left as it was.
     */
    @Override
    public void setFont(final Font font) {
        statusText.setFont(font);
    }

    public TestAccessor getTestAcccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        private TestAccessor() {

        }

        /**
         * Completed is detected by the icon being visible while the spinner is not. The text is
         * not checked.
         */
        public boolean isCompletedState() {
            if ((statusIcon.isVisible() && statusSpinner.isVisible() == false)) {
                return true;
            } else {
                return false;
            }
        }

        public boolean isInProgressState() {
            if (statusSpinner.isVisible() && statusIcon.isVisible() == false) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Empty requires the spinner to be hidden, no icon image and no text, which matches what
         * setEmptyState applies.
         */
        public boolean isInEmptyState() {
            if (statusSpinner.getVisible() == false &&
                statusIcon.getImage() == null &&
                statusText.getText().equals("")) {
                return true;
            } else {
                return false;
            }
        }

        public AnimatedSpinner getStatusSpinner() {
            return statusSpinner;
        }

        public Label getStatusIcon() {
            return statusIcon;
        }

        public StyledText getStatusText() {
            return statusText;
        }
    }
}
