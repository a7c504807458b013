/*
 * Keeps a table and a full-page popover as children of one composite driven by a StackLayout,
 * where only the top control is shown. showPopover brings the popover forward by making it the top
 * control, and a paint listener relayouts the popover on every repaint while it is on top.
 * Subclasses build their widgets in doCreateContent, which the constructor calls. The protected
 * helpers create the stack and the popover. stackLayout and tablePopoverStack stay null until
 * createTablePopoverStack runs, and setTopControl, isPopoverVisible and the paint listener read
 * them.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.view.Model;
import com.solnotix.core.models.view.PopoverDisplayingView;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.util.concurrent.ExecutionException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Base class for views that stack a table and a full page popover.
 * The popover can be brought on top of the table.
 */
public abstract class EclipsePopoverDisplayingView<TModel extends Model> extends Composite implements PopoverDisplayingView<TModel> {

    private static final CSLogger logger = Logger.getLogger(EclipsePopoverDisplayingView.class);

    private StackLayout stackLayout;
    private Composite tablePopoverStack;
    private Composite popoverComposite;

    /**
     * Called once from the constructor with the constructor's parent, before the paint listener is
     * added.
     */
    public abstract void doCreateContent(Composite parent);

    public EclipsePopoverDisplayingView(Composite parent, int style) {
        super(parent, style);

        doCreateContent(parent);

        addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                //Relayout the popover while it is visible
                if (isPopoverVisible()) {
                    // Relayouts the popover on each repaint so its contents follow the current
                    // size of the view.
                    getPopoverContainer().requestLayout();
                }
            }
        });
    }

    protected void createTablePopoverStack(Composite parent) {
        tablePopoverStack = new Composite(parent, SWT.NONE);
        tablePopoverStack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        stackLayout = new StackLayout();
        // Zero margins make the top control fill the whole stack.
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;
        tablePopoverStack.setLayout(stackLayout);
    }

    protected void createPopoverComposite(Composite parent) {
        //Create the full page popover
        popoverComposite = new Composite(parent, SWT.BORDER);
        popoverComposite.setLayout(UIUtils.createMarginlessLayout(1, false));
        popoverComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        popoverComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
    }

    protected void setTopControl(Composite composite){
        //Switch the stacklayout top component to the given composite
        stackLayout.topControl = composite;
        // Calling layout on a disposed composite throws in SWT. Without the layout call, the
        // StackLayout would not switch which child is visible.
        if (!tablePopoverStack.isDisposed()) {
            tablePopoverStack.layout();
        }
    }

    @Override
    public void showPopover() {
        try {
            Threading.runOnMainThread(p -> {
                //Bring the popover on top
                setTopControl(getPopoverContainer());
                return null;
            });
        } catch (ExecutionException e) {
            logger.error("Failed to show popover", e);
        }
    }

    public boolean isPopoverVisible() {
        // Compares by reference, so it is true only while the exact popover composite is the top
        // control.
        return doesTopControlMatchComposite(getPopoverContainer());
    }

    protected boolean doesTopControlMatchComposite(Composite composite) {
        if (stackLayout.topControl == composite) {
            return true;
        }

        return false;
    }

    protected void doTablePopoverStackLayout() {
        tablePopoverStack.layout();
    }

    protected Composite getTablePopoverStack() {
        return tablePopoverStack;
    }

    public Composite getPopoverContainer() {
        return popoverComposite;
    }
}
