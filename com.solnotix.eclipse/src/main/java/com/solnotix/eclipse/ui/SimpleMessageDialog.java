package com.solnotix.eclipse.ui;

import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract superclass for dialogs that show a simple message
 */
public abstract class SimpleMessageDialog extends MessageDialog {
    private StyledText messageStyledText;
    private StyledTextUtil.StyledTextContentBuilder messageBuilder = StyledTextUtil.StyledTextContentBuilder.newBuilder();

    /**
     * Creates a dialog with the given title, image, and single "Close" button
     */
    public SimpleMessageDialog(String title, Image image, int kind) {
        // Defaults the single button label to the localized "CloseButton" message.
        this(title, image, kind, Messages.getMessage("CloseButton"));
    }

    /**
     * Creates a dialog with the given title, image and single button that has the given button text
     */
    public SimpleMessageDialog(String title, Image image, int kind, String buttonText) {
        // The parent shell is the active workbench window's, so this constructor needs a workbench
        // window to exist. Passing null as the message leaves the standard label empty, and
        // default button index 0 is the only button.
        super(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                title,
                image,
                null,
                kind,
                0,
                buttonText
        );
        // The shell and controls are built here, so messageStyledText exists before
        // updateMessageAndShow applies content to it.
        create();
    }

    /**
     * Updates the message that is displayed in the message area
     * <p>
     * The message should only be updated, not shown. {@link SimpleMessageDialog#updateMessageAndShow()} will
     * handle showing the dialog.
     */
    public abstract void updateMessage();

    public StyledTextUtil.StyledTextContentBuilder getMessageBuilder() {
        return messageBuilder;
    }

    @Override
    protected Control createMessageArea(Composite parent) {
        Composite messageArea = (Composite) super.createMessageArea(parent);

        // Added into the parent's message area so it sits beside the dialog image instead of
        // replacing the layout.
        messageStyledText = new StyledText(messageArea, SWT.READ_ONLY | SWT.WRAP | SWT.TRANSPARENT);
        GridData styledTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        messageStyledText.setLayoutData(styledTextGridData);
        // Hide caret for read-only text
        messageStyledText.setCaret(null);

        ThemeUtils.setCssClass(messageStyledText, "dialog__background");

        // The 300-DLU width hint with a default height lets wrapped text grow downward rather than
        // widening the dialog.
        GridDataFactory.fillDefaults()
                .align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT)
                .applyTo(messageStyledText);

        return messageArea;
    }

    /**
     * Updates the contents of the message area and shows the dialog
     */
    public void updateMessageAndShow() {
        updateMessage();
        // Content must be applied before the size is computed, or the shell would be sized for the
        // old message.
        messageBuilder.apply(messageStyledText);

        // Sizes the shell to fit the new message; without this, a dialog created earlier keeps its
        // first size.
        Point preferredSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
        getShell().setSize(preferredSize);

        open();
    }

    /**
     * Test accessor
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        public String getTitle() {
            return getShell().getText();
        }

        public Image getImage() {
            return getShell().getImage();
        }

        public String getMessageText() {
            return messageStyledText.getText();
        }

        public Control[] getButtons() {
            Composite buttonComposite = (Composite) getButtonBar();
            return buttonComposite.getChildren();
        }
    }
}
