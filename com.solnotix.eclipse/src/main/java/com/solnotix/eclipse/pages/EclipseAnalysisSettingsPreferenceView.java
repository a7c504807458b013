/*
 * Lays out a one-column view with a header text and two read-only StyledText links, one to the
 * Rapid Scan SCA page and one to the Rapid Scan static page. Each link is built with
 * StyledTextUtil's builder, which receives the target page ID and a consumer that opens a
 * preference page by ID. Both links get the preferences background CSS class, so the theme styles
 * them like the page around them.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.services.EclipseOpenPreferencePageService;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/*
 * Preference Page view for all the Static/Rapid Analysis related pages.
 */
public class EclipseAnalysisSettingsPreferenceView extends Composite
{
    private Label headerLabel;
    private StyledText rapidScanStaticPageLink;
    private StyledText rapidScanScaPageLink;

    public EclipseAnalysisSettingsPreferenceView(
            final Composite parent,
            final int style)
    {
        super(parent, style);

        constructView();
    }

    private void constructView()
    {
        final GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 0;
        setLayout(layout);
        // Fills both directions and takes any spare space in the parent's grid.
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        headerLabel = new Label(this, SWT.NONE);
        // Reparent the header label to the enclosing composite.
        headerLabel.setParent(this.getParent());
        headerLabel.moveAbove(rapidScanScaPageLink);
        // Copies this view's background so the reparented label matches it.
        headerLabel.setBackground(this.getBackground());
        headerLabel.setText(Messages.getMessage("PreferenceAnalysisDescription"));

        // The links go into a nested, indented one-column composite instead of directly into this
        // view.
        final Composite pageLinksComposite = UIUtils.createIndentedComposite(this, 1);

        // One consumer serves both links; each link supplies its own target page ID.
        final Consumer<String> openPreferencePageConsumer = EclipseOpenPreferencePageService::openPreferencePage;

        rapidScanScaPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        // Read-only with no caret, so the text acts as a link and not as an input field.
        rapidScanScaPageLink.setEditable(false);
        rapidScanScaPageLink.setCaret(null);
        final StyledTextUtil.StyledTextContentBuilder linkRapidScanScaPageBuilder = StyledTextUtil.StyledTextContentBuilder
                .newBuilder()
                .addLink(Messages.getMessage("PreferenceSCATitle"),
                        "com.solnotix.eclipse.pages.EclipseRapidScanSCAPreferencePage", openPreferencePageConsumer);
        linkRapidScanScaPageBuilder.apply(rapidScanScaPageLink);
        ThemeUtils.setCssClass(rapidScanScaPageLink, "preferences__background");

        // Created after the SCA link in the same one-column composite, so it appears below that
        // link.
        rapidScanStaticPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        rapidScanStaticPageLink.setEditable(false);
        rapidScanStaticPageLink.setCaret(null);
        final StyledTextUtil.StyledTextContentBuilder linkRapidScanStaticPageBuilder = StyledTextUtil.StyledTextContentBuilder
                .newBuilder()
                .addLink(Messages.getMessage("PreferenceStaticTitle"),
                        "com.solnotix.eclipse.pages.EclipseRapidScanStaticPreferencePage", openPreferencePageConsumer);
        linkRapidScanStaticPageBuilder.apply(rapidScanStaticPageLink);
        ThemeUtils.setCssClass(rapidScanStaticPageLink, "preferences__background");
    }
}
