/*
 * Builds a welcome popover as an SWT composite: a header row with logo, title and close label
 * stays fixed above a scrolled area. The scrolled area holds intro, manual-scan, getting-started,
 * resources and collapsible troubleshooting sections. Each section is a read-only wrapping
 * StyledText filled from Messages keys by StyledTextUtil's builder, and its links call Runnable
 * fields. The constructor builds every widget, and callers then inject behaviour through the
 * WelcomeMessagePopoverView setters. Link lambdas read those fields at click time, so setters may
 * run after construction. Opening or closing the expander recomputes the scrolled area's minimum
 * height, and TestAccessor exposes internal widgets and their text.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.view.Model;
import com.solnotix.core.models.view.WelcomeMessagePopoverView;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.components.Expander;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Is itself the root composite, with a one-column grid: row one holds the fixed header composite
 * and row two the scrolled composite. Only the scrolled row grabs extra vertical space.
 */
public class WelcomeMessagePopoverViewImpl extends Composite implements WelcomeMessagePopoverView {

    /**
     * Viewport for the long content; its min width and min height decide when scrollbars appear.
     */
    private ScrolledComposite scrolledComposite;
    /**
     * Single child of scrolledComposite and parent of every section, so its computed size drives
     * scrolling.
     */
    private Composite mainComposite;
    private Expander tryFixExpander;
    private StyledText introText;
    private StyledText manualScansText;
    private Label gettingStartedTitle;
    private StyledText gettingStartedText;
    private Label additionalResourcesTitle;
    private StyledText additionalResourcesText;
    private StyledText tryFixText;
    private Label closeLabel;

    /**
     * Link callbacks start as EmptyRunnable, so they are never null before a setter runs; each
     * link lambda dereferences its field only when clicked.
     */
    private Runnable onSolnoTixQuickTourClicked = new EmptyRunnable();
    private Runnable onBlackDuckQuickTourClicked = new EmptyRunnable();
    private Runnable onCoverityQuickTourLinkClicked = new EmptyRunnable();
    private Runnable onManualScansDocClicked = new EmptyRunnable();
    private Runnable onDocumentationLinkClicked = new EmptyRunnable();
    private Runnable onSBOMEmailRequestClicked = new EmptyRunnable();

    private Label headerLabel;
    /**
     * Called through closeAction, which reads this field at click time, so a later
     * setOnCloseAction still reaches the close label.
     */
    private Runnable onCloseAction = new EmptyRunnable();
    /**
     * "\n\n" ends the current line and leaves one blank line; singleSpacer only ends the line.
     */
    private String doubleSpacer = "\n\n";
    private String singleSpacer = "\n";

    /**
     * Five spaces then a bullet character, used after a line break to indent list items in the
     * resources section.
     */
    private String indentBulletPoint = "     \u2022";

    /**
     * Pixels pushed down above the header logo so it lines up with the larger title font.
     */
    private static final int SOLNOTIX_LOGO_VERTICAL_INDENT = 5;

    /**
     * Fills the parent's grid cell in both directions, then builds all children before the first
     * layout pass.
     */
    public WelcomeMessagePopoverViewImpl(final Composite parent, final int style) {
        super(parent, style);
        this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        this.setLayout(new GridLayout(1, false));
        // Must run before layout(), otherwise the first layout would see no children and the
        // popover would open empty.
        this.createContent();
        this.layout();
    }

    /**
     * Order matters: the header is created first so it takes the top grid row, and sections are
     * added to mainComposite top to bottom in display order.
     */
    private void createContent() {
        //top composite that always shows within current focus/view of scrolled composite content
        final Composite topComposite = new Composite(this, SWT.NONE);
        // Two columns: the header composite (logo and title) on the left and the close label,
        // created in createHeaderSection, on the right.
        topComposite.setLayout(new GridLayout(2,false));
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        ThemeUtils.setCssClass(topComposite, "products__tab__background");

        //header content
        createHeaderSection(topComposite);

        //create scrolled composite
        this.scrolledComposite = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
        this.scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // With both expand flags on, the content stretches to fill the viewport when larger and
        // keeps its minimum size when smaller, instead of sitting at its preferred size.
        this.scrolledComposite.setExpandHorizontal(true);
        this.scrolledComposite.setExpandVertical(true);
        ThemeUtils.setCssClass(this.scrolledComposite, "products__tab__background");

        this.mainComposite = new Composite(this.scrolledComposite, SWT.NONE);
        this.mainComposite.setLayout(new GridLayout(1, false));
        ThemeUtils.setCssClass(this.mainComposite, "products__tab__background");

        this.scrolledComposite.setContent(mainComposite);
        // Content narrower than 680 px is not shrunk further; a viewport below 680 px wide shows a
        // horizontal scrollbar instead.
        this.scrolledComposite.setMinWidth(680);

        //intro section content
        createIntroSection(this.mainComposite);

        //manual scan section content
        createManualScansSection(this.mainComposite);
       // Empty label in the one-column grid adds a blank row of spacing between the bordered
       // manual-scan box and the next section.
       new Label(this.mainComposite, SWT.NONE);

        //getting started section content
        createGettingStartedSection(this.mainComposite);

        //additional resources section content
        createAdditionalResourcesSection(this.mainComposite);

        //create try fix issues section content
        createTryFixSection(this.mainComposite);

        // min size is computed after all content has been created
        this.scrolledComposite.setMinHeight(this.mainComposite.computeSize(this.scrolledComposite.getMinWidth(), SWT.DEFAULT).y);
    }

    /**
     * Header is a left-aligned two-column group of logo and title; the close label goes to the
     * outer parent so it fills topComposite's second column.
     */
    private void createHeaderSection(Composite parent) {
        Composite headerComposite = new Composite(parent,SWT.NONE);
        headerComposite.setLayout(new GridLayout(2,false));
        headerComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        // Copies the popover background, so the header group matches this composite rather than
        // the CSS-themed top strip.
        headerComposite.setBackground(this.getBackground());

        Label headerIcon = new Label(headerComposite,SWT.NONE);
        GridData headerIconGridData = new GridData(SWT.LEFT,SWT.FILL, true, false);
        headerIconGridData.verticalIndent = SOLNOTIX_LOGO_VERTICAL_INDENT;
        headerIcon.setLayoutData(headerIconGridData);
        headerIcon.setImage(ImageUtils.getImage(ImageKey.BLACKDUCK_BRAND_ICON_LARGE));

        headerLabel = new Label(headerComposite,SWT.NONE);
        headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        headerLabel.setFont(UIUtils.getFontTitle1WithStyle(headerLabel, SWT.BOLD));
        // Initial title text; setTitleText can replace it later.
        headerLabel.setText(Messages.getMessage("WelcomeMessageDescription"));

        // Method reference is bound to closeAction, not to the current onCloseAction value, so the
        // close action is looked up per click.
        this.closeLabel = UIUtils.createCloseButtonLabel(parent, this::closeAction);
    }

    /**
     * Intro is a single StyledText; doubleSpacer separates paragraphs, and the link to the quick
     * tour is followed by an external-link icon and a message-file time text.
     */
    private void createIntroSection(final Composite parent) {
        final Composite introTextComposite = this.createComposite(parent);
        this.introText = this.createStyledText(introTextComposite);

        StyledTextUtil.StyledTextContentBuilder
                .newBuilder()
                .addUnstyledText(Messages.getMessage("WelcomeMessageIntroText1"))
                .addUnstyledText(this.singleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageIntroText2"))
                .addUnstyledText(this.doubleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageIntroText3"))
                .addUnstyledText(" ")
                .addBoldText(Messages.getMessage("WelcomeMessageIntroText4"))
                .addUnstyledText(" ")
                .addUnstyledText(Messages.getMessage("WelcomeMessageIntroText5"))
                .addUnstyledText(this.doubleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageIntroText6"))
                .addUnstyledText(" ")
                .addLink(Messages.getMessage("WelcomeMessageIntroLinkQuickTour"), "SolnoTixQuickTour", aVoid -> this.onSolnoTixQuickTourClicked.run())
                .addUnstyledText(" ")
                .addImage("externalLinkImageStandardEdition", ImageKey.EXTERNAL_LINK_ICON)
                .addUnstyledText(" ")
                .addUnstyledText(Messages.getMessage("WelcomeMessageIntroLinkTime"))
                .addUnstyledText(this.singleSpacer)
                .apply(this.introText);
    }



    /**
     * Bordered info box holding a video link and a documentation link, each followed by an
     * external-link icon.
     */
    private void createManualScansSection(final Composite parent) {
        final Composite manualScansComposite = this.createComposite(parent, SWT.BORDER);
        // Replaces the FILL/grab layout data set by createComposite, so the bordered box is only
        // as wide as its text rather than spanning the row.
        manualScansComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        this.manualScansText = this.createStyledText(manualScansComposite);

        StyledTextUtil.StyledTextContentBuilder
                .newBuilder()
                .addImage("coverityThreeMinVideoImage", ImageKey.INFO_ICON)
                .addBoldText(Messages.getMessage("WelcomeMessageManualScansText1"))
                .addUnstyledText(" ")
                .addUnstyledText(Messages.getMessage("WelcomeMessageManualScansText2"))
                .addUnstyledText(" ")
                .addLink(Messages.getMessage("WelcomeMessageManualScansLinkVideo"), "CoverityQuickTour", aVoid -> this.onCoverityQuickTourLinkClicked.run())
                .addUnstyledText(" ")
                .addImage("externalLinkImageStandardEdition", ImageKey.EXTERNAL_LINK_ICON)
                .addUnstyledText(" ")
                .addUnstyledText(Messages.getMessage("WelcomeMessageManualScansText3"))
                .addUnstyledText(this.singleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageManualScansText4"))
                .addUnstyledText(" ")
                .addLink(Messages.getMessage("WelcomeMessageManualScansLinkDocs"), "ManualScanDocs", aVoid -> this.onManualScansDocClicked.run())
                .addUnstyledText(Messages.getMessage("WelcomeMessageManualScansText5"))
                .addUnstyledText(" ")
                .addImage("externalLinkImageStandardEdition", ImageKey.EXTERNAL_LINK_ICON)
                .apply(this.manualScansText);
    }

    /**
     * Title label and body text sit in one composite, and the body gets its own nested composite
     * so it takes the full row width under the title.
     */
    private void createGettingStartedSection(final Composite parent) {
        final Composite gettingStartedComposite = this.createComposite(parent);
        this.gettingStartedTitle = createTitleLabel(gettingStartedComposite, "WelcomeMessageGettingStartedTitle");
        final Composite gettingStartedBodyComposite = this.createComposite(gettingStartedComposite);
        this.gettingStartedText = this.createStyledText(gettingStartedBodyComposite);

        // Inline icons (scan button, scan modes) are placed right after the text that names them;
        // a larger illustration ends the section.
        StyledTextUtil.StyledTextContentBuilder
                .newBuilder()
                .addUnstyledText(Messages.getMessage("WelcomeMessageGettingStarted1"))
                .addUnstyledText(this.doubleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageGettingStarted2"))
                .addUnstyledText(this.doubleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageGettingStarted3"))
                .addUnstyledText(" ")
                .addImage("playIcon", ImageKey.START_SCAN_ICON)
                .addUnstyledText(Messages.getMessage("WelcomeMessageGettingStarted4"))
                .addUnstyledText(this.doubleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageGettingStarted5"))
                .addUnstyledText(" ")
                .addImage("manualTriggerImage", ImageKey.WELCOME_SCAN_MODES)
                .addUnstyledText(Messages.getMessage("WelcomeMessageGettingStarted6"))
                .addUnstyledText(this.doubleSpacer)
                .addImage("gettingStartedImage", ImageKey.WELCOME_GETTING_STARTED)
                .addUnstyledText(this.singleSpacer)
                .apply(gettingStartedText);
    }

    private void createAdditionalResourcesSection(final Composite parent){
        final Composite additionalResourcesComposite = this.createComposite(parent);
        this.additionalResourcesTitle = createTitleLabel(additionalResourcesComposite, "WelcomeMessageAddResourcesTitle");
        final Composite additionalResourcesBodyComposite = this.createComposite(additionalResourcesComposite);
        this.additionalResourcesText = this.createStyledText(additionalResourcesBodyComposite);

        // Two bullet groups: each item is doubleSpacer or a newline, the indent bullet, an
        // external-link icon, then the link and its trailing text.
        StyledTextUtil.StyledTextContentBuilder
                .newBuilder()
                .addUnstyledText(Messages.getMessage("WelcomeMessageAddResources1"))
                .addUnstyledText(this.doubleSpacer+this.indentBulletPoint)
                .addImage("externalLinkImageCS", ImageKey.EXTERNAL_LINK_ICON)
                .addLink(Messages.getMessage("WelcomeMessageHeaderCovTourLink"), "CoverityQuickTour", aVoid -> this.onCoverityQuickTourLinkClicked.run())//Coverity Quick Tour link
                .addUnstyledText(Messages.getMessage("WelcomeMessageHeader2"))
                .addUnstyledText("\n"+this.indentBulletPoint)//new line
                .addImage("externalLinkImageBD", ImageKey.EXTERNAL_LINK_ICON)
                .addLink(Messages.getMessage("WelcomeMessageHeaderBDTourLink"), "BlackDuckQuickTour", aVoid -> this.onBlackDuckQuickTourClicked.run())//BlackDuck Quick Tour link
                .addUnstyledText(Messages.getMessage("WelcomeMessageHeader3"))
                .addUnstyledText(this.doubleSpacer)//new line
                .addUnstyledText(Messages.getMessage("WelcomeMessageAddResources2"))
                .addUnstyledText(this.doubleSpacer+this.indentBulletPoint)
                .addImage("externalLinkImageDocumentation", ImageKey.EXTERNAL_LINK_ICON)
                .addLink(Messages.getMessage("WelcomeMessageAddResources3"), "documentationLink", aVoid -> this.onDocumentationLinkClicked.run())
                .addUnstyledText(this.doubleSpacer)//new line
                .addLink(Messages.getMessage("WelcomeMessageAddResources4"), "SBOMEmailRequest", aVoid -> this.onSBOMEmailRequestClicked.run())
                .addUnstyledText(" "+Messages.getMessage("WelcomeMessageAddResources5")+" ")
                .addUnstyledText(this.singleSpacer)
                .apply(this.additionalResourcesText);

    }

    /**
     * Text lives in the Expander's body composite, so it shows or hides with the expander, and
     * each toggle resizes the scroll range through createExpander's state-change hook.
     */
    private void createTryFixSection(final Composite parent) {
        final Composite tryFixComposite = this.createComposite(parent);
        this.tryFixExpander = createExpander(tryFixComposite, Messages.getMessage("WelcomeMessageTryFixingIssuesTitle"));
        // Overrides the layout data to fill horizontally and pin to the top, so expanding grows
        // downward.
        this.tryFixExpander.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        this.tryFixText = this.createStyledText(this.tryFixExpander.getBodyComposite());

        StyledTextUtil.StyledTextContentBuilder
                .newBuilder()
                .addBoldText(Messages.getMessage("WelcomeMessageTryFixingIssue1")+this.doubleSpacer)
                .addBoldText(Messages.getMessage("WelcomeMessageTryFixingIssue2"))
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue3")+this.doubleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue4")+this.doubleSpacer)
                .addSimpleStyledText(this.tryFixText, Messages.getMessage("WelcomeMessageTryFixingIssueCodeSnippit") + this.doubleSpacer, StyledTextUtil.StyleFlags.Error)
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue5")+this.doubleSpacer)
                .addBoldText(Messages.getMessage("WelcomeMessageTryFixingIssue6"))
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue7")+this.doubleSpacer)
                .addBoldText(Messages.getMessage("WelcomeMessageTryFixingIssue8"))
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue9")+this.doubleSpacer)
                .addBoldText(Messages.getMessage("WelcomeMessageTryFixingIssue10"))
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue11")+this.doubleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue12")+this.doubleSpacer+this.singleSpacer)
                .addBoldText(Messages.getMessage("WelcomeMessageTryFixingIssue13"))
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue14")+this.doubleSpacer)
                .addUnstyledText(Messages.getMessage("WelcomeMessageTryFixingIssue15")+this.doubleSpacer)

                .apply(this.tryFixText);
    }

    /**
     * Measures at mainComposite's current width rather than the fixed 680 px, so after a resize
     * the height reflects the wrap the user actually sees; a wider viewport wraps less and gets a
     * smaller min height.
     */
    private void updateScrolledCompositeMinHeight() {
        this.scrolledComposite.setMinHeight(this.mainComposite.computeSize(this.mainComposite.getBounds().width, SWT.DEFAULT).y);
    }

    private Composite createComposite(final Composite parent){
        return createComposite(parent, SWT.NONE);
    }

    /**
     * Shared section container: full width, vertically centred, no vertical grab, and a one-column
     * equal-width grid. Callers may replace the layout data afterwards.
     */
    private Composite createComposite(final Composite parent, final int style){
        final Composite composite = new Composite(parent, style);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        composite.setLayout(new GridLayout(1, true));
        ThemeUtils.setCssClass(composite, "products__tab__background");
        return composite;
    }

    /**
     * Bold heading using the second title font size; messageKey is resolved through Messages at
     * creation time only.
     */
    private Label createTitleLabel(final Composite parent, final String messageKey){
        final Label titleLabel = new Label(parent, SWT.NONE);
        titleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        titleLabel.setFont(UIUtils.getFontTitle2WithStyle(titleLabel, SWT.BOLD));
        titleLabel.setText(Messages.getMessage(messageKey));
        ThemeUtils.setCssClass(titleLabel, "products__tab__background");
        return titleLabel;
    }

    /**
     * Hooks expander toggles to the min-height recompute; without it, opening the expander would
     * push content below the scroll range.
     */
    private Expander createExpander(final Composite parent, final String headerText){
        final Expander expander = new Expander(parent, SWT.TRANSPARENT, headerText);
        expander.setOnStateChange(this::updateScrolledCompositeMinHeight);
        // Background is taken from the parent at creation, so the expander blends with the section
        // composite.
        expander.setBackground(expander.getParent().getBackground());
        return expander;
    }

    /**
     * Text is wrapped and read-only; removing the caret stops a blinking cursor on click. TOP
     * alignment keeps wrapped text anchored when rows grow.
     */
    private StyledText createStyledText(final Composite parent){
        final StyledText styledText = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY | SWT.TRANSPARENT);
        styledText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        styledText.setCaret(null);
        ThemeUtils.setCssClass(styledText, "products__tab__background");
        return styledText;
    }

    @Override
    public void setOnSolnoTixQuickTourLinkClicked(Runnable onSolnoTixQuickTourClicked) {
        this.onSolnoTixQuickTourClicked = onSolnoTixQuickTourClicked;
    }

    @Override
    public void setOnCoverityQuickTourLinkClicked(@NotNull Runnable onCoverityQuickTourLinkClicked) {
        this.onCoverityQuickTourLinkClicked = onCoverityQuickTourLinkClicked;
    }

    @Override
    public void setOnBlackDuckQuickTourClicked(@NotNull Runnable onBlackDuckQuickTourClicked){
        this.onBlackDuckQuickTourClicked = onBlackDuckQuickTourClicked;
    }

    @Override
    public void setOnManualScansDocLinkClicked(@NotNull Runnable onManualScansDocLinkClicked) {
        this.onManualScansDocClicked = onManualScansDocLinkClicked;
    }

    @Override
    public void setOnDocumentationLinkClicked(@NotNull Runnable onDocumentationLinkClicked) {
        this.onDocumentationLinkClicked = onDocumentationLinkClicked;
    }

    /**
     * Stores a wrapper, not the given runnable: a click first asks SWT Program to open a mailto
     * URI with a preset subject. The given action runs only when launch returns false, meaning no
     * program handled the URI.
     */
    @Override
    public void setOnSBOMEmailRequestClicked(@NotNull Runnable onSBOMEmailRequestClicked) {
        this.onSBOMEmailRequestClicked = new Runnable() {
            @Override
            public void run() {
                // falls back to the given action when no mail client can be launched
                boolean launched = Program.launch("mailto:requests@mail.example?subject=Code%20Sight%20SBOM%20Request");
                if(!launched)
                {
                    onSBOMEmailRequestClicked.run();
                }
            }
        };
    }

    @Override
    public void setOnPolarisQuickTourClicked(@NotNull Runnable onPolarisQuickTourClicked) {
        // not used in eclipse view
    }

    @Override
    public void setOnProductsAndLicensesLinkClicked(@NotNull Runnable onProductsAndLicensesLinkClicked) {
        // not used in eclipse view
    }

    @Override
    public void setOnPolarisProductLinkClicked(@NotNull Runnable onPolarisProductLinkClicked) {
        // not used in eclipse view
    }

    @Override
    public void setOnCoverityProductLinkClicked(@NotNull Runnable onCoverityProductLinkClicked) {
        // not used in eclipse view
    }

    @Override
    public void setOnBlackDuckSCAProductLinkClicked(@NotNull Runnable onBlackDuckSCAProductLinkClicked) {
        // not used in eclipse view
    }

    @Override
    public void setOnSRMProductLinkClicked(@NotNull Runnable onSRMProductLinkClicked) {
        // not used in eclipse view
    }

    @Override
    public void setOnCSSEProductLinkClicked(@NotNull Runnable onCSSEProductLinkClicked) {
        // not used in eclipse view
    }

    @Override
    public void setTitleText(@NotNull String titleText) {
        headerLabel.setText(titleText);
        headerLabel.pack();
    }

    @Override
    public void setModel(final Model model) {
        // not used in eclipse view
    }

    @Override
    public void setOnCloseAction(final Runnable onCloseAction) {
        this.onCloseAction = onCloseAction;
    }


    @Override
    public void setCloseButtonVisible(final boolean isVisible) {
        // Not used in Eclipse
    }


    private void closeAction() {
        this.onCloseAction.run();
    }

    /**
     * Returns a fresh accessor per call; it is an inner class, so every getter reads the popover's
     * current fields.
     */
    public TestAccessor getTestAccessor() {
        return new WelcomeMessagePopoverViewImpl.TestAccessor();
    }

    public class TestAccessor {
        public Expander getTryFixExpander(){
            return tryFixExpander;
        }

        public String getHeaderLabelTextValue(){return headerLabel.getText();}

        public StyledText getIntroText(){
            return introText;
        }

        public String getGettingStartedTitle(){
            return gettingStartedTitle.getText();
        }

        public StyledText getManualScansText(){return  manualScansText;}

        public String getGettingStartedTextValue(){
            return gettingStartedText.getText();
        }

        public StyledText getAdditionalResourcesText(){
            return additionalResourcesText;
        }

        public String getAdditionalResourcesTitle(){
            return additionalResourcesTitle.getText();
        }

        /**
         * Reads the header through the Expander's own test accessor, since the title lives inside
         * that component's StyledText.
         */
        public String getTryFixExpanderTitle(){
            return tryFixExpander.getTestAccessor().getHeaderStyledText().getText();
        }

        public String getTryFixTextValue(){
            return tryFixText.getText();
        }

        public Label getCloseButton(){
            return closeLabel;
        }


    }
}
