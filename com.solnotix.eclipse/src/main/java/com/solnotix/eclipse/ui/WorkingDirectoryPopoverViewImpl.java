package com.solnotix.eclipse.ui;

import com.solnotix.core.models.view.WorkingDirectoryPopoverView;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Popover naming the working directory the plug-in uses and why, with a Continue button.
 */
public class WorkingDirectoryPopoverViewImpl extends Composite implements WorkingDirectoryPopoverView {

    private Label closeLabel;
    private Label reasonLabel;
    private Text pathText;
    private Button confirmButton;
    private Runnable onCloseAction = new EmptyRunnable();
    private Runnable onConfirmAction = new EmptyRunnable();

    public WorkingDirectoryPopoverViewImpl(Composite parent, int style) {
        super(parent, style);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setLayout(new GridLayout(1, false));
        constructContent();
        layout();
    }

    private void constructContent() {
        final Composite topComposite = new Composite(this, SWT.NONE);
        topComposite.setLayout(new GridLayout(2, false));
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        final CLabel titleLabel = new CLabel(topComposite, SWT.NONE);
        titleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        titleLabel.setFont(UIUtils.getFontTitle2(titleLabel));
        titleLabel.setImage(UIUtils.getMessageInfoIcon());
        titleLabel.setText(Messages.getMessage("WorkingDirectoryPopoverTitle"));

        closeLabel = UIUtils.createCloseButtonLabel(topComposite, () -> onCloseAction.run());
        ThemeUtils.addListenerForControl(closeLabel, () -> closeLabel.setImage(ImageUtils.getImage(ImageKey.CLOSE_BUTTON_ICON)));

        reasonLabel = new Label(this, SWT.WRAP);
        final GridData reasonData = new GridData(SWT.FILL, SWT.TOP, true, false);
        reasonData.horizontalIndent = 8;
        reasonLabel.setLayoutData(reasonData);

        // Read-only text, so the path can be selected and copied.
        pathText = new Text(this, SWT.READ_ONLY | SWT.BORDER);
        final GridData pathData = new GridData(SWT.FILL, SWT.TOP, true, false);
        pathData.horizontalIndent = 8;
        pathText.setLayoutData(pathData);

        confirmButton = new Button(this, SWT.FLAT);
        final GridData confirmData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        confirmData.horizontalIndent = 8;
        confirmButton.setLayoutData(confirmData);
        confirmButton.setText(Messages.getMessage("WorkingDirectoryPopoverConfirm"));
        confirmButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onConfirmAction.run();
            }
        });
    }

    @Override
    public void setPath(@NotNull String path) {
        Fluent.beginOnMainThread().then(() -> {
            pathText.setText(path);
            pathText.requestLayout();
        });
    }

    @Override
    public void setReason(@NotNull String reason) {
        Fluent.beginOnMainThread().then(() -> {
            reasonLabel.setText(reason);
            reasonLabel.requestLayout();
        });
    }

    @Override
    public void setOnConfirmAction(@NotNull Runnable action) {
        this.onConfirmAction = action;
    }

    @Override
    public void setOnCloseAction(@NotNull Runnable onCloseAction) {
        this.onCloseAction = onCloseAction;
    }

    @Override
    public void setCloseButtonVisible(boolean isVisible) {
        Fluent.beginOnMainThread().then(() -> {
            closeLabel.setVisible(isVisible);
            ((GridData) closeLabel.getLayoutData()).exclude = !isVisible;
            closeLabel.getParent().requestLayout();
        });
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /** Widget access for tests. */
    public class TestAccessor {
        public String getPath() {
            return pathText.getText();
        }

        public String getReason() {
            return reasonLabel.getText();
        }

        public boolean isCloseVisible() {
            return closeLabel.getVisible();
        }

        public void clickConfirmButton() {
            confirmButton.notifyListeners(SWT.Selection, null);
        }
    }
}
