/*
 * Asks the user to confirm dismissing or restoring an issue. The setters only store strings, and
 * JFace reads them while open builds the shell, dialog area and buttons. So all setters must be
 * called before showDialog. showDialog runs the blocking open on the main thread through Threading
 * and turns its return code into a DialogExitStatus: OK only for the OK button, CANCEL otherwise.
 * If opening fails, the result is also CANCEL.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.view.DialogExitStatus;
import com.solnotix.core.models.view.DismissDialog;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.util.concurrent.ExecutionException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.jetbrains.annotations.NotNull;

/**
 * Modal dialog confirming that an issue is dismissed, or restored. It may be built on any thread:
 * its widgets are created when {@link #showDialog()} opens it.
 */
public class DismissDialogImpl extends Dialog implements DismissDialog {
    private static final CSLogger logger = Logger.getLogger(DismissDialogImpl.class.getName());
    /**
     * Width hint of the message in average characters; converted to pixels with the dialog font.
     */
    private static final int WIDTH_IN_CHARS = 60;

    /**
     * Empty until setters fill them; they are read only when the dialog opens.
     */
    private String title = "";
    private String message = "";
    private String confirmButtonText = IDialogConstants.OK_LABEL;
    /**
     * Null until the dialog area is created, so TestAccessor.getMessageText needs an open dialog.
     */
    private Label messageLabel;

    public DismissDialogImpl() {
        // The provider is asked for the shell when the dialog shell is created, so the parent is
        // whichever window is active at showDialog time.
        super(DismissDialogImpl::getActiveShell);
    }

    private static Shell getActiveShell() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // With no active workbench window the dialog gets no parent shell.
        return window == null ? null : window.getShell();
    }

    @Override
    public void setTitle(@NotNull String title) {
        this.title = title;
    }

    @Override
    public void setMessage(@NotNull String message) {
        this.message = message;
    }

    @Override
    public void setConfirmButtonText(@NotNull String text) {
        this.confirmButtonText = text;
    }

    @Override
    @NotNull
    public DialogExitStatus showDialog() {
        try {
            // The Dialog base blocks in open until the dialog closes, so this gets the final
            // return code.
            Integer returnCode = Threading.runOnMainThread(ignored -> open());
            // A null code, a Cancel press or closing the window all map to CANCEL; only Window.OK
            // maps to OK.
            return returnCode != null && returnCode == Window.OK ? DialogExitStatus.OK : DialogExitStatus.CANCEL;
        } catch (ExecutionException e) {
            // A failure to run on the main thread is logged and treated as a cancel.
            logger.warn("Could not open the dismiss dialog", e);
            return DialogExitStatus.CANCEL;
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The title is applied here because the shell only exists once open has started.
        newShell.setText(title);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite body = new Composite(area, SWT.NONE);
        body.setLayout(new GridLayout(1, false));
        body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        messageLabel = new Label(body, SWT.WRAP);
        GridData messageData = new GridData(SWT.FILL, SWT.TOP, true, false);
        // Fixes the wrap width, e.g. 60 characters of the dialog font, so long messages wrap
        // instead of widening the dialog.
        messageData.widthHint = convertWidthInCharsToPixels(WIDTH_IN_CHARS);
        messageLabel.setLayoutData(messageData);
        messageLabel.setText(message);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The confirm button is the default button, so Enter confirms.
        createButton(parent, IDialogConstants.OK_ID, confirmButtonText, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Lets tests read and close the open dialog.
     */
    public class TestAccessor {
        private TestAccessor() {
        }

        public String getMessageText() {
            return messageLabel.getText();
        }

        public Button getConfirmButton() {
            return getButton(IDialogConstants.OK_ID);
        }

        public void confirm() {
            // Sets the OK return code and closes the dialog, so showDialog returns OK.
            okPressed();
        }

        public void cancel() {
            cancelPressed();
        }
    }
}
