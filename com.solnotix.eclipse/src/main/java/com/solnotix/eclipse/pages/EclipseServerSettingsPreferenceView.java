/*
 * Builds the body of the server settings preference page: a description header followed by
 * indented links to the authentication page and, when an environment flag is on, to the sources
 * page. Each link is a read-only, caret-less StyledText whose link id is handed to a consumer that
 * opens the preference page with that id. Everything is built in the constructor, so the widgets
 * exist as soon as the view does.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.core.utils.EnvironmentUtils;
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

public class EclipseServerSettingsPreferenceView extends Composite {
    private Label headerLabel;
    private StyledText authenticationPageLink;
    private StyledText sourcesPageLink;

    public EclipseServerSettingsPreferenceView(Composite parent, int style) {
        super(parent, style);
        constructView();
    }

    private void constructView() {
        GridLayout layout = new GridLayout(1, false);
        this.setLayout(layout);
        this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

        headerLabel = new Label(this, SWT.NONE);
        // The header is moved out of this composite into the parent, so it is laid out above the
        // view rather than inside its grid. authenticationPageLink is still null here, so
        // moveAbove puts the label at the top of the parent's drawing order.
        headerLabel.setParent(this.getParent());
        headerLabel.moveAbove(authenticationPageLink);
        headerLabel.setBackground(this.getBackground());
        headerLabel.setText(Messages.getMessage("PreferenceServerDescription"));

        Composite pageLinksComposite = UIUtils.createIndentedComposite(this, 1);

        Consumer<String> openPreferencePageConsumer =
            id -> EclipseOpenPreferencePageService.openPreferencePage(id);

        authenticationPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        authenticationPageLink.setEditable(false);
        authenticationPageLink.setCaret(null);

        StyledTextUtil.StyledTextContentBuilder.newBuilder()
            .addLink(
                Messages.getMessage("PreferenceAuthenticationTitle"),
                "com.solnotix.eclipse.pages.EclipseAuthenticationParentPreferencePage",
                openPreferencePageConsumer)
            .apply(authenticationPageLink);
        ThemeUtils.setCssClass(authenticationPageLink, "preferences__background");

        // The sources link is created only when this environment flag is enabled; otherwise
        // sourcesPageLink stays null.
        if (EnvironmentUtils.SOLNOTIX_DESKTOP_DEVELOPER_ECLIPSE_TEAM_VIEW_POLARIS.isEnabled()) {
            sourcesPageLink = new StyledText(pageLinksComposite, SWT.NONE);
            sourcesPageLink.setEditable(false);
            sourcesPageLink.setCaret(null);

            StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addLink(
                        Messages.getMessage("PreferenceSourcesTitle"),
                        "com.solnotix.eclipse.pages.EclipseSourcesPreferencePage",
                        openPreferencePageConsumer)
                .apply(sourcesPageLink);
            ThemeUtils.setCssClass(sourcesPageLink, "preferences__background");
        }
    }
}
