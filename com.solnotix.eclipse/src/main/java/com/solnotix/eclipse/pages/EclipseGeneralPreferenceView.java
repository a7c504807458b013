/*
 * Lays out the general preferences view as a single column: a telemetry settings section, a blank
 * spacer label, then a Customization section. The Customization section holds two read-only text
 * links that open the workbench's annotation and keys preference pages. Each link's href is a
 * preference page id, and a shared consumer hands that id to EclipseOpenPreferencePageService when
 * the link is clicked. The telemetry section is exposed to the owning page so a presenter can
 * drive it, and a test accessor simulates clicks on both links.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.core.models.view.TelemetryPreferenceView;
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

public class EclipseGeneralPreferenceView extends Composite {
    /**
     * Created in constructView. The general page reads it through getTelemetrySettingsSection to
     * wire up a presenter.
     */
    protected TelemetryPreferenceView telemetrySettingsView;

    // page links
    private StyledText highlightingPageLink;
    private StyledText keysPageLink;


    public EclipseGeneralPreferenceView(Composite parent, int style) {
        super(parent, style);

        constructView();
    }

    private void constructView() {
        // One column with no vertical spacing, so sections stack directly and the blank Label
        // gives the only gap between them.
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 0;

        this.setLayout(layout);
        this.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        // Create the telemetry section
        this.telemetrySettingsView = new EclipseTelemetrySettingsPreferenceView(this, SWT.NONE);
        // Add a space in between
        new Label(this, 0);
        // Create the customization section
        createCustomizationSection();
    }

    private void createCustomizationSection() {
        // Create "Customization" header
        Composite customizationComposite = new Composite(this, SWT.NONE);
        GridLayout customizationCompositeLayout = new GridLayout(1, false);
        customizationCompositeLayout.verticalSpacing = 0;
        customizationComposite.setLayout(customizationCompositeLayout);
        // Fills and grabs space in both directions, so this section takes whatever space remains
        // below the telemetry section.
        customizationComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        // Create Customization header and create two links to the other preference pages
        UIUtils.createSeparatorWithLabel(customizationComposite,
                                         Messages.getMessage("PreferenceViewCustomizationGroup"));

        // Create composite to hold the two preference page links
        Composite pageLinksComposite = UIUtils.createIndentedComposite(customizationComposite, 1);

        // Consumer for the link event (receives value of href of the link being clicked). Defers to utility class.
        Consumer<String> openPreferencePageConsumer = (linkString) -> {
            EclipseOpenPreferencePageService.openPreferencePage(linkString);
        };

        // Set non-editable and given a null caret, so the StyledText reads as link text rather
        // than as an input field.
        highlightingPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        highlightingPageLink.setEditable(false);
        highlightingPageLink.setCaret(null);
        // The href is the workbench preference page id that the shared consumer receives when this
        // link is clicked.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                                               .addLink(Messages.getMessage("PreferenceViewHighlightingLink"),
                                                       "org.eclipse.ui.editors.preferencePages.Annotations",
                                                       openPreferencePageConsumer)
                                               .apply(highlightingPageLink);
        ThemeUtils.setCssClass(highlightingPageLink, "preferences__background");

        keysPageLink = new StyledText(pageLinksComposite, SWT.NONE);
        keysPageLink.setEditable(false);
        keysPageLink.setCaret(null);
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                                               .addLink(Messages.getMessage("PreferenceViewKeysLink"),
                                                       "org.eclipse.ui.preferencePages.Keys",
                                                       openPreferencePageConsumer)
                                               .apply(keysPageLink);
        ThemeUtils.setCssClass(keysPageLink, "preferences__background");
    }

    protected TelemetryPreferenceView getTelemetrySettingsSection() {
        return telemetrySettingsView;
    }

    /**
     * Returns a new TestAccessor instance
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        /**
         * The id passed to clickLink must equal the href registered for the same widget in
         * createCustomizationSection.
         */
        public void invokeHighlightingLink() {
            StyledTextUtil.TestAccessor.clickLink(highlightingPageLink,
                    "org.eclipse.ui.editors.preferencePages.Annotations");
        }

        public void invokeKeysLink() {
            StyledTextUtil.TestAccessor.clickLink(keysPageLink,
                    "org.eclipse.ui.preferencePages.Keys");
        }
    }
}
