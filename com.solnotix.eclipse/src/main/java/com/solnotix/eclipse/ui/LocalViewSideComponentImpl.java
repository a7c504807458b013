/*
 * Side panel that uses one `StackLayout` to show either an "empty" placeholder or an issue-details
 * card, one at a time. The constructor builds the base and popover composites and the placeholder.
 * `getLocalViewIssueDetailsCardLayoutImpl` creates or replaces the card and starts it in the
 * loading state. `showOrReplaceComposite` shows the placeholder when the view is empty; otherwise
 * `switchTo` brings the card to the top. Only `DETAIL_VIEW` changes anything; other content types
 * leave the stack as it is.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.view.DetailViewComponent;
import com.solnotix.core.models.view.SidePanelContentTypeEnum;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.ui.util.UIUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LocalViewSideComponentImpl extends Composite
        implements DetailViewComponent {
    private final Font boldFont;

    /**
     * Null until `getLocalViewIssueDetailsCardLayoutImpl` runs; `switchTo` and
     * `getLocalViewIssueDetailsImpl` both read it.
     */
    private LocalViewIssueDetailsCardLayoutImpl issueDetailsCardLayoutImpl = null;

    private Composite emptyDetailsComposite;
    private StackLayout stackLayout;
    private Composite baseComposite;
    private Composite popoverComposite;

    public LocalViewSideComponentImpl(Composite parent, int style) {
        super(parent, style);

        FontData fontData = getFont().getFontData()[0];
        boldFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        addDisposeListener(e -> boldFont.dispose());

        this.setLayout(new GridLayout(1, false));
        this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        baseComposite = new Composite(this, SWT.NONE);
        baseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        baseComposite.setLayout(UIUtils.createMarginlessLayout(1, false));

        popoverComposite = new Composite(baseComposite, SWT.NONE);
        popoverComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // A `StackLayout` shows only its `topControl`; the other children of `popoverComposite`
        // are hidden but kept.
        stackLayout = new StackLayout();
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;
        popoverComposite.setLayout(stackLayout);
        createEmptyDetailsComposite();
    }

    private void createEmptyDetailsComposite() {
        emptyDetailsComposite = new Composite(popoverComposite, SWT.BORDER);
        emptyDetailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        emptyDetailsComposite.setLayout(new GridLayout(1, false));
        Label emptyDetailsText = new Label(emptyDetailsComposite, SWT.WRAP);
        emptyDetailsText.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
        emptyDetailsText.setFont(boldFont);
        emptyDetailsText.setText(Messages.getMessage("EmptyIssueComponentText"));
    }

    public void showOrReplaceComposite(SidePanelContentTypeEnum contentType, boolean isViewEmpty) {
        if (isViewEmpty) {
            // Setting `topControl` has no visible effect until `layout()` is called on the parent.
            stackLayout.topControl = emptyDetailsComposite;
            popoverComposite.layout();
        } else {
            switchTo(contentType);
        }
    }

    public boolean isContentTypeVisible(SidePanelContentTypeEnum contentType) {
        switch (contentType) {
            case DETAIL_VIEW:
                // Checks the shared popover composite, not the card itself, so this is true
                // whenever the popover is visible, even while the placeholder is on top.
                return popoverComposite.isVisible();
            default:
                return false;
        }
    }

    public void switchTo(SidePanelContentTypeEnum contentType) {
        switch (contentType) {
            case DETAIL_VIEW:
                // If no card has been created yet, `topControl` becomes null and the stack shows
                // none of its children.
                stackLayout.topControl = issueDetailsCardLayoutImpl;
                popoverComposite.layout();
                break;
            default:
                break;
        }
    }

    @Override
    public LocalViewIssueDetailsCardLayoutImpl getLocalViewIssueDetailsCardLayoutImpl(Runnable resetScrollPane) {
        // Each call disposes the previous card, so the popover holds at most one card at a time.
        if (issueDetailsCardLayoutImpl != null) {
            issueDetailsCardLayoutImpl.dispose();
        }
        issueDetailsCardLayoutImpl = new LocalViewIssueDetailsCardLayoutImpl(popoverComposite, SWT.NONE, resetScrollPane);
        // A new card stays in the loading state until the caller calls `showDetails` or
        // `showError` on it.
        issueDetailsCardLayoutImpl.showLoading();
        return issueDetailsCardLayoutImpl;
    }


    @Override
    public LocalViewIssueDetailsImpl getLocalViewIssueDetailsImpl() {
        // Delegates to the current card, which creates a new details widget;
        // `getLocalViewIssueDetailsCardLayoutImpl` must have run first, because the field is null
        // before then.
        return issueDetailsCardLayoutImpl.getLocalViewIssueDetailsImpl();
    }
}
