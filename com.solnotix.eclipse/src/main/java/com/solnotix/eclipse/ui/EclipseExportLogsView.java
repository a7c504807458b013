/*
 * Builds the export-logs controls: a row with the export button, a hint icon and a small spinner,
 * and below it a feedback row that starts hidden and out of the layout. It holds a status icon, a
 * status text, the location text and an open-folder icon. A click on export shows the spinner,
 * disables the button and runs the callback stored by setExportLogsClicked.
 * handleExportLogsResponse then re-enables the button, shows the feedback row in a success or
 * error state, repacks the grandparent and runs onSizeChanged. hideFeedbackUI takes the row back
 * out of the layout the same way. isInPreferences picks the CSS classes and, when true, adds a
 * contact-support paragraph and a leading label.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.controller.CollectLogsResponse;
import com.solnotix.core.models.view.ExportLogsView;
import com.solnotix.core.models.view.Model;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.ui.components.AnimatedSpinner;
import com.solnotix.eclipse.ui.util.ControlUtils;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

/**
 * Contains everything related to the export logs functionality
 * (Export Logs button, export logs file location, and browse file location button)
 */
public class EclipseExportLogsView extends Composite implements ExportLogsView {

    private static final CSLogger logger = Logger.getLogger(EclipseExportLogsView.class);

    /**
     * Read by getCssClass and by every branch in createExportLogs, so the constructor assigns it
     * before any widget is built.
     */
    private boolean isInPreferences = false;

    private Button exportLogsButton;
    private Label openFolderButton;
    private AnimatedSpinner exportLogsSpinner;
    private StyledText exportedLogsLocationText;
    private Label exportLogsHintLabel;
    private Label exportLogsStatusIcon;
    private Label exportLogsStatusText;
    private Composite locationComposite;
    private Composite exportLogsButtonComposite;

    private Runnable onExportLogsClicked = new EmptyRunnable();
    private Consumer<String> onOpenFolderClicked = new EmptyConsumer();
    private Runnable onSizeChanged = new EmptyRunnable();

    private Composite parentRef;
    /**
     * Width hint, in pixels, for the wrapped contact-support paragraph shown in preferences.
     */
    private static final int EXPORT_LOGS_TEXT_LENGTH = 450;

    /**
     * @param isInPreferences This is used to change the css class of the background elements
     * according to if we are in the preferences section or
     * in the products section
     */
    public EclipseExportLogsView(Composite parent, int style, boolean isInPreferences, String exportButtonText) {
        super(parent, style);

        this.isInPreferences = isInPreferences;
        // getCssClass depends on isInPreferences, which was assigned just above; with the order
        // swapped, this composite would always get the products class.
        ThemeUtils.setCssClass(this, getCssClass());

        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);

        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        setLayoutData(data);

        createExportLogs(this, exportButtonText);

        // Kept so the response handlers can pack and lay out this view's grandparent when the
        // feedback row appears or disappears.
        parentRef = parent;

        ThemeUtils.addListenerForControl(this, new ThemeUtils.IThemeChangeListener() {
            @Override
            public void onThemeChange() {
                //Reload button icon
                openFolderButton.setImage(ImageUtils.getImage(ImageKey.OPEN_FOLDER_ICON));
            }
        });
    }

    private void createExportLogs(Composite base, String exportButtonText) {
        if (isInPreferences) {
            StyledText contactSupportText = new StyledText(base, SWT.WRAP | SWT.READ_ONLY);
            //Set the parent to be the parent's parent
            contactSupportText.setParent(getParent().getParent());
            //Move it to the top of its new parent
            contactSupportText.moveAbove(exportLogsButton);

            GridData cslData = new GridData(SWT.LEFT, SWT.FILL, true, false);
            cslData.widthHint = EXPORT_LOGS_TEXT_LENGTH;
            contactSupportText.setLayoutData(cslData);
            contactSupportText.setText(Messages.getMessage("ExportLogsContactSupport"));
            // Clearing the caret keeps the read-only text from showing a blinking cursor.
            contactSupportText.setCaret(null);
            ThemeUtils.setCssClass(contactSupportText, "preferences__background");
        }

        exportLogsButtonComposite = new Composite(base, SWT.NONE);
        // Five columns leave room for at most four children (optional label, button, hint icon,
        // spinner), so they always share one row.
        GridLayout exportLogsButtonLayout = new GridLayout(5, false);
        exportLogsButtonLayout.marginWidth = 0;
        exportLogsButtonComposite.setLayout(exportLogsButtonLayout);
        GridData elbcData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        exportLogsButtonComposite.setLayoutData(elbcData);

        if (!isInPreferences) {
            ThemeUtils.setCssClass(exportLogsButtonComposite, "products__tab__background");
        } else {
            ThemeUtils.setCssClass(exportLogsButtonComposite, "preferences__background");
        }

        if (isInPreferences) {
            Label exportLogsLabel = new Label(exportLogsButtonComposite, SWT.NONE);
            exportLogsLabel.setText(Messages.getMessage("ExportLogsLabelText"));
        }

        exportLogsButton = new Button(exportLogsButtonComposite, SWT.PUSH);
        exportLogsButton.setText(exportButtonText);
        exportLogsButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

        exportLogsButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The button stays disabled until handleExportLogsResponse runs, so the user
                // cannot start a second export while one is pending.
                exportLogsSpinner.setVisible(true);
                exportLogsSpinner.start();
                exportLogsButton.setEnabled(false);
                onExportLogsClicked.run();
            }
        });

        exportLogsHintLabel = UIUtils.createHintIcon(exportLogsButtonComposite,
                Messages.getMessage("ExportLogsToolTip"));
        exportLogsHintLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        exportLogsSpinner = new AnimatedSpinner(exportLogsButtonComposite, SWT.NONE, isInPreferences, 16, 16);
        // The spinner is stopped and hidden until the first click. Its 16-pixel hints reserve the
        // slot, so the row does not shift when the spinner appears.
        exportLogsSpinner.stop();
        exportLogsSpinner.setVisible(false);
        GridData exportLogsSpinnerGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        exportLogsSpinnerGridData.widthHint = 16;
        exportLogsSpinnerGridData.heightHint = 16;
        exportLogsSpinner.setLayoutData(exportLogsSpinnerGridData);

        locationComposite = new Composite(base, SWT.NONE);
        // Seven columns match the children exactly: status icon (1), status text (1), location
        // text spanning 4, and the folder icon (1), so they form one row.
        GridLayout locationLayout = new GridLayout(7, false);
        locationLayout.marginBottom = 5;
        locationLayout.marginHeight = 0;
        locationLayout.marginWidth = 0;
        if (!SystemUtils.IS_OS_WINDOWS) {
            locationLayout.marginLeft = 3;
        }
        locationComposite.setLayout(locationLayout);
        // Both hidden and excluded, so the row takes no space at all until a response arrives.
        // Hiding without exclude would still leave a blank gap.
        locationComposite.setVisible(false);
        GridData lcData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        lcData.exclude = true;
        locationComposite.setLayoutData(lcData);
        if (!isInPreferences) {
            ThemeUtils.setCssClass(locationComposite, "products__tab__background");
        } else {
            ThemeUtils.setCssClass(locationComposite, "preferences__background");
        }

        exportLogsStatusIcon = new Label(locationComposite, SWT.NONE);
        GridData stData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        exportLogsStatusIcon.setLayoutData(stData);
        exportLogsStatusIcon.setVisible(false);
        // Setting both the width hint and the minimum to 25 gives the icon column a fixed width,
        // so it keeps its size whether the icon is shown or not.
        int statusIconWidth = 25;
        stData.widthHint = statusIconWidth;
        stData.minimumWidth = statusIconWidth;

        exportLogsStatusText = new Label(locationComposite, SWT.NONE);
        GridData statusTextData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        exportLogsStatusText.setLayoutData(statusTextData);
        exportLogsStatusText.setVisible(false);

        exportedLogsLocationText = new StyledText(locationComposite, SWT.WRAP | SWT.READ_ONLY);
        ThemeUtils.setCssClass(exportedLogsLocationText, getCssClass());
        exportedLogsLocationText.setCaret(null);
        GridData elltData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        elltData.horizontalSpan = 4;
        if (isInPreferences) {
            // Only in preferences is the width capped, at 360 pixels, so long paths wrap there
            // instead of widening the page.
            elltData.widthHint = 360;
        }
        exportedLogsLocationText.setLayoutData(elltData);
        if (!isInPreferences) {
            ThemeUtils.setCssClass(exportedLogsLocationText, "products__tab__background");
        } else {
            ThemeUtils.setCssClass(exportedLogsLocationText, "preferences__background");
        }

        // A Label is used as a clickable icon. It has no selection event, so the clicks are
        // handled through the mouse listeners below.
        openFolderButton = new Label(locationComposite, SWT.PUSH);
        GridData ofbData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        openFolderButton.setLayoutData(ofbData);
        openFolderButton.setToolTipText(Messages.getMessage("ExportLogsOpenFolder"));
        openFolderButton.setImage(ImageUtils.getImage(ImageKey.OPEN_FOLDER_ICON));
        openFolderButton.setVisible(false);

        openFolderButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent event) {
                // Passes whatever text the location field holds at click time, which is the last
                // response string set by handleExportLogsResponse.
                onOpenFolderClicked.accept(exportedLogsLocationText.getText());
            }
        });

        openFolderButton.addListener(SWT.MouseEnter, event -> {
            // The hand cursor is set on the whole view, not on the icon, and the hover CSS class
            // is swapped in. The exit listener clears both again.
            this.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
            ThemeUtils.changeCssClass(openFolderButton, "preferences__button_hover");
        });

        openFolderButton.addListener(SWT.MouseExit, event -> {
            this.setCursor(null);
            // Restores the background class chosen by getCssClass, so the icon matches its row
            // again after a hover.
            ThemeUtils.changeCssClass(openFolderButton, getCssClass());
        });
    }

    public Button getExportLogsButton() {
        return exportLogsButton;
    }

    private String getCssClass() {
        if (isInPreferences) {
            return "preferences__background";
        }

        return "products__tab__background";
    }

    @Override
    public void setModel(Model model) {
        //Do nothing, nothing important in model
    }

    public void setExportLogsClicked(Runnable callback) {
        onExportLogsClicked = callback;
    }

    /**
     * Runs on the UI thread and passes the inverse of visible to setControlCollapsed: true here
     * collapses the hint icon.
     */
    public void setExportLogsHintLabelVisbility(boolean visible) {
        try {
            Threading.runOnMainThread(p -> {
                ControlUtils.setControlCollapsed(exportLogsHintLabel, !visible);
                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred trying to set hint icon visibility");
        }
    }

    @Override
    public void handleExportLogsResponse(String response, CollectLogsResponse.Status status) {
        try {
            Threading.runOnMainThread(p -> {
                // The button and spinner are reset first, so they come back whichever status
                // arrives.
                exportLogsButton.setEnabled(true);
                exportLogsSpinner.setVisible(false);
                exportLogsSpinner.stop();
                exportLogsStatusIcon.setVisible(true);
                locationComposite.setVisible(true);
                ((GridData) locationComposite.getLayoutData()).exclude = false;

                // Only Status.Success shows the thumbs-up, the saved text and the open-folder
                // icon. Any other status shows the error icon and hides the text and the folder
                // icon, so an error cannot be opened as a folder.
                if (status == CollectLogsResponse.Status.Success) {
                    exportLogsStatusIcon.setImage(UIUtils.getThumbsUpIcon());
                    exportLogsStatusText.setText(Messages.getMessage("ExportLogsSaved"));
                    exportLogsStatusText.setVisible(true);

                    openFolderButton.setVisible(true);
                } else {
                    exportLogsStatusIcon.setImage(UIUtils.getErrorAlertIcon());
                    exportLogsStatusText.setVisible(false);

                    openFolderButton.setVisible(false);
                }

                // The response string goes into the location field in both cases.
                exportedLogsLocationText.setText(response);

                locationComposite.requestLayout();

                //Repack parent so that everything fits properly
                parentRef.getParent().pack();
                // pack resizes the grandparent to its new preferred size, and layout then
                // positions its children within it.
                parentRef.getParent().layout();

                //Notify that the size has changed
                onSizeChanged.run();

                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred trying to set the exportedLogsLocation label");
        }
    }

    @Override
    public void hideFeedbackUI() {
        try {
            Threading.runOnMainThread(p -> {
                //Hide the feedback UI
                locationComposite.setVisible(false);
                //Tell the layout engine to ignore it when determining position of elements
                ((GridData) locationComposite.getLayoutData()).exclude = true;
                // Only the row's visibility and exclude flag change. Its status icon, text and
                // location string are kept until the next response overwrites them.
                locationComposite.requestLayout();

                //Repack parent so that everything fits properly
                parentRef.getParent().pack();
                parentRef.getParent().layout();

                //Notify that the size has changed
                onSizeChanged.run();

                return null;
            });
        } catch (ExecutionException e) {
            logger.warn("Error occurred trying to hide any UI providing feedback");
        }
    }

    @Override
    public void setOpenLogsFolderClicked(Consumer<String> callback) {
        onOpenFolderClicked = callback;
    }

    @Override
    public void setOnSizeChanged(Runnable action) {
        onSizeChanged = action;
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        public void clickExportLogsButton(String response, CollectLogsResponse.Status status) {
            // Feeds the response straight into handleExportLogsResponse without going through the
            // button or the export callback.
            handleExportLogsResponse(response, status);
        }

        public boolean isExportedLogsLocationSectionVisible() {
            return locationComposite.getVisible();
        }

        public boolean isExportLogsStatusIconVisible() {
            return exportLogsStatusIcon.getVisible();
        }

        public boolean isExportLogsStatusTextVisible() {
            return exportLogsStatusText.getVisible();
        }

        public String getExportLogsButtonText() {
            return exportLogsButton.getText();
        }

        public void invokeExportLogsButton() {
            // Fires the same selection listener as a real click, so the spinner starts, the button
            // is disabled and onExportLogsClicked runs.
            exportLogsButton.notifyListeners(SWT.Selection, new Event());
        }

        public void invokeMouseEnterOpenFolderButton() {
            // Fires the hover listeners directly, which changes the cursor and the CSS class
            // without real mouse movement.
            openFolderButton.notifyListeners(SWT.MouseEnter, null);
        }

        public void invokeMouseExitOpenFolderButton() {
            openFolderButton.notifyListeners(SWT.MouseExit, null);
        }

        public Label getOpenFolderButton() {
            return openFolderButton;
        }

        public StyledText getExportedLogsLocationText() {
            return exportedLogsLocationText;
        }

        public Label getExportedLogsStatusIcon() {
            return exportLogsStatusIcon;
        }

        public Label getExportedLogsStatusText() {
            return exportLogsStatusText;
        }

        public AnimatedSpinner getExportLogsSpinner() {
            return exportLogsSpinner;
        }
    }
}
