/*
 * Renders a header label followed by an indented column of five read-only text links, each opening
 * one child preference page: analysis, general, proxy, server and troubleshooting. Every link is
 * built the same way: a non-editable StyledText with no caret, content from
 * StyledTextContentBuilder with the page id as href, and the preferences background CSS class. One
 * consumer is shared by all links and forwards the clicked href to
 * EclipseOpenPreferencePageService, so each href must be a registered preference page id.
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

/**
 * Renders the parent preferences page with links to the child preference pages
 */
public class EclipseParentPreferenceView extends Composite {
    private Label headerLabel;
    /**
     * The links are created in field order, which is also their top-to-bottom order in the
     * one-column link composite.
     */
    private StyledText analysisSettingsPageLink;
    private StyledText generalSettingsPageLink;
    private StyledText proxySettingsPageLink;
    private StyledText serverSettingsPageLink;
    private StyledText troubleshootingPageLink;


    public EclipseParentPreferenceView(Composite parent, int style) {
        super(parent, style);

        constructView();
    }

    private void constructView() {
        // A single column with no vertical spacing. The GridData grabs neither extra width nor
        // extra height, so the view keeps its preferred size.
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 0;

        this.setLayout(layout);
        this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));

        // Create the header description text
        headerLabel = new Label(this, SWT.NONE);
        headerLabel.setParent(getParent());
        headerLabel.moveAbove(analysisSettingsPageLink);
        headerLabel.setBackground(getBackground());
        headerLabel.setText(Messages.getMessage("PreferenceViewDescription"));

        // Create composite to hold the preference page links
        Composite pageLinksComposite = UIUtils.createIndentedComposite(this, 1);

        // Consumer for the link event (receives value of href of the link being clicked). Defers to utility class.
        Consumer<String> openPreferencePageConsumer = (linkString) -> {
            // Receives the href set for the clicked link, which here is one of the five page ids
            // passed to addLink below.
            EclipseOpenPreferencePageService.openPreferencePage(linkString);
        };

        // Create "Analysis Settings" link and set up listeners
        analysisSettingsPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        analysisSettingsPageLink.setEditable(false);
        analysisSettingsPageLink.setCaret(null);
        // The analysis, server and troubleshooting targets are literal ids, while general and
        // proxy use their pages' ID constants. A literal must be edited by hand if the target
        // page's id changes.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                                               .addLink(Messages.getMessage("PreferenceAnalysisTitle"),
                                                       "com.solnotix.eclipse.pages.EclipseAnalysisSettingsPreferencePage",
                                                       openPreferencePageConsumer)
                                               .apply(analysisSettingsPageLink);
        // Uses the same preferences__background class as the other preference views, so each link
        // shares the page background.
        ThemeUtils.setCssClass(analysisSettingsPageLink, "preferences__background");

        // Create "General Settings" link and set up listeners
        generalSettingsPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        generalSettingsPageLink.setEditable(false);
        generalSettingsPageLink.setCaret(null);
        // Using EclipseGeneralPreferencePage.ID keeps this href in step with the id that page
        // declares.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                                               .addLink(Messages.getMessage("PreferenceGeneralTitle"),
                                                       EclipseGeneralPreferencePage.ID,
                                                       openPreferencePageConsumer)
                                               .apply(generalSettingsPageLink);
        ThemeUtils.setCssClass(generalSettingsPageLink, "preferences__background");

        // Create "Proxy Settings" link and set up listeners
        proxySettingsPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        proxySettingsPageLink.setEditable(false);
        proxySettingsPageLink.setCaret(null);
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                                               .addLink(Messages.getMessage("PreferenceProxyTitle"),
                                                       EclipseProxySettingsPreferencePage.ID,
                                                       openPreferencePageConsumer)
                                               .apply(proxySettingsPageLink);
        ThemeUtils.setCssClass(proxySettingsPageLink, "preferences__background");

        // Create "Server Settings" link and set up listeners
        serverSettingsPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        serverSettingsPageLink.setEditable(false);
        serverSettingsPageLink.setCaret(null);
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                                               .addLink(Messages.getMessage("PreferenceServerTitle"),
                                                       "com.solnotix.eclipse.pages.EclipseServerSettingsPreferencePage",
                                                       openPreferencePageConsumer)
                                               .apply(serverSettingsPageLink);
        ThemeUtils.setCssClass(serverSettingsPageLink, "preferences__background");

        // Create "Troubleshooting" link and set up listeners
        troubleshootingPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        troubleshootingPageLink.setEditable(false);
        troubleshootingPageLink.setCaret(null);
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                                               .addLink(Messages.getMessage("PreferenceTroubleshootingTitle"),
                                                       "com.solnotix.eclipse.pages.EclipseTroubleshootingPreferencePage",
                                                       openPreferencePageConsumer)
                                               .apply(troubleshootingPageLink);
        ThemeUtils.setCssClass(troubleshootingPageLink, "preferences__background");
    }

}
