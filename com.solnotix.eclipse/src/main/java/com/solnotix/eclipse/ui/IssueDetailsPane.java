package com.solnotix.eclipse.ui;

import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Frame of the details pane of an issue from a server: a bold font, a scrolled column of contents
 * and a header row starting with the issue's severity icon.
 */
public abstract class IssueDetailsPane extends Composite {
    /**
     * One class shared by the pane, its scrolled column and its headers, so their themed
     * backgrounds match.
     */
    protected static final String CSS_CLASS = "products__tab__background";
    protected static final int CONTENT_INDENT = 10;

    protected final Font boldFont;

    protected IssueDetailsPane(Composite parent, int style) {
        super(parent, style);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setLayout(new GridLayout(1, false));
        boldFont = UIUtils.getFontWithStyle(this, SWT.BOLD);
        // The pane disposes this font, so it must not be used after the pane is disposed.
        addDisposeListener(e -> boldFont.dispose());
    }

    /** A scrolled column filling the pane; gives the composite to put the contents in. */
    protected Composite createScrolledContents() {
        ScrolledComposite scrolled = new ScrolledComposite(this, SWT.V_SCROLL);
        scrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        scrolled.setExpandHorizontal(true);
        scrolled.setExpandVertical(true);
        ThemeUtils.setCssClass(scrolled, CSS_CLASS);

        Composite contents = new Composite(scrolled, SWT.NONE);
        contents.setLayout(new GridLayout(1, false));
        ThemeUtils.setCssClass(contents, CSS_CLASS);
        scrolled.setContent(contents);
        return contents;
    }

    /** Lets the scrolled column follow the size of its filled contents. */
    protected static void finishScrolledContents(Composite contents) {
        // The cast holds only for composites from createScrolledContents. Call this after the
        // contents are filled in.
        UIUtils.addScrollPaintListener((ScrolledComposite) contents.getParent(), contents);
    }

    /** A header row of the given columns, the first holding the severity icon of the impact. */
    protected static Composite createHeader(Composite contents, int columns, String impact) {
        Composite header = new Composite(contents, SWT.NONE);
        header.setLayout(new GridLayout(columns, false));
        header.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        ThemeUtils.setCssClass(header, CSS_CLASS);
        Label impactLabel = new Label(header, SWT.NONE);
        impactLabel.setImage(UIUtils.getSeverityIcon(impact));
        impactLabel.setToolTipText(impact);
        return header;
    }

    protected static void createSeparator(Composite parent) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }
}
