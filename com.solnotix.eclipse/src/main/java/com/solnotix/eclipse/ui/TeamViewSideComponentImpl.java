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

// Creates container for issue type panels in team mode
public class TeamViewSideComponentImpl extends Composite implements DetailViewComponent {
    private final Font boldFont;
    /**
     * Stays null until getTeamViewIssueDetailsCardLayoutImpl runs, so switchTo(DETAIL_VIEW) before
     * then leaves the stack with no top control.
     */
    private TeamViewIssueDetailsCardLayoutImpl issueDetailsCardLayoutImpl = null;
    private Composite emptyDetailsComposite;
    private Composite baseComposite;
    private Composite popoverComposite;
    private StackLayout stackLayout;

    public TeamViewSideComponentImpl(Composite parent, int style) {
        super(parent, style);

        // Create a bold font to use for text that is set bold
        FontData fontData = getFont().getFontData()[0];
        // Derived from the inherited font with bold style; disposed with this composite.
        boldFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
        addDisposeListener(e -> boldFont.dispose());

        // Layout for the side panel
        setLayout(new GridLayout(1, false));
        setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));

        // Base area
        baseComposite = new Composite(this, SWT.NONE);
        baseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        baseComposite.setLayout(UIUtils.createMarginlessLayout(1, false));

        // Container for all popovers
        popoverComposite = new Composite(baseComposite, SWT.NONE);
        popoverComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // StackLayout shows only topControl. Zero margins keep the popovers flush with the base
        // area.
        stackLayout = new StackLayout();
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;
        popoverComposite.setLayout(stackLayout);

        // Create the empty details placeholder
        createEmptyDetailsComposite();
    }

    private void createEmptyDetailsComposite() {
        // This composite is shown when there are no issue details to display
        emptyDetailsComposite = new Composite(popoverComposite, SWT.BORDER);
        emptyDetailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        emptyDetailsComposite.setLayout(new GridLayout(1, false));

        // Add empty text
        Label emptyDetailsText = new Label(emptyDetailsComposite, SWT.WRAP);
        emptyDetailsText.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
        emptyDetailsText.setFont(boldFont);
        emptyDetailsText.setText(Messages.getMessage("EmptyIssueComponentText"));
    }

    /**
     * Shows the empty details composite if the view is empty, otherwise the composite of the given content type.
     */
    public void showOrReplaceComposite(SidePanelContentTypeEnum contentType, boolean isViewEmpty) {
        if (isViewEmpty) {
            // Show empty details composite
            stackLayout.topControl = emptyDetailsComposite;
            // The stack only re-renders after layout(), so changing topControl alone would not
            // show anything.
            popoverComposite.layout();
        } else {
            // show requested composite
            switchTo(contentType);
        }
    }

    /**
     * Returns true if there is a visible composite of the given content type, false if not.
     */
    public boolean isContentTypeVisible(SidePanelContentTypeEnum contentType) {
        return switch (contentType) {
            // Only DETAIL_VIEW maps to a composite here; every other type counts as not visible.
            case DETAIL_VIEW -> popoverComposite.isVisible();
            default -> false;
        };
    }

    /**
     * Switch to the composite of the given content type.
     *
     * @param contentType Type to switch to
     */
    public void switchTo(SidePanelContentTypeEnum contentType) {
        switch (contentType) {
            // As in the empty branch, layout() follows so the change appears.
            case DETAIL_VIEW -> {
                stackLayout.topControl = issueDetailsCardLayoutImpl;
                popoverComposite.layout();
            }
            default -> {
            }
        }
    }

    /**
     * Replaces the issue details card layout with a new one that shows the loading state
     */
    public TeamViewIssueDetailsCardLayoutImpl getTeamViewIssueDetailsCardLayoutImpl(Runnable resetScrollPane) {
        // Disposes the previous card so only one card lives in the stack at a time.
        if (issueDetailsCardLayoutImpl != null) {
            issueDetailsCardLayoutImpl.dispose();
        }
        issueDetailsCardLayoutImpl = new TeamViewIssueDetailsCardLayoutImpl(popoverComposite, SWT.NONE, resetScrollPane);
        issueDetailsCardLayoutImpl.showLoading();
        return issueDetailsCardLayoutImpl;
    }

    /**
     * Creates a new issue details view inside the current card layout
     */
    public TeamViewIssueDetailsImpl getTeamViewIssueDetailsImpl() {
        // Throws NullPointerException unless a card layout was created first.
        return issueDetailsCardLayoutImpl.getTeamViewIssueDetailsImpl();
    }
}
