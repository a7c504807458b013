/*
 * Shows a warning dialog that asks whether to trust a server certificate. setContent stores the
 * title, message and details, and openAndAskTrust builds and opens the dialog from them. The
 * button at index 0 is Trust and the button at index 1 is Do Not Trust. The result is true only
 * when the dialog returns index 0.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.view.WarnUntrustedCertificateDialogView;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.EclipseIDE;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Asks whether to trust a server certificate the controller met: the controller's explanation,
 * the certificate details in a read-only box, and the buttons Trust and Do Not Trust.
 */
public class EclipseWarnUntrustedCertificateDialog implements WarnUntrustedCertificateDialogView {
    /**
     * Index of the Trust label among the button labels passed to MessageDialog.
     */
    private static final int TRUST_BUTTON = 0;

    private String title = "";
    private String message = "";
    private String details = "";

    @Override
    public void setContent(@NotNull String title, @NotNull String message, @NotNull String details) {
        // An empty title falls back to the localized default title.
        this.title = StringUtils.defaultIfEmpty(title, Messages.getMessage("UntrustedCertificateTitle"));
        this.message = message;
        this.details = details;
    }

    /** Must run on the UI thread; blocks until the dialog closes. */
    @Override
    public boolean openAndAskTrust() {
        // Default button index TRUST_BUTTON + 1 = 1 makes Do Not Trust the default, so Enter
        // rejects; closing the window without a button gives a code other than 0, read as no
        // trust.
        MessageDialog dialog = new MessageDialog(EclipseIDE.getShell(), title, null, message, MessageDialog.WARNING,
                TRUST_BUTTON + 1,
                Messages.getMessage("UntrustedCertificateTrustButton"),
                Messages.getMessage("UntrustedCertificateRejectButton")) {
            @Override
            protected Control createCustomArea(Composite parent) {
                // Returning null leaves the dialog without a custom area when there are no
                // details.
                if (details.isEmpty()) {
                    return null;
                }
                Text detailsText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
                detailsText.setText(details);
                GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
                // Size hints of 450 by 150 pixels; longer details scroll vertically inside the
                // box.
                data.widthHint = 450;
                data.heightHint = 150;
                detailsText.setLayoutData(data);
                return detailsText;
            }
        };
        // Blocks until the dialog closes, since MessageDialog opens modally.
        return dialog.open() == TRUST_BUTTON;
    }
}
