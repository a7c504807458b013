package com.solnotix.eclipse.ui.components;

import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.util.UIUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * A card widget, with a similar visual hierarchy to <code>Expander</code>.
 */
public class ErrorCardComposite extends Composite{
	private Label errorTitle;
	private Label errorDetails;
	private Label errorDetailsSubTitle;
	private Label errorDetailsSubTitleMessage;
	/**
	 * Created from the first FontData of the inherited font with the same name and height; it is
	 * freed by the dispose listener below.
	 */
	private final Font boldFont;
	
    /**
     * Defaults to a no-op, so clicking close before setOnCloseAction is called does nothing.
     */
    private Runnable onCloseAction = new EmptyRunnable();
    
	/**
	 * Creates a new card with the error content set.
	 * This error content can be set/changed later via the setter methods.
	 * 
	 * @param parent
	 * @param style
	 * @param exportLogsAction the Runnable invoked when the export logs link
	 *                         is selected
	 * @param contactSupportAction the Runnable invoked when the contact
	 *                         support link is selected
	 */
	public ErrorCardComposite(final Composite parent, final int style,
			final Runnable exportLogsAction, final Runnable contactSupportAction) {
		super(parent, style);

		this.setLayout(new GridLayout(1, false));
		// Fills the parent in both directions, which requires the parent to use GridLayout.
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
        // define bolder font for several text areas
        final FontData fontData = this.getFont().getFontData()[0];
        boldFont = new Font(this.getDisplay(),
                new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));

        // Always dispose of the bold font.
		this.addDisposeListener(e -> ErrorCardComposite.this.boldFont.dispose());

        // all contents in the same top compositite
        final Composite topComposite = new Composite(this, SWT.NONE);
        // Two columns: the header and the close button share row one, and detailsContents wraps
        // onto row two, in creation order.
        topComposite.setLayout(new GridLayout(2, false));
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Inherit the same background color as the issue card
        topComposite.setBackground(this.getBackground());
        
        // Header composite will contain the top row with exclamation mark icon and
        // error title
        final Composite headerComposite = new Composite(topComposite, SWT.NONE);
        headerComposite.setLayout(new GridLayout(2, false));
        headerComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        // Inherit the same background color as the issue card
        headerComposite.setBackground(this.getBackground());

        // Add the close button to the alert body "card". Note that we need
        // to add the close button component here after the headerComposite is
	    // initialized above.
	    UIUtils.createCloseButtonLabel(topComposite, this::closeAction);
	    
        // error icon label component
	    final Label errorIconLabel = new Label(headerComposite, SWT.NONE);
	    errorIconLabel.setImage(UIUtils.ERROR_ALERT_ICON);

        // error title label component
        errorTitle = new Label(headerComposite, SWT.NONE);
        errorTitle.setFont(this.boldFont);
        
        // composite to contain all rows below the top row
        final Composite detailsContents = new Composite(topComposite, SWT.NONE);
        detailsContents.setLayout(new GridLayout(1, false));
        detailsContents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // detailed alert message label component
        errorDetails = new Label(detailsContents, SWT.WRAP | SWT.READ_ONLY);
        errorDetails.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // details sub-title label component
        this.errorDetailsSubTitle = new Label(detailsContents, SWT.NONE);
        this.errorDetailsSubTitle.setFont(this.boldFont);
        // A default title that setErrorDetailsSubTitleText can replace.
        this.errorDetailsSubTitle.setText(Messages.getMessage("IssueDetailsErrorSubTitle"));

        // details sub-title message label component
        this.errorDetailsSubTitleMessage = new Label(detailsContents, SWT.WRAP | SWT.READ_ONLY);
        this.errorDetailsSubTitleMessage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // Remediation link
        final Link exportLogsLink = new Link(detailsContents, SWT.NONE);
        // The Link markup turns the whole text into a single clickable anchor; the tooltip shows
        // the plain text.
        exportLogsLink.setText("<a>" + Messages.getMessage("ExportLogsButtonText") + "</a>");
        exportLogsLink.setToolTipText(Messages.getMessage("ExportLogsButtonText"));
		exportLogsLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// The action is run as given, with no null check; passing null leads to a
				// NullPointerException on click.
				exportLogsAction.run();
			}
		});

    	final Link contactSupportLink = new Link(detailsContents, SWT.NONE);
    	contactSupportLink.setText("<a>" + Messages.getMessage("DefaultRemediationContactSupportTitle") + "</a>");
    	contactSupportLink.setToolTipText(Messages.getMessage("DefaultRemediationContactSupportTitle"));
    	contactSupportLink.addSelectionListener(new SelectionAdapter() {
    		@Override
    		public void widgetSelected(final SelectionEvent event) {
    			contactSupportAction.run();
    		}
    	});
	}

	public void setErrorTitleText(final String text) {
		// Each setter is a no-op after disposal, so callers may push text after the card has
		// closed.
		if (this.errorTitle != null && !this.errorTitle.isDisposed())
			this.errorTitle.setText(text);
	}

	public void setErrorDetailsText(final String text) {
		if (this.errorDetails != null && !this.errorDetails.isDisposed())
			this.errorDetails.setText(text);
	}

	public void setErrorDetailsSubTitleText(final String text) {
		if (this.errorDetailsSubTitle != null && !this.errorDetailsSubTitle.isDisposed())
			this.errorDetailsSubTitle.setText(text);
	}
	
	public void setErrorDetailsSubTitleMessageText(final String text) {
		if (this.errorDetailsSubTitleMessage != null && !this.errorDetailsSubTitleMessage.isDisposed())
			this.errorDetailsSubTitleMessage.setText(text);
	}

	/**
	 * Set the Runnable to be executed when the "X" button is clicked from
	 * the upper right of the ErrorCardComposite.
	 * 
	 * @param onCloseAction the Runnable to be executed on "X" button press
	 */
	public void setOnCloseAction(final Runnable onCloseAction) {
		// Null is not replaced with a no-op, so a null action fails on the next click.
		this.onCloseAction  = onCloseAction;
	}
	
	private void closeAction() {
		// Delegates through the field so that an action set after construction is still used.
		onCloseAction.run();
	}
}
