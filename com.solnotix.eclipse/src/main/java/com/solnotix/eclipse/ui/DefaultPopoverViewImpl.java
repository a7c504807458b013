package com.solnotix.eclipse.ui;

import com.solnotix.core.models.view.DefaultPopoverModel;
import com.solnotix.core.models.view.DefaultPopoverView;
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
import org.jetbrains.annotations.NotNull;

/**
 * Popover showing one notification: a title, its details and a Close button.
 */
public class DefaultPopoverViewImpl extends Composite implements DefaultPopoverView {

    private CLabel titleLabel;
    private Label detailsLabel;
    private Label closeLabel;
    private Button closeButton;
    private Runnable onCloseAction = new EmptyRunnable();

    public DefaultPopoverViewImpl(Composite parent, int style) {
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

        titleLabel = new CLabel(topComposite, SWT.NONE);
        titleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        titleLabel.setFont(UIUtils.getFontTitle2(titleLabel));
        titleLabel.setImage(UIUtils.getMessageInfoIcon());

        // The click reads the field, so a later setOnCloseAction takes effect.
        closeLabel = UIUtils.createCloseButtonLabel(topComposite, () -> onCloseAction.run());
        ThemeUtils.addListenerForControl(closeLabel, () -> closeLabel.setImage(ImageUtils.getImage(ImageKey.CLOSE_BUTTON_ICON)));

        detailsLabel = new Label(this, SWT.WRAP);
        final GridData detailsData = new GridData(SWT.FILL, SWT.TOP, true, false);
        detailsData.horizontalIndent = 8;
        detailsLabel.setLayoutData(detailsData);

        closeButton = new Button(this, SWT.FLAT);
        final GridData closeData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        closeData.horizontalIndent = 8;
        closeButton.setLayoutData(closeData);
        closeButton.setText(Messages.getMessage("CloseButton"));
        closeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onCloseAction.run();
            }
        });
    }

    @Override
    public void setModel(DefaultPopoverModel model) {
    }

    @Override
    public void setOnCloseAction(@NotNull Runnable onCloseAction) {
        this.onCloseAction = onCloseAction;
    }

    @Override
    public void setCloseButtonVisible(boolean isVisible) {
        Fluent.beginOnMainThread().then(() -> closeLabel.setVisible(isVisible));
    }

    @Override
    public void setTitle(@NotNull String title) {
        Fluent.beginOnMainThread().then(() -> {
            titleLabel.setText(title);
            titleLabel.requestLayout();
        });
    }

    @Override
    public void setDetails(@NotNull String details) {
        Fluent.beginOnMainThread().then(() -> {
            detailsLabel.setText(details);
            detailsLabel.requestLayout();
        });
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /** Widget access for tests. */
    public class TestAccessor {
        public String getTitle() {
            return titleLabel.getText();
        }

        public String getDetails() {
            return detailsLabel.getText();
        }

        public void clickCloseButton() {
            closeButton.notifyListeners(SWT.Selection, null);
        }
    }
}
