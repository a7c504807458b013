/*
 * Builds a pane, in one grid column, with a close icon in a top strip, a thumbs-up label whose
 * text comes from the message bundle, a bold title, a body line and a 32-pixel animated spinner.
 * constructContent creates all the widgets once, from the constructor. After that, updateContent
 * copies the first additional content item of a NotificationMessage into the title and body labels
 * on the UI thread. The close icon calls closeAction, which runs whatever Runnable
 * setOnCloseAction last stored. The title and content fields hold the same text as the labels so
 * that TestAccessor can read it.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.models.view.DownloadPopoverView;
import com.solnotix.core.models.view.Model;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.ui.components.AnimatedSpinner;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.util.concurrent.ExecutionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DownloadScanToolsPaneView extends Composite implements DownloadPopoverView {

    private Label closeButton;
    private Label titleLabel;
    private Label contentLabel;
    private AnimatedSpinner progressSpinner;

    private String title;
    private String content;
    /**
     * Starts as a no-op so a click on the close icon before setOnCloseAction is called does
     * nothing instead of failing.
     */
    private Runnable onCloseAction = new EmptyRunnable();

    private static final CSLogger logger = Logger.getLogger(DownloadScanToolsPaneView.class.getName());

    public DownloadScanToolsPaneView(Composite parent, int style) {
        super(parent, style);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setLayout(new GridLayout(1, false));

        constructContent();
        layout();

        // The spinner is disposed explicitly whenever this view is disposed.
        addDisposeListener(e -> progressSpinner.dispose());
    }

    @Override
    public void setModel(Model model) {
        //No model to set
    }

    @Override
    public void updateContent(NotificationMessage notificationMessage) {
        // SWT widgets may only be changed on the UI thread, so the label updates go through
        // Threading.runOnMainThread. A failure surfaces as ExecutionException and is only logged,
        // which leaves the previous text in place.
        try {
            Threading.runOnMainThread(p -> {
                //Only change text if there is content to update
                if (notificationMessage.hasAdditionalContent()) {
                    title = notificationMessage.getFirstContentTitle();
                    // Only the first item of the additional content list is read, and any further
                    // items are ignored. The title also comes from getFirstContentTitle, so title
                    // and body describe the same entry.
                    content = notificationMessage.getAdditionalContentList().get(0).getContent();

                    titleLabel.setText(title);
                    // A label's preferred size depends on its text, so without a relayout a longer
                    // new string could be clipped at the old width.
                    titleLabel.requestLayout();

                    contentLabel.setText(content);
                    contentLabel.requestLayout();
                }
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred while updating content");
        }
    }

    @Override
    public void setOnCloseAction(Runnable onCloseAction) {
        this.onCloseAction = onCloseAction;
    }

    private void constructContent() {
        //Create a top composite to hold the close button
        Composite topComposite = new Composite(this, SWT.NONE);
        // Two columns: headerComposite grabs the spare width, which pushes the close button in the
        // second column to the right edge.
        topComposite.setLayout(new GridLayout(2, false));
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        topComposite.setBackground(getBackground());

        //Composite for padding around edges of control
        Composite headerComposite = new Composite(topComposite, SWT.NONE);
        headerComposite.setLayout(new GridLayout(1, false));
        headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        headerComposite.setBackground(getBackground());

        closeButton = UIUtils.createCloseButtonLabel(topComposite, this::closeAction);

        // Starts both strings empty so TestAccessor reports "" rather than null before the first
        // updateContent.
        this.title = "";
        this.content = "";

        //Create the overall component
        Composite rootComposite = new Composite(this, SWT.NONE);
        rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        rootComposite.setLayout(new RestrictedWidthLayout());
        rootComposite.setBackground(getBackground());

        Composite restrictedWidthComposite = new Composite(rootComposite, SWT.NONE);
        restrictedWidthComposite.setLayout(new GridLayout());
        restrictedWidthComposite.setBackground(getBackground());

        CLabel authAcceptedLabel = new CLabel(restrictedWidthComposite, SWT.NONE);
        authAcceptedLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        authAcceptedLabel.setImage(UIUtils.getThumbsUpIcon());
        authAcceptedLabel.setFont(UIUtils.getFontTitle3WithStyle(authAcceptedLabel, SWT.NONE));
        authAcceptedLabel.setText(Messages.getMessage("DownloadScanToolsComponentAuthAcceptedLabelText"));

        titleLabel = new Label(restrictedWidthComposite, SWT.NONE);
        titleLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        titleLabel.setFont(UIUtils.getFontTitle3WithStyle(titleLabel, SWT.BOLD));

        contentLabel = new Label(restrictedWidthComposite, SWT.NONE);
        contentLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        contentLabel.setFont(UIUtils.getFontTitle3WithStyle(contentLabel, SWT.NONE));

        // The spinner is created at 32 by 32 pixels, and its layout hints below reserve the same
        // size plus a 10-pixel gap above it.
        progressSpinner = new AnimatedSpinner(restrictedWidthComposite, SWT.NONE, false, 32, 32);
        GridData progressSpinnerGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
        progressSpinnerGridData.widthHint = 32;
        progressSpinnerGridData.heightHint = 32;
        progressSpinnerGridData.verticalIndent = 10;
        progressSpinner.setBackground(getBackground());
        progressSpinner.setLayoutData(progressSpinnerGridData);
    }

    private void closeAction() {
        onCloseAction.run();
    }

    @Override
    public void setCloseButtonVisible(boolean isVisible) {
        //Do nothing
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public AnimatedSpinner getProgressSpinner() {
            return progressSpinner;
        }

        public void invokeCloseAction() {
            closeAction();
        }
    }
}
