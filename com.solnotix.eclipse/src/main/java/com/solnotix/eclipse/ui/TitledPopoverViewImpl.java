package com.solnotix.eclipse.ui;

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
 * A popover's frame: a title with the info icon and a close (x) label on top; subclasses add the
 * indented content and buttons below, then lay out.
 */
public abstract class TitledPopoverViewImpl extends Composite {
    /**
     * Horizontal indent, in pixels, shared by indentedLine and createButton so that content lines
     * and buttons start at the same x under the title.
     */
    private static final int INDENT = 8;

    protected final CLabel titleLabel;
    protected final Label closeLabel;
    private Runnable onCloseAction = new EmptyRunnable();

    /**
     * The title row is created here, so it is always the first child of this one-column grid.
     * Anything a subclass adds after super() stacks below it in creation order.
     */
    protected TitledPopoverViewImpl(Composite parent, int style) {
        super(parent, style);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setLayout(new GridLayout(1, false));

        final Composite topComposite = new Composite(this, SWT.NONE);
        topComposite.setLayout(new GridLayout(2, false));
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        titleLabel = new CLabel(topComposite, SWT.NONE);
        // The title cell takes the spare width of the two-column top row, which pushes the close
        // label in the second column to the right edge.
        titleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        titleLabel.setFont(UIUtils.getFontTitle2(titleLabel));
        titleLabel.setImage(UIUtils.getMessageInfoIcon());

        // The click reads the field, so a later setOnCloseAction takes effect.
        closeLabel = UIUtils.createCloseButtonLabel(topComposite, this::runCloseAction);
        // The close image is set again each time the theme listener fires, so it follows the
        // active theme rather than the one at creation.
        ThemeUtils.addListenerForControl(closeLabel, () -> closeLabel.setImage(ImageUtils.getImage(ImageKey.CLOSE_BUTTON_ICON)));
    }

    public void setOnCloseAction(@NotNull Runnable onCloseAction) {
        this.onCloseAction = onCloseAction;
    }

    /**
     * This is final so that any close control a subclass adds goes through the same replaceable
     * action as the close label.
     */
    protected final void runCloseAction() {
        onCloseAction.run();
    }

    /** Layout data of an indented content line filling the width. */
    @NotNull
    protected static GridData indentedLine() {
        final GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        data.horizontalIndent = INDENT;
        return data;
    }

    /** An indented flat button with the message's text; a click runs the action. */
    @NotNull
    protected Button createButton(@NotNull String messageKey, @NotNull Runnable action) {
        // Buttons are children of this composite, not of the top row, so each one takes its own
        // row below the content added before it.
        final Button button = new Button(this, SWT.FLAT);
        final GridData data = new GridData(SWT.LEFT, SWT.TOP, false, false);
        data.horizontalIndent = INDENT;
        button.setLayoutData(data);
        button.setText(Messages.getMessage(messageKey));
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                action.run();
            }
        });
        return button;
    }
}
