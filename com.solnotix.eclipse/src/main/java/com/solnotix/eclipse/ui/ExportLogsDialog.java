/*
 * Shows the result of a log export in a JFace dialog: a status icon and read-only text whose
 * colour and wording depend on success or failure, a close button and, on success, an Open Folder
 * button. Callers construct it, call setExportLogStatus and, if they want, setOpenFolderAction,
 * then call showDialog. The dialog area is built only when the dialog opens, so the values set
 * before that point are the ones shown. Whether Open Folder appears depends on the constructor
 * flag, while the icon and text depend on the flag passed to setExportLogStatus.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ExportLogsDialog extends Dialog {
    private String exportLogsText = "";
    private StyledText exportLogsTextLabel;
    private boolean exportLogStatus;

    boolean isExportSuccess;
    private Consumer<String> onOpenFolderAction = new EmptyConsumer();

    public ExportLogsDialog(boolean isSuccess) {
        // The parent is the shell of the workbench window that is active when the dialog is
        // constructed.
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        isExportSuccess = isSuccess;

    }

    // Additional button for Open Folder action - add only for success case
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (isExportSuccess) {
            // Uses NO_ID. The base Dialog.buttonPressed acts only on the OK and Cancel ids, so
            // this button runs its action and leaves the dialog open.
            Button openFolderButton = createButton(parent, IDialogConstants.NO_ID,
                    Messages.getMessage("ExportLogsOpenFolder"),
                    false);
            openFolderButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Passes the same exportLogsText that the dialog area shows after the saved
                    // message.
                    onOpenFolderAction.accept(exportLogsText);
                }
            });
        }
        // super is not called, so the bar has no Cancel button. This OK button carries the close
        // label and is the default button.
        createButton(parent, IDialogConstants.OK_ID,
                Messages.getMessage("ExportLogsDialogCloseButton"),
                true);
    }

    // Configure dialog settings
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.getMessage("ExportLogsDialogTitle"));

    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        createExportLogsArea(composite);
        return composite;
    }

    private void createExportLogsArea(Composite parent) {
        Composite exportLogsCompositeArea = new Composite(parent, SWT.NONE);
        exportLogsCompositeArea.setLayout(new GridLayout(2, false));
        exportLogsCompositeArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        exportLogsCompositeArea.setBackground(parent.getBackground());


        Label exportLogsStatusImage = new Label(exportLogsCompositeArea, SWT.NONE);
        exportLogsTextLabel = new StyledText(exportLogsCompositeArea, SWT.NONE);
        exportLogsTextLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        // make it read only
        exportLogsTextLabel.setEditable(false);

        exportLogsTextLabel.setCaret(null);
        exportLogsTextLabel.setBackground(exportLogsTextLabel.getParent().getBackground());

        // set the text color, text and status icon
        if (!exportLogStatus) {
            exportLogsTextLabel.setForeground(UIUtils.getAlertColor(parent));
            exportLogsTextLabel.setText(exportLogsText);
            exportLogsStatusImage.setImage(UIUtils.getErrorAlertIcon());

        } else {
            exportLogsStatusImage.setImage(UIUtils.getThumbsUpIcon());
            exportLogsTextLabel.setForeground(UIUtils.getSuccessColor(parent));
            exportLogsTextLabel.setText(Messages.getMessage("ExportLogsSaved") + exportLogsText);
        }
        exportLogsStatusImage.setBackground(parent.getBackground());

    }

    /**
     * Only stores the values, so call it before showDialog: createExportLogsArea reads them once,
     * when the dialog area is built.
     */
    public void setExportLogStatus(boolean status, String logText) {
        exportLogStatus = status;
        exportLogsText = logText;
    }

    // action run with the export text when the Open Folder button is clicked
    public void setOpenFolderAction(Consumer<String> onOpenFolderAction) {
        this.onOpenFolderAction = onOpenFolderAction;
    }

    public void showDialog() {
        // JFace Dialog blocks on open by default, so this returns only after the dialog is closed.
        this.open();
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {

        public String getExportLogsText() {
            return exportLogsText;
        }

        public StyledText getExportLogsTextLabel() {
            return exportLogsTextLabel;
        }
    }
}
