/*
 * Builds a popover that offers a tool update: a header with an info icon and title, a close label
 * at top right, wrapped detail text, and Close and Update buttons. The close label, the Close
 * button and the test accessor all run onCloseAction, which stays an EmptyRunnable until
 * setOnCloseAction replaces it. The Update button runs whatever setUpdateAction stored. The
 * constructor creates the widgets, then assigns the theme CSS class, then lays out.
 * setCloseButtonVisible hands its change to Threading.runOnMainThread and logs any failure instead
 * of throwing it.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.view.Model;
import com.solnotix.core.models.view.UpdatePopoverView;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.util.concurrent.ExecutionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EclipseUpdatePopoverView extends Composite implements UpdatePopoverView {

    private CLabel headerLabel;
    private Label contentLabel;
    private Button closeButton;
    private Button updateButton;
    private Label closeLabel;
    Composite topComposite;
    Composite headerComposite;
    Composite buttonsComposite;

    /**
     * Starts as an EmptyRunnable so the close controls have something to run before
     * setOnCloseAction is called.
     */
    private Runnable onCloseAction = new EmptyRunnable();
    /**
     * Set by setUpdateAction; both the Update button and TestAccessor.clickUpdateButton run it.
     */
    private Runnable onUpdateClicked;

    private static final CSLogger logger = Logger.getLogger(EclipseUpdatePopoverView.class.getName());

    /**
     * The CSS step needs the composites that constructContent creates, so the two calls must stay
     * in this order.
     */
    public EclipseUpdatePopoverView(Composite parent, int style) {
        super(parent, style);
        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
        setLayout(new GridLayout(1, false));
        constructContent();
        setBackgroundOfAllCompositesAndImages();
        layout();
    }

    public void setModel(Model model) {
    }

    public void setOnCloseAction(Runnable onCloseAction) {
        this.onCloseAction = onCloseAction;
    }

    private void constructContent() {
        // Two columns: headerComposite fills the left and the close label sits at the right.
        this.topComposite = new Composite(this, SWT.NONE);
        this.topComposite.setLayout(new GridLayout(2, false));
        this.topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        this.headerComposite = new Composite(topComposite, SWT.NONE);
        this.headerComposite.setLayout(new GridLayout(1, false));
        this.headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // The lambda reads onCloseAction at click time, not now, so a later setOnCloseAction still
        // takes effect.
        this.closeLabel = UIUtils.createCloseButtonLabel(topComposite, () -> this.onCloseAction.run());
        // After a theme change the close icon is fetched again from ImageUtils.
        ThemeUtils.addListenerForControl(this.closeLabel, () -> this.closeLabel.setImage(ImageUtils.getImage(ImageKey.CLOSE_BUTTON_ICON)));

        headerLabel = new CLabel(this.headerComposite, SWT.NONE);
        headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        headerLabel.setFont(UIUtils.getFontTitle2(headerLabel));
        headerLabel.setImage(UIUtils.getMessageInfoIcon());

        contentLabel = new Label(this, SWT.WRAP);
        contentLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

        buttonsComposite = new Composite(this, SWT.NONE);
        GridLayout buttonCompositeLayout = new GridLayout(2, false);
        buttonCompositeLayout.marginTop = 10;
        buttonCompositeLayout.marginBottom = 10;
        buttonsComposite.setLayout(buttonCompositeLayout);
        GridData buttonsCompositeLayoutData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        buttonsCompositeLayoutData.horizontalIndent = 4;
        buttonsComposite.setLayoutData(buttonsCompositeLayoutData);
        // Takes this view's background as it is at construction, before the CSS classes are
        // assigned.
        buttonsComposite.setBackground(this.getBackground());

        // Each button gets its own GridData instance with the same settings.
        GridData layoutGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        closeButton = new Button(buttonsComposite, SWT.FLAT);
        closeButton.setLayoutData(layoutGridData);
        closeButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        closeButton.setText(Messages.getMessage("CloseButton"));
        // Calls the field on each click, so it runs whatever setOnCloseAction stored last.
        closeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onCloseAction.run();
            }
        });

        updateButton = new Button(buttonsComposite, SWT.FLAT);
        updateButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        updateButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        updateButton.setText(Messages.getMessage("UpdateTool"));
        // Runs the action stored by setUpdateAction at the moment of the click.
        updateButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                onUpdateClicked.run();
            }
        });
    }

    /**
     * The same CSS class goes on this view, its three composites and the header label; the content
     * label, the buttons and the close label are not given it here.
     */
    @SuppressWarnings("restriction")
    private void setBackgroundOfAllCompositesAndImages() {
        ThemeUtils.setCssClass(this, "products__tab__background");
        ThemeUtils.setCssClass(this.topComposite, "products__tab__background");
        ThemeUtils.setCssClass(this.headerComposite, "products__tab__background");
        ThemeUtils.setCssClass(this.headerLabel, "products__tab__background");
        ThemeUtils.setCssClass(this.buttonsComposite, "products__tab__background");
    }

    /**
     * The lambda ignores its argument and returns null. An ExecutionException is logged as a
     * warning naming the intended state ("visible" or "hidden") and is not rethrown.
     */
    public void setCloseButtonVisible(boolean isVisible) {
        try {
            Threading.runOnMainThread(unused -> {
                this.closeButton.setVisible(isVisible);
                return null;
            });
        } catch (ExecutionException exception) {
            String action = isVisible ? "visible" : "hidden";
            logger.warn("Error occurred setting close button to " + action, exception);
        }
    }

    public void setUpdateAction(Runnable updateToolAction) {
        this.onUpdateClicked = updateToolAction;
    }

    public void setTitle(String title) {
        headerLabel.setText(title);
    }

    public void setDetails(String details) {
        contentLabel.setText(details);
    }

    public EclipseUpdatePopoverView.TestAccessor getTestAccessor() {
        return new EclipseUpdatePopoverView.TestAccessor();
    }

    /**
     * Test helpers; the click methods run the stored actions directly rather than sending widget
     * events.
     */
    public class TestAccessor {

        public String getTitle() {
            return EclipseUpdatePopoverView.this.headerLabel.getText();
        }

        public String getDetails() {
            return EclipseUpdatePopoverView.this.contentLabel.getText();
        }

        public String getUpdateButtonText() {
            return EclipseUpdatePopoverView.this.updateButton.getText();
        }

        public void clickUpdateButton() {
            EclipseUpdatePopoverView.this.onUpdateClicked.run();
        }

        public void clickCloseButton() {
            EclipseUpdatePopoverView.this.onCloseAction.run();
        }

        public Label getCloseLabel() {
            return EclipseUpdatePopoverView.this.closeLabel;
        }
    }
}
