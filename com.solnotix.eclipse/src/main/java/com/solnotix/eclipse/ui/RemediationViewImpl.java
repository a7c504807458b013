/*
 * Builds a remediation panel made of an optional bold header and a list of sections holding action
 * buttons. `addSection` either wraps its content in a collapsible `Expander` or puts buttons
 * straight into the shared remediation composite. It then turns each action id into a plain
 * button, an image button, an export-logs view, or nothing. Every button reports its action id
 * through the consumer set by `setOnRemediationButtonClicked`. Expander state changes and
 * export-view size changes run `doHandleResizeAction`. `resetUI` disposes all section widgets on
 * the main thread so sections can be rebuilt. Several interface methods have empty bodies here.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.controller.NotificationMessage;
import com.solnotix.core.models.view.DefaultPopoverModel;
import com.solnotix.core.models.view.Model;
import com.solnotix.core.models.view.RemediationView;
import com.solnotix.core.scan.view.ExportLogsPresenter;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.ui.components.Expander;
import com.solnotix.eclipse.ui.util.ControlUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class RemediationViewImpl extends Composite implements RemediationView {

    /**
     * Width buckets used by `addButtonHelper` to widen narrow buttons to a common width.
     */
    public static final int LONG_BUTTON_WIDTH = 220;
    public static final int SHORT_BUTTON_WIDTH = 150;

    private Composite bodyComposite;
    private StyledText headerText;

    private Composite remediationComposite;

    private EclipseExportLogsView remediationExportLogsView;

    /**
     * Both start as no-op adapters, so they can be invoked safely before the real callbacks are
     * assigned.
     */
    private Runnable doHandleResizeAction = new EmptyRunnable();
    private Consumer<String> onRemediationButtonClicked = new EmptyConsumer();

    /**
     * Keys are the remediation id followed by a running count. For example, two
     * "remediation.contact.support" actions added first become keys ending in 1 and 2, so repeated
     * ids do not overwrite each other.
     */
    HashMap<String, Button> remediationButtons = new HashMap<>();
    /**
     * Never reset, including by `resetUI`, so map keys stay unique for the lifetime of the view.
     */
    private int buttonCount = 0;

    public RemediationViewImpl(Composite parent, int style, Runnable doHandleResizeAction) {
        super(parent, style);

        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        this.setLayout(layout);

        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
        this.setLayoutData(data);

        ThemeUtils.setCssClass(this, "products__tab__background");

        // The section is built before the resize callback is stored; the callback is only read
        // later, when sections are added.
        createRemediationsSection(this);
        this.doHandleResizeAction = doHandleResizeAction;
        this.layout();
    }

    private void createRemediationsSection(Composite parent) {
        bodyComposite = new Composite(parent, SWT.NONE);
        bodyComposite.setLayout(new GridLayout(1, false));
        bodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        ThemeUtils.setCssClass(bodyComposite, "products__tab__background");

        headerText = new StyledText(bodyComposite, SWT.READ_ONLY| SWT.WRAP);
        headerText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        // A null caret stops the read-only header from showing a text cursor.
        headerText.setCaret(null);
        headerText.setFont(UIUtils.getFontTitle3WithStyle(headerText, SWT.BOLD));
        ThemeUtils.setCssClass(headerText,"products__tab__background");

        remediationComposite = new Composite(bodyComposite, SWT.NONE);
        remediationComposite.setLayout(new GridLayout(1, false));
        GridData remediationCompositeGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        remediationCompositeGridData.verticalIndent = 5;
        remediationComposite.setLayoutData(remediationCompositeGridData);
        ThemeUtils.setCssClass(remediationComposite, "products__tab__background");

        // The header starts collapsed and takes no space until `addHeader` supplies text.
        ControlUtils.setControlCollapsed(headerText, true);
    }

    @Override
    public void setOnCloseAction(Runnable onCloseAction) {
        // Do nothing.
    }

    @Override
    public void setCloseButtonVisible(boolean isVisible) {
        // Do nothing
    }

    @Override
    public void setModel(DefaultPopoverModel model) {

    }

    @Override
    public void setOnRemediationButtonClicked(Consumer<String> onRemediationButtonClicked) {
        this.onRemediationButtonClicked = onRemediationButtonClicked;
    }

    @Override
    public void setOnOpenFolderButtonClicked(Consumer<String> onOpenFolderButtonClicked) {
        // no-op
    }

    @Override
    public void addHeader(String text) {
        headerText.setText(text);
        // Expands the header and requests a relayout so the newly visible text is given room.
        ControlUtils.setControlCollapsed(headerText, false);
        remediationComposite.requestLayout();
    }

    @Override
    public void setLastResponseExportLogsLabelContent(boolean isSuccess, String message, String content) {
        // no-op
    }

    @Override
    public void addSection(String title,
                           String content,
                           List<NotificationMessage.AdditionalContent.RemediationAction> remediations) {

        Composite rootComposite;
        // With a null title, buttons go directly into `remediationComposite` with no expander, and
        // `content` is not shown.
        if (title != null) {
            Expander sectionExpander = new Expander(remediationComposite, SWT.TRANSPARENT, title);
            sectionExpander.setBackground(sectionExpander.getParent().getBackground());
            // Expanding or collapsing changes the section's height, so the owner's resize callback
            // runs.
            sectionExpander.setOnStateChange(doHandleResizeAction);
            rootComposite = sectionExpander.getBodyComposite();
            // Two columns: a button either spans both or shares its row with a hint icon, and the
            // body text spans both.
            GridLayout sectionLayout = new GridLayout(2, false);
            sectionLayout.verticalSpacing = 10;
            sectionLayout.marginTop = 7;
            sectionLayout.marginLeft = 7;
            rootComposite.setLayout(sectionLayout);

            StyledText bodyContent = new StyledText(rootComposite, SWT.READ_ONLY| SWT.WRAP);
            GridData bodyGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
            bodyGridData.horizontalSpan = 2;
            bodyContent.setLayoutData(bodyGridData);
            bodyContent.setText(content);
            bodyContent.setCaret(null);

        } else {
            rootComposite = remediationComposite;
            ThemeUtils.setCssClass(rootComposite, "products__tab__background");
        }

        // Each action is handled in list order; an unknown id falls to the default branch and gets
        // a plain text button.
        for (NotificationMessage.AdditionalContent.RemediationAction remediationAction : remediations) {
            switch (remediationAction.getId()) {
                // This id is skipped and adds no widget.
                case "remediation.older.error.id":
                    break;
                case "remediation.collect.diagnostics":
                    // Only the most recently created export-logs view is kept in the field, and
                    // that is the one `TestAccessor` reads.
                    remediationExportLogsView = new EclipseExportLogsView(rootComposite, SWT.NONE, false,  Messages.getMessage("ExportLogsDialogTitle"));
                    remediationExportLogsView.setOnSizeChanged(doHandleResizeAction);
                    // The presenter is not stored in a field; it is only constructed with the
                    // service provider, the view and an empty model.
                    new ExportLogsPresenter(EclipseIDE.getServiceProvider(), remediationExportLogsView, new Model() {});
                    // The view's own export button is registered like any other, so its clicks
                    // also report the action id.
                    addButtonHelper(remediationExportLogsView.getExportLogsButton(),
                            rootComposite,
                            null,
                            remediationAction.getId());
                    break;
                case "remediation.community.portal":
                    addButtonWithImage(rootComposite, UIUtils.COMMUNITY_PORTAL_ICON, remediationAction.getContent(), null, remediationAction.getId());
                    break;
                case "remediation.contact.sales":
                    addButtonWithImage(rootComposite, UIUtils.CONTACT_SUPPORT_ICON, remediationAction.getContent(), null, remediationAction.getId());
                    break;
                case "remediation.contact.support":
                    addButtonWithImage(rootComposite, UIUtils.CONTACT_SUPPORT_ICON,  remediationAction.getContent(), null, remediationAction.getId());
                    break;
                // These two ids share the default plain button.
                case "remediation.do.update":
                case "remediation.retry.download":
                default:
                    addButton(rootComposite, remediationAction.getContent(), remediationAction.getId());
            }
        }
    }

    /**
     * Returns a fixed id; `addSection` has no case for it, so passing it there would produce a
     * default button.
     */
    public String getUnsupportedRemediationID() {
        return "remediation.open.detect.config";
    }


    @Override
    public void resetUI() {
        // Remove all remediation widgets and their content from the remediationComposite
        try {
            // The children are disposed through `Threading.runOnMainThread`; an
            // `ExecutionException` from it is caught and ignored, so `resetUI` does not throw it.
            Threading.runOnMainThread(any -> {
                // Disposes every child of the section area, including expanders, export views and
                // any direct buttons.
                for(Control child: remediationComposite.getChildren()) {
                    if (!child.isDisposed()) {
                        child.dispose();
                        child = null;
                    }
                }
                return null;
            });
        } catch (ExecutionException e) {
            // do nothing
        }
    }

    private void addButton(Composite parent, String text, String remediationId) {
        addButtonWithImage(parent, null, text, null, remediationId);
    }

    /**
     * A null `hintsMessage` means no hint icon is added and the button spans two columns.
     */
    private void addButtonWithImage(Composite parent, Image image, String text, String hintsMessage, String remediationId) {
        Button remediationButton = createButton(parent, image, text);
        addButtonHelper(remediationButton, parent, hintsMessage, remediationId);
    }

    private Button createButton(Composite parent, Image image, String text) {
        Button remediationButton = new Button(parent, SWT.PUSH);
        remediationButton.setText(text);
        if (image != null) {
            remediationButton.setImage(image);
        }
        return remediationButton;
    }

    private void addButtonHelper(Button button, Composite parent, String hintsMessage, String remediationId) {
        GridData gridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        // Make the button extend two columns when it doesn't pair with a hint icon
        gridData.horizontalSpan = hintsMessage == null ? 2 : 1;
        button.setLayoutData(gridData);
        // The listener reports the raw remediation id, not the counted map key.
        button.addListener(SWT.Selection, event -> onRemediationButtonClicked.accept(remediationId));
        // Natural size with no hints (SWT.DEFAULT) picks a width bucket. For example, 120 px
        // becomes 150, 180 px becomes 220, and 260 px keeps its natural width.
        Point buttonSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        if (buttonSize.x <= SHORT_BUTTON_WIDTH) {
            gridData.widthHint = SHORT_BUTTON_WIDTH;
        } else if (buttonSize.x <= LONG_BUTTON_WIDTH) {
            gridData.widthHint = LONG_BUTTON_WIDTH;
        }
        // Pre-increment, so the first button stored gets count 1.
        remediationButtons.put(remediationId + ++buttonCount, button);
        if (hintsMessage != null) {
            // The hint icon is added after the button, so it fills the second column of the same
            // row.
            UIUtils.createHintIcon(parent, hintsMessage);
        }
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Exposes private widgets to tests; each `getTestAccessor` call returns a new accessor over
     * the same view.
     */
    public class TestAccessor {
        /**
         * Returns the composite that holds the different component of the remediation view
         */
        public Composite getRemediationComposite() {
            return remediationComposite;
        }

        public boolean isHeaderTextVisible() {
            return headerText.isVisible();
        }

        /**
         * Reads the latest export-logs view; the field stays null until a
         * "remediation.collect.diagnostics" action has been added.
         */
        public Button getExportLogsButton(){ return remediationExportLogsView.getExportLogsButton();}
    }
}
