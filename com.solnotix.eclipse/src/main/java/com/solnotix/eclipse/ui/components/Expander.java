package com.solnotix.eclipse.ui.components;

import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.util.UIUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * An Expander widget. When collapsed (default), it consists of a header with collapse/expand icon on the right, 
 * and a hidden body composite below it. 
 * When expanded (clicking the header when collapsed), the body composite is shown until it is collapsed again.
 * The body composite is a SWT Composite instance which can be populated.
 */
public class Expander extends Composite {

	private boolean expanded;
	
    private Composite headerComposite;
    private StyledText headerStyledText;
    private Label expandArrowLabel;
    private Composite bodyComposite;
    
    private final Font defaultHeaderFont;
    private final Color headerColor;
    private Runnable onStateChange = new EmptyRunnable();

    public Expander(final Composite parent, final int style, final String headerText) {
    	this(parent, style, headerText, false);
    }
    
    public Expander(final Composite parent, final int style, final String headerText, final boolean startExpanded) {
        super(parent, style);
        this.expanded = startExpanded;

        // define main layout of composite
        final GridLayout rootLayout = new GridLayout(1, false);
        rootLayout.verticalSpacing = 0;
        this.setLayout(rootLayout);
        // Fills the width and sits at the top, which requires the parent to use GridLayout.
        this.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        // header composite
        this.headerComposite = new Composite(this, SWT.NONE);
        final GridLayout headerLayout = new GridLayout(2, false);
        headerLayout.marginLeft = 7;
        this.headerComposite.setLayout(headerLayout);
        this.headerComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // An owned Color; it is freed in the dispose listener together with the header font.
        this.headerColor = new Color(this.getDisplay(), new RGB(240, 240, 240));
		this.headerComposite.setBackground(this.headerColor);
        this.headerComposite.setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_HAND));

        // header label
        this.headerStyledText = new StyledText(this.headerComposite, SWT.WRAP | SWT.READ_ONLY | SWT.TRANSPARENT);
        this.headerStyledText.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        // Copies the parent's background, so the header background must already be set by this
        // point.
        this.headerStyledText.setBackground(this.headerStyledText.getParent().getBackground());
		// A null caret hides the text cursor in the read-only header.
		this.headerStyledText.setCaret(null); // hide the caret
        this.headerStyledText.setText(headerText);
        this.headerStyledText.setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        // Set existing font data with modified headerFont size
        final FontData fontData = this.getFont().getFontData()[0];
        // Two points larger than the inherited font. Replacing it through setHeaderFont does not
        // free this font, which is still freed on dispose.
        this.defaultHeaderFont = new Font(this.getDisplay(), new FontData(fontData.getName(), fontData.getHeight() + 2, SWT.NONE));
        this.headerStyledText.setFont(this.defaultHeaderFont);
        
        // expander label
        this.expandArrowLabel = new Label(this.headerComposite, SWT.TRANSPARENT);
        this.expandArrowLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
        this.expandArrowLabel.setBackground(this.expandArrowLabel.getParent().getBackground());
        setExpanderArrowIcon();
        
        // body composite
        this.bodyComposite = new Composite(this, SWT.TRANSPARENT);
        // visible and exclude must always agree; exclude removes the body's space from the layout,
        // while visible only hides its pixels.
        bodyComposite.setVisible(this.expanded);
        final GridLayout bodyLayout = new GridLayout(1, false);
        bodyLayout.marginHeight = 10;
        bodyLayout.marginWidth = 12;
        this.bodyComposite.setLayout(bodyLayout);
        final GridData bodyGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        bodyGridData.exclude = !this.expanded;
        this.bodyComposite.setLayoutData(bodyGridData);
        this.bodyComposite.setBackground(parent.getBackground());

        // Add click expand logic on all header components
        final MouseAdapter toggleAdaptor = new MouseAdapter() {
            // The same listener is added to all three header controls, since a click on a child
            // does not reach the composite under it.
            @Override
            public void mouseUp(final MouseEvent e) {
                // toggle state
                Expander.this.expanded = !Expander.this.expanded;
                // update header arrow icon
                setExpanderArrowIcon();
                // show/hide the body composite
                Expander.this.bodyComposite.setVisible(Expander.this.expanded);
                // update the GridData "exclude" attribute of the body to make sure it is shown/hidden in the layout properly
                ((GridData) Expander.this.bodyComposite.getLayoutData()).exclude = !Expander.this.expanded;
                // lay out the widget again after the body is shown/hidden
                Expander.this.bodyComposite.requestLayout();
				// trigger user runnable after state toggling completes
				Expander.this.onStateChange.run();
            }
        };
        // Clicks on the body never toggle the state.
        this.headerComposite.addMouseListener(toggleAdaptor);
        this.expandArrowLabel.addMouseListener(toggleAdaptor);
        this.headerStyledText.addMouseListener(toggleAdaptor);

		this.addDisposeListener(e -> {
			// Only the fonts and colors this class created are freed here; a font passed to
			// setHeaderFont remains owned by the caller.
			defaultHeaderFont.dispose();
			headerColor.dispose();
		});
    }

    public void setHeaderText(final String headerText) {
    	this.headerStyledText.setText(headerText);
    }
    
    /**
     * Set custom header font. If setHeaderFont() is not called, the Expander's header font
     * will display at the default font, two points larger.
     * @param headerFont Expander header font.
     */
    public void setHeaderFont(final Font headerFont){
    	// This class does not take ownership of the font, so the caller must dispose of it after
    	// this widget.
    	headerStyledText.setFont(headerFont);
    }

    public Composite getBodyComposite() {
        return this.bodyComposite;
    }
    
	/**
	 * Set the Runnable to be executed after each state (expand or collapse) change
	 * completes in this Expander instance.
	 *
	 * @param onStateChange the Runnable to be executed on state change
	 */
	public void setOnStateChange(final Runnable onStateChange) {
		// Runs after the layout request, so callers see the new state; passing null makes the next
		// toggle throw.
		this.onStateChange = onStateChange;
	}

    private void setExpanderArrowIcon() {
        // Always reflects the current value of expanded, so it is called after each toggle.
        this.expandArrowLabel.setImage(this.expanded ? UIUtils.EXPANDER_EXPANDED_ICON : UIUtils.EXPANDER_COLLAPSED_ICON);
    }

    /**
     * Returns a test accessor instance for this Expander instance.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    // visible for testing
    public class TestAccessor {

        private TestAccessor() {}

        public Composite getHeaderComposite() {
            return Expander.this.headerComposite;
        }

        public StyledText getHeaderStyledText() {
            return Expander.this.headerStyledText;
        }

        public Label getHeaderArrowLabel() {
            return Expander.this.expandArrowLabel;
        }

        public boolean isExpanded() {
            return Expander.this.expanded;
        }

    }
}
