/*
 * Builds an SWT tile that shows one product's license status and swaps its visible controls to
 * match the license state a ProductTileModel reports. The constructor creates every widget once,
 * fills in the fixed texts and link handlers, and registers paint, dispose and theme listeners;
 * later updates only change texts, icons and visibility. updateTile and updateTileWhileLoading
 * hand their work to a chain started by Fluent.beginOnMainThread, which ends in onLicenseChanged
 * or in the loading view. Both paths first hide every optional control, then reveal the group the
 * state needs. Link clicks read the callback fields the public setters fill, while the
 * registration button runs whichever Runnable the last state handler stored in
 * addLicenseOrLaunchTrialAction.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.license.StandardEditionLicense;
import com.solnotix.core.models.view.ProductTileEnum;
import com.solnotix.core.models.view.ProductTileModel;
import com.solnotix.core.models.view.ProductTileView;
import com.solnotix.core.models.view.StandardEditionProductTileView;
import com.solnotix.core.models.view.ToolDetailsView;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.TimeUtils;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.components.StatusComposite;
import com.solnotix.eclipse.ui.util.GridDataUtils;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Serves as both the generic product tile view and the standard-edition view, so the presenter
 * drives it only through these interfaces plus onLicenseChanged; the TestAccessor inner class
 * exposes the widgets for checks.
 */
public class EclipseStandardEditionProductTile extends Composite implements ProductTileView, StandardEditionProductTileView {
	private Label productTitle;
	private Label productSubtitle;
	private Label productImage;
	private Label productDescriptionLabel;
	private StyledText introductionStyledText;
	private Label licenseIconLabel;
	private StyledText licenseStatusStyledText;
	private Label coverityBDCustomerLabel;
	private Label codeAnalysisLabel;
	private Label openSourceLabel;
	private EclipseToolsDetailsView staticScanToolView;
	private EclipseToolsDetailsView scaScanToolView;
	private Composite mainToolComposite;
	private Composite secondaryToolComposite;
	private StyledText addLicenseStyledText;
	private CLabel registrationButton;
	private StyledText contactUsStyledText;

	private Composite mainComposite;
	private Composite productHeaderComposite;
	private Composite productDetailsComposite;
	private Composite productLicenseComposite;
	private Composite addLicenseBorderComposite;
	private StatusComposite refreshLicenseComposite;

	/**
	 * Null until the first state handler runs; each handler that makes the registration button
	 * visible assigns this first, copying the Runnable object held by launchTrialAction or
	 * onAddLicenseLinkClicked at that moment.
	 */
	private Runnable addLicenseOrLaunchTrialAction;
	/**
	 * Each callback starts as a fresh EmptyRunnable, so the fields are non-null before the
	 * presenter calls the matching setter.
	 */
	private Runnable launchTrialAction = new EmptyRunnable();
	private Runnable onAddLicenseLinkClicked = new EmptyRunnable();
	private Runnable onOpenDetailsClicked = new EmptyRunnable();
	private Runnable onOpenEmailVerificationPopOverClicked = new EmptyRunnable();
	private Runnable onContactSalesLinkClicked = new EmptyRunnable();
	private Runnable onIntroductionLinkClicked = new EmptyRunnable();
	private Runnable onRefreshLicenseLinkClicked = new EmptyRunnable();

	/**
	 * Both widths are set once in the constructor and feed the width given to the two tool detail
	 * views.
	 */
	private int tileWidth;
	private int defaultMarginWidth;
	/**
	 * Field initializers run after the super constructor returns, so getDisplay already has the
	 * parent's display here; these two colors belong to the tile and are released in the dispose
	 * listener.
	 */
	private Color hoverBlue = new Color(this.getDisplay(), new RGB(29, 84, 160));
	private Color clickBlue = new Color(this.getDisplay(), new RGB(28, 56, 109));
	private Color defaultBlue = this.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND);

	/**
	 * The tile is fully built and packed by the time this returns; productTileWidth is the outer
	 * width the caller reserves for the tile.
	 */
	public EclipseStandardEditionProductTile(Composite parent, int style, ProductTileEnum productEnum, int productTileWidth) {
		// SWT.BORDER is OR'ed into whatever style the caller passes, so the tile gets a native
		// border on top of the purple one drawn in paintBorder.
		super(parent, style | SWT.BORDER);
		ThemeUtils.setCssClass(this, "products__tab__background");

		GridLayout layout = new GridLayout(1, false);
		this.setLayout(layout);

		// RowData is the layout data type of RowLayout, so the tile expects a parent that lays out
		// its children in rows.
		this.setLayoutData(new RowData());

		this.mainComposite = new Composite(this, SWT.NONE);
		this.mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout mainComposite_gl = new GridLayout(1, false);
		this.mainComposite.setLayout(mainComposite_gl);
		this.mainComposite.setBackground(this.getBackground());
		ThemeUtils.setCssClass(this.mainComposite, "products__tab__background");

		// Example with GridLayout's default marginWidth of 5: defaultMarginWidth is 10, and a
		// productTileWidth of 400 gives a tileWidth of 400 - 20 = 380.
		this.defaultMarginWidth = layout.marginWidth * 2;
		this.tileWidth = productTileWidth - (this.defaultMarginWidth * 2);

		this.productHeaderComposite = new Composite(this.mainComposite, SWT.NONE);
		// Three columns with no vertical margin and 3 pixels between cells keep the icon, title
		// and subtitle in one tight row.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 3;
		this.productHeaderComposite.setLayout(gridLayout);
		this.productHeaderComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		ThemeUtils.setCssClass(this.productHeaderComposite, "products__tab__background");

		this.productImage = new Label(this.productHeaderComposite, SWT.TRANSPARENT);
		// The icon cell is held at 50 by 45 pixels and spans two rows, so a tall icon does not
		// stretch the text row beside it.
		GridData productImage_gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		productImage_gd.widthHint = 50;
		productImage_gd.heightHint = 45;
		productImage_gd.verticalSpan = 2;
		this.productImage.setLayoutData(productImage_gd);
		this.productImage.setBackground(this.productImage.getParent().getBackground());

		this.productTitle = new Label(this.productHeaderComposite, SWT.TRANSPARENT);
		GridData headerLabel_gd = new GridData(SWT.LEFT, SWT.CENTER, false, true);
		this.productTitle.setLayoutData(headerLabel_gd);

		// Takes the first FontData of the label's default font as the base for all derived fonts;
		// a 9-point base gives a 13-point bold title.
		FontData fontData = this.productTitle.getFont().getFontData()[0];
		// Each Font built with new here is an OS resource that the dispose listener frees.
		Font boldFont = new Font(this.getDisplay(), new FontData(fontData.getName(), fontData.getHeight() + 4, SWT.BOLD));
		this.productTitle.setFont(boldFont);
		ThemeUtils.setCssClass(this.productTitle, "products__tab__background");

		this.productSubtitle = new Label(this.productHeaderComposite, SWT.TRANSPARENT);
		this.productSubtitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));

		// Same height as the base font, only bold, so the subtitle stands out less than the title.
		Font boldFontSmall = new Font(this.getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
		this.productSubtitle.setFont(boldFontSmall);
		ThemeUtils.setCssClass(this.productSubtitle, "products__tab__background");

		this.productImage.setImage(ImageUtils.getImage(ImageKey.CODE_SIGHT_PRODUCT_ICON));
		this.productTitle.setText(Messages.getMessage("ProductTileSolnoTixTitle"));
		this.productSubtitle.setText(Messages.getMessage("ProductTileStandardEditionTitle"));

		this.productDetailsComposite = new Composite(this.mainComposite, SWT.NONE);
		GridLayout details_gl = new GridLayout(1, false);
		// Zero vertical spacing stacks the detail rows directly; gaps between groups come from
		// verticalIndent on the bottom controls.
		details_gl.verticalSpacing = 0;
		this.productDetailsComposite.setLayout(details_gl);
		this.productDetailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ThemeUtils.setCssClass(this.productDetailsComposite, "products__tab__background");

		this.productDescriptionLabel = new Label(this.productDetailsComposite, SWT.TRANSPARENT | SWT.WRAP);
		this.productDescriptionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		ThemeUtils.setCssClass(this.productDescriptionLabel, "products__tab__background");

		// Read-only StyledText is used instead of a Label because only StyledText can hold the
		// clickable link ranges the builder adds.
		this.introductionStyledText = new StyledText(this.productDetailsComposite, SWT.TRANSPARENT | SWT.WRAP | SWT.READ_ONLY);
		this.introductionStyledText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		// Removing the caret keeps a blinking cursor from appearing when the user clicks the link.
		this.introductionStyledText.setCaret(null);

		this.productLicenseComposite = new Composite(this.productDetailsComposite, SWT.NONE);
		// Two columns: the state icon on the left and the wrapped status text on the right.
		this.productLicenseComposite.setLayout(new GridLayout(2, false));
		this.productLicenseComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		ThemeUtils.setCssClass(this.productLicenseComposite, "products__tab__background");

		this.licenseIconLabel = new Label(this.productLicenseComposite, SWT.TRANSPARENT);
		ThemeUtils.setCssClass(this.licenseIconLabel, "products__tab__background");

		this.licenseStatusStyledText = new StyledText(this.productLicenseComposite, SWT.TRANSPARENT | SWT.WRAP | SWT.READ_ONLY);
		this.licenseStatusStyledText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		this.licenseStatusStyledText.setCaret(null);

		this.refreshLicenseComposite = new StatusComposite(this.productDetailsComposite, "products__tab__background", 16, false);
		ThemeUtils.setCssClass(this.refreshLicenseComposite, "products__tab__background");

		// FILL with horizontal grab gives the wrapping label the full column width, so long text
		// breaks into lines instead of widening the tile.
		this.coverityBDCustomerLabel = new Label(this.productDetailsComposite, SWT.TRANSPARENT | SWT.WRAP);
		this.coverityBDCustomerLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		ThemeUtils.setCssClass(this.coverityBDCustomerLabel, "products__tab__background");

		this.codeAnalysisLabel = new Label(this.productDetailsComposite, SWT.TRANSPARENT);
		this.codeAnalysisLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		// fontData is read again from this label's own default font rather than reused from the
		// title, since each label reports its own font.
		fontData = this.codeAnalysisLabel.getFont().getFontData()[0];
		Font codeAnalysisFont = new Font(this.getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
		this.codeAnalysisLabel.setFont(codeAnalysisFont);
		ThemeUtils.setCssClass(this.codeAnalysisLabel, "products__tab__background");

		this.mainToolComposite = new Composite(this.productDetailsComposite, SWT.NONE);
		// Zero margins and spacing line the tool view up with the bold heading above it.
		GridLayout mainTool_gl = new GridLayout(1, false);
		mainTool_gl.marginHeight = 0;
		mainTool_gl.marginWidth = 0;
		mainTool_gl.verticalSpacing = 0;
		this.mainToolComposite.setLayout(mainTool_gl);
		this.mainToolComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		ThemeUtils.setCssClass(this.mainToolComposite, "products__tab__background");

		// The tool view gets tileWidth minus one more margin pair; with the example above that is
		// 380 - 10 = 370 pixels.
		this.staticScanToolView = new EclipseToolsDetailsView(this.mainToolComposite, this.tileWidth - this.defaultMarginWidth);
		this.staticScanToolView.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		ThemeUtils.setCssClass(this.staticScanToolView, "products__tab__background");

		this.openSourceLabel = new Label(this.productDetailsComposite, SWT.TRANSPARENT);
		this.openSourceLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		fontData = this.openSourceLabel.getFont().getFontData()[0];
		Font openSourceFont = new Font(this.getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));
		this.openSourceLabel.setFont(openSourceFont);
		ThemeUtils.setCssClass(this.openSourceLabel, "products__tab__background");

		this.secondaryToolComposite = new Composite(this.productDetailsComposite, SWT.NONE);
		GridLayout secondaryTool_gl = new GridLayout(1, false);
		secondaryTool_gl.marginHeight = 0;
		secondaryTool_gl.marginWidth = 0;
		secondaryTool_gl.verticalSpacing = 0;
		this.secondaryToolComposite.setLayout(secondaryTool_gl);
		this.secondaryToolComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		ThemeUtils.setCssClass(this.secondaryToolComposite, "products__tab__background");

		this.scaScanToolView = new EclipseToolsDetailsView(this.secondaryToolComposite, this.tileWidth - this.defaultMarginWidth);
		this.scaScanToolView.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		ThemeUtils.setCssClass(this.scaScanToolView, "products__tab__background");

		// The bordered frame takes the remaining height and sits at the bottom with a 10-pixel
		// gap, framing the add-license text; its visibility is toggled with setVisible rather than
		// through GridDataUtils.
		this.addLicenseBorderComposite = new Composite(this.productDetailsComposite, SWT.BORDER);
		GridLayout addLicenseBorderComposite_gl = new GridLayout(1, false);
		addLicenseBorderComposite_gl.marginHeight = 0;
		addLicenseBorderComposite_gl.marginWidth = 0;
		this.addLicenseBorderComposite.setLayout(addLicenseBorderComposite_gl);
		GridData addLicenseBorderComposite_gd = new GridData(SWT.FILL, SWT.BOTTOM, true, true);
		addLicenseBorderComposite_gd.verticalIndent = 10;
		this.addLicenseBorderComposite.setLayoutData(addLicenseBorderComposite_gd);

		this.addLicenseStyledText = new StyledText(this.addLicenseBorderComposite, SWT.TRANSPARENT | SWT.WRAP | SWT.READ_ONLY);
		// Centered text with 5-pixel top and bottom margins inside the frame (setMargins takes
		// left, top, right, bottom).
		this.addLicenseStyledText.setAlignment(SWT.CENTER);
		this.addLicenseStyledText.setMargins(0, 5, 0, 5);
		GridData addLicense_gd = new GridData(SWT.FILL, SWT.BOTTOM, true, true);
		this.addLicenseStyledText.setLayoutData(addLicense_gd);
		this.addLicenseStyledText.setCaret(null);

		// A CLabel styled to look like a button: white text on defaultBlue, a hand cursor and a
		// larger font; its colors change through the mouse listeners below.
		this.registrationButton = new CLabel(this.productDetailsComposite, SWT.TRANSPARENT);
		GridData registrationButton_gd = new GridData(SWT.CENTER, SWT.BOTTOM, false, true);
		registrationButton_gd.verticalIndent = 10;
		this.registrationButton.setLayoutData(registrationButton_gd);

		// The font is six points taller than the button's current font; createFont allocates a new
		// Font that the dispose listener frees.
		FontDescriptor registrationButtonFontDescriptor = FontDescriptor.createFrom(this.registrationButton.getFont()).increaseHeight(6);
		Font registrationButtonFont = registrationButtonFontDescriptor.createFont(this.registrationButton.getDisplay());

		// 20 pixels left and right and 10 above and below give the label its button-like padding.
		this.registrationButton.setMargins(20, 10, 20, 10);
		this.registrationButton.setForeground(this.registrationButton.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		this.registrationButton.setBackground(this.defaultBlue);
		this.registrationButton.setFont(registrationButtonFont);
		this.registrationButton.setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_HAND));

		this.contactUsStyledText = new StyledText(this.productDetailsComposite, SWT.TRANSPARENT | SWT.WRAP | SWT.READ_ONLY);
		GridData contactUs_gd = new GridData(SWT.CENTER, SWT.BOTTOM, true, false);
		contactUs_gd.verticalIndent = 7;
		this.contactUsStyledText.setLayoutData(contactUs_gd);
		this.contactUsStyledText.setCaret(null);

		this.productDescriptionLabel.setText(Messages.getMessage("ProductTileEnum_SolnoTixDescriptionCSSE"));

		// The link lambda reads onIntroductionLinkClicked when clicked, so a callback set later
		// through the setter is still used.
		StyledTextUtil.StyledTextContentBuilder.newBuilder()
				.addLink(Messages.getMessage("ProductTileIntroductionLink"), "introductionLink", unused -> this.onIntroductionLinkClicked.run())
				.apply(this.introductionStyledText);

		this.licenseIconLabel.setImage(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL));

		// Builds the same refresh link as buildRefreshLicenseTextPane and puts the refresh
		// composite in its completed state with the refresh icon.
		StyledTextUtil.StyledTextContentBuilder refreshLinkBuilder = StyledTextUtil.StyledTextContentBuilder.newBuilder()
				.addLink(Messages.getMessage("ProductTileRefreshLicenseStatus"), "refreshLicenseLink", unused -> refreshLicenseLinkClicked());
		this.refreshLicenseComposite.setCompletedState(ImageUtils.getImage(ImageKey.REFRESH_ICON), refreshLinkBuilder);

		// This text is shown by showTileEnabled when the tile is unavailable or has no license
		// object.
		this.coverityBDCustomerLabel.setText(Messages.getMessage("ProductTileStandardEditionUnavailableDescription"));

		this.codeAnalysisLabel.setText(Messages.getMessage("ProductTileCodeAnalysis"));
		this.staticScanToolView.setToolName(Messages.getMessage("ProductTileRapidScanStatic"));

		this.openSourceLabel.setText(Messages.getMessage("ProductTileOpenSourceAnalysis"));
		this.scaScanToolView.setToolName(Messages.getMessage("ProductTileRapidScanSCA"));

		// The add-license link reads onAddLicenseLinkClicked at click time, unlike the
		// registration button, which runs the copy stored at the last state change.
		StyledTextUtil.StyledTextContentBuilder.newBuilder()
				.addUnstyledText(Messages.getMessage("ProductTileAddLicenseText") + " ")
				.addLink(Messages.getMessage("ProductTileAddLicenseLink"), "addLicenseLink", unused -> onAddLicenseLinkClicked.run())
				.apply(this.addLicenseStyledText);

		// Press darkens the button to clickBlue; release restores defaultBlue and then runs the
		// action stored by the current license state.
		this.registrationButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				EclipseStandardEditionProductTile.this.registrationButton.setBackground(EclipseStandardEditionProductTile.this.defaultBlue);
				EclipseStandardEditionProductTile.this.addLicenseOrLaunchTrialAction.run();
			}

			@Override
			public void mouseDown(MouseEvent e) {
				EclipseStandardEditionProductTile.this.registrationButton.setBackground(EclipseStandardEditionProductTile.this.clickBlue);
			}
		});
		// Enter and hover switch to hoverBlue and exit restores defaultBlue; after a click,
		// mouseUp sets defaultBlue even though the pointer is still over the button.
		this.registrationButton.addMouseTrackListener(new MouseTrackListener() {

			@Override
			public void mouseHover(MouseEvent e) {
				EclipseStandardEditionProductTile.this.registrationButton.setBackground(EclipseStandardEditionProductTile.this.hoverBlue);
			}

			@Override
			public void mouseExit(MouseEvent e) {
				EclipseStandardEditionProductTile.this.registrationButton.setBackground(EclipseStandardEditionProductTile.this.defaultBlue);
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				EclipseStandardEditionProductTile.this.registrationButton.setBackground(EclipseStandardEditionProductTile.this.hoverBlue);
			}
		});

		StyledTextUtil.StyledTextContentBuilder.newBuilder()
				.addLink(Messages.getMessage("ProductTileContactSales"), "contactUsLink", unused -> onContactSalesLinkClicked.run())
				.addUnstyledText(" " + Messages.getMessage("ProductTileMoreInfo"))
				.apply(this.contactUsStyledText);

		// The border is painted again on every paint event, so it stays drawn after resizes and
		// redraws.
		this.addPaintListener(e -> this.paintBorder(this, e));

		// defaultBlue is a shared system color and is not disposed here
		this.addDisposeListener((event) -> {
					// SWT does not free fonts created with new when the widgets using them are
					// disposed, so each of the five fonts built above is released here.
					boldFont.dispose();
					boldFontSmall.dispose();
					registrationButtonFont.dispose();
					codeAnalysisFont.dispose();
					openSourceFont.dispose();
					this.hoverBlue.dispose();
					this.clickBlue.dispose();
				}
		);

		// On a theme change the product icon is fetched again from ImageUtils and set on the
		// label.
		ThemeUtils.addListenerForControl(this, new ThemeUtils.IThemeChangeListener() {
					@Override
					public void onThemeChange() {
						EclipseStandardEditionProductTile.this.productImage.setImage(ImageUtils.getImage(ImageKey.CODE_SIGHT_PRODUCT_ICON));
					}
				}
		);
		// layout positions the children and pack then sizes the tile to its preferred size, so the
		// parent's RowLayout sees a measured tile.
		this.layout();
		this.pack();
	}

	/**
	 * Example for a 300 by 200 tile: both the fill and the 5-pixel-wide outline cover the
	 * rectangle at (1,1) with width 300 - 5 - 1 = 294 and height 194, which leaves room for the
	 * wide line on the right and bottom edges.
	 */
	private void paintBorder(Composite composite, PaintEvent e) {
		GC gc = e.gc;
		final int borderWidth = 5;
		Point rect = composite.getSize();
		gc.fillRectangle(1, 1, rect.x - borderWidth - 1, rect.y - borderWidth - 1);
		gc.setLineWidth(borderWidth);

		Device device = composite.getDisplay();
		Color purple = new Color(device, new RGB(90, 42, 130));
		gc.setForeground(purple);
		purple.dispose();

		gc.drawRectangle(1, 1, rect.x - borderWidth - 1, rect.y - borderWidth - 1);

	}

	/**
	 * Puts the refresh composite back into its completed state with a clickable refresh link,
	 * replacing the in-progress message left by updateRefreshPaneWithRefreshMessaging; the
	 * expired, verification and invalid handlers call it.
	 */
	private void buildRefreshLicenseTextPane() {
		StyledTextUtil.StyledTextContentBuilder refreshLinkBuilder = StyledTextUtil.StyledTextContentBuilder.newBuilder()
				.addLink(Messages.getMessage("ProductTileRefreshLicenseStatus"), "refreshLicenseLink", unused -> refreshLicenseLinkClicked());
		this.refreshLicenseComposite.setCompletedState(ImageUtils.getImage(ImageKey.REFRESH_ICON), refreshLinkBuilder);
	}

	/**
	 * Starting point for every state change: each optional control goes through
	 * GridDataUtils.setVisibility with false, then the parent is laid out again; header controls
	 * are not touched.
	 */
	private void hideAllElementsOnTile() {
		GridDataUtils.setVisibility(this.productDescriptionLabel, false, this.mainComposite);
		GridDataUtils.setVisibility(this.introductionStyledText, false, this.mainComposite);
		GridDataUtils.setVisibility(this.licenseIconLabel, false, this.mainComposite);
		GridDataUtils.setVisibility(this.licenseStatusStyledText, false, this.mainComposite);
		GridDataUtils.setVisibility(this.coverityBDCustomerLabel, false, this.mainComposite);
		GridDataUtils.setVisibility(this.codeAnalysisLabel, false, this.mainComposite);
		GridDataUtils.setVisibility(this.openSourceLabel, false, this.mainComposite);
		GridDataUtils.setVisibility(this.mainToolComposite, false, this.mainComposite);
		GridDataUtils.setVisibility(this.secondaryToolComposite, false, this.mainComposite);
		GridDataUtils.setVisibility(this.addLicenseStyledText, false, this.mainComposite);
		GridDataUtils.setVisibility(this.registrationButton, false, this.mainComposite);
		GridDataUtils.setVisibility(this.contactUsStyledText, false, this.mainComposite);
		this.addLicenseBorderComposite.setVisible(false);
		// The refresh composite is cleared rather than hidden, so it keeps its place in the grid.
		this.refreshLicenseComposite.setEmptyState();
		this.getParent().layout();
	}

	/**
	 * Reveals the two tool headings and their tool views together; shared by the valid, expired,
	 * verification, invalid and unavailable paths.
	 */
	private void showTools() {
		GridDataUtils.setVisibility(this.codeAnalysisLabel, true, this.mainComposite);
		GridDataUtils.setVisibility(this.openSourceLabel, true, this.mainComposite);
		GridDataUtils.setVisibility(this.mainToolComposite, true, this.mainComposite);
		GridDataUtils.setVisibility(this.secondaryToolComposite, true, this.mainComposite);
	}

	private void showLicense() {
		GridDataUtils.setVisibility(this.licenseIconLabel, true, this.mainComposite);
		GridDataUtils.setVisibility(this.licenseStatusStyledText, true, this.mainComposite);
	}

	/**
	 * Reveals the registration button and the contact-sales line below it; callers must set the
	 * button text and action first.
	 */
	private void showAddLicenseButton() {
		GridDataUtils.setVisibility(this.registrationButton, true, this.mainComposite);
		// The button's text was set after the tile was laid out: its size is measured again.
		this.registrationButton.requestLayout();
		GridDataUtils.setVisibility(this.contactUsStyledText, true, this.mainComposite);
	}

	/**
	 * Used when the tile is unavailable or there is no license: a check icon, the enabled message
	 * and the explanatory label, with no registration button.
	 */
	private void showTileEnabled() {
		this.licenseIconLabel.setImage(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL));
		this.licenseStatusStyledText.setText(Messages.getMessage("ProductTileStandardEditionEnabled"));
		GridDataUtils.setVisibility(this.licenseIconLabel, true, this.mainComposite);
		GridDataUtils.setVisibility(this.licenseStatusStyledText, true, this.mainComposite);
		GridDataUtils.setVisibility(this.coverityBDCustomerLabel, true, this.mainComposite);
	}

	/**
	 * The no-license view: trial button, product description, introduction link and the
	 * add-license text inside its bordered frame.
	 */
	private void showTrialInfoWithButton() {
		GridDataUtils.setVisibility(this.registrationButton, true, this.mainComposite);
		this.registrationButton.requestLayout();
		GridDataUtils.setVisibility(this.productDescriptionLabel, true, this.mainComposite);
		GridDataUtils.setVisibility(this.introductionStyledText, true, this.mainComposite);
		GridDataUtils.setVisibility(this.addLicenseStyledText, true, this.mainComposite);
		// The frame is shown with setVisible, matching the plain setVisible used to hide it in
		// hideAllElementsOnTile.
		this.addLicenseBorderComposite.setVisible(true);
	}

	/******************************
	 * PRIVATE SECTION
	 ******************************/
	private void onNoLicenseState(String description) {
		this.productDescriptionLabel.setText(description);
		StyledTextUtil.StyledTextContentBuilder.newBuilder()
				.addLink(Messages.getMessage("ProductTileIntroductionLink"), "introductionLink", unused -> onIntroductionLinkClicked.run())
				.apply(this.introductionStyledText);
		// Copies the current launchTrialAction object, so a later setLaunchTrialAction call only
		// reaches the button on the next no-license update.
		this.addLicenseOrLaunchTrialAction = this.launchTrialAction;
		this.registrationButton.setText(Messages.getMessage("ProductTileStartFreeTrial"));
		showTrialInfoWithButton();
	}

	/**
	 * expiry may be null, in which case the text falls back to zero minutes instead of calling
	 * TimeUtils.
	 */
	private void onValidLicenseState(LocalDateTime expiry, boolean isTrial) {
		String timeUntilExpiry = "0 " + Messages.getMessage("TimeUtilsMinute");
		// licenseType is a single space for a regular license, or the trial word wrapped in spaces
		// for a trial; it is passed as the first MessageFormat argument.
		String licenseType = " ";
		if (expiry != null)
			timeUntilExpiry = TimeUtils.getTimeDifference(LocalDateTime.now(), expiry);
		if (isTrial) {
			licenseType += Messages.getMessage("ProductTileActiveLicenseTrialType") + " ";
		}
		this.licenseIconLabel.setImage(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL));
		StyledTextUtil.StyledTextContentBuilder.newBuilder()
				.addUnstyledText(MessageFormat.format(Messages.getMessage("ProductTileActiveLicense"), licenseType))
				.addUnstyledText(timeUntilExpiry)
				.apply(this.licenseStatusStyledText);
		// The button text and the stored action are set before showAddLicenseButton, which
		// re-measures the button for the new text.
		this.registrationButton.setText(Messages.getMessage("AddLicenseDescription"));
		this.addLicenseOrLaunchTrialAction = onAddLicenseLinkClicked;

		this.showTools();
		this.showLicense();
		this.showAddLicenseButton();
	}

	/**
	 * expiry has already been converted to the system zone by onLicenseChanged; the status reads
	 * as a bold expiry line followed by a details link.
	 */
	private void onExpiredLicenseState(ZonedDateTime expiry) {
		this.licenseIconLabel.setImage(UIUtils.WARN_ALERT_ICON);
		StyledTextUtil.StyledTextContentBuilder.newBuilder()
				.addBoldText(MessageFormat.format(Messages.getMessage("ProductTileExpiredLicense"), expiry.format(DateTimeFormatter.ofPattern("MMM d, uuuu"))))
				.addUnstyledText(MessageFormat.format(Messages.getMessage("ProductTileDetailsLinkPreamble"), " "))
				.addLink(Messages.getMessage("ProductTileDetailsLink"), "productTileDetailsLink", unused -> onOpenDetailsClicked.run())
				.apply(this.licenseStatusStyledText);
		// The refresh link is restored so the user can recheck the license after renewing it.
		this.buildRefreshLicenseTextPane();
		this.registrationButton.setText(Messages.getMessage("AddLicenseDescription"));
		this.addLicenseOrLaunchTrialAction = onAddLicenseLinkClicked;
		this.showLicense();
		this.showAddLicenseButton();
		this.showTools();
	}

	/**
	 * The status text starts with a link that runs onOpenEmailVerificationPopOverClicked, followed
	 * by bold text explaining that verification is needed.
	 */
	private void onVerificationRequiredState() {
		this.licenseIconLabel.setImage(UIUtils.WARN_ALERT_ICON);
		StyledTextUtil.StyledTextContentBuilder.newBuilder()
				.addLink(Messages.getMessage("ProductTileEmailVerificationRequiredLink"), "openEmailVerificationLink", unused -> onOpenEmailVerificationPopOverClicked.run())
				.addBoldText(" " + Messages.getMessage("ProductTileEmailVerificationRequiredLicense"))
				.apply(this.licenseStatusStyledText);
		this.buildRefreshLicenseTextPane();
		this.registrationButton.setText(Messages.getMessage("AddLicenseDescription"));
		this.addLicenseOrLaunchTrialAction = onAddLicenseLinkClicked;
		this.showLicense();
		this.showAddLicenseButton();
		this.showTools();
	}

	/**
	 * Reached through the default branch for any license state not listed in onLicenseChanged; it
	 * shows an error message with a details link and the refresh link.
	 */
	private void onInvalidState() {
		this.licenseIconLabel.setImage(UIUtils.WARN_ALERT_ICON);
		StyledTextUtil.StyledTextContentBuilder.newBuilder()
				.addBoldText(Messages.getMessage("ProductTileErrorLicense"))
				.addUnstyledText(MessageFormat.format(Messages.getMessage("ProductTileDetailsLinkPreamble"), " "))
				.addLink(Messages.getMessage("ProductTileDetailsLink"), "productTileDetailsLink", unused -> onOpenDetailsClicked.run())
				.apply(this.licenseStatusStyledText);
		this.buildRefreshLicenseTextPane();
		this.registrationButton.setText(Messages.getMessage("AddLicenseDescription"));
		this.addLicenseOrLaunchTrialAction = onAddLicenseLinkClicked;
		this.showLicense();
		this.showAddLicenseButton();
		this.showTools();
	}

	@Override
	public void onTileNotAvailable() {
		this.showTileEnabled();
		this.showTools();
	}

	/**
	 * The loading view: everything is hidden, the status text is emptied and the refresh composite
	 * shows the loading message in its in-progress state.
	 */
	private void updateRefreshPaneWithRefreshMessaging() {
		this.hideAllElementsOnTile();
		this.licenseStatusStyledText.setText("");
		StyledTextUtil.StyledTextContentBuilder.newBuilder().addLink(Messages.getMessage("ProductTileRefreshLicenseStatus"), "refreshLicenseLink",
				unused -> refreshLicenseLinkClicked()
		);
		this.refreshLicenseComposite.setInProgressState(Messages.getMessage("ProductTileRefreshLicenseStatusLoading"));
	}

	/**
	 * The pane update is handed to the main-thread chain before the callback runs, and the
	 * callback itself runs directly on the thread that handled the click.
	 */
	private void refreshLicenseLinkClicked() {
		Fluent.beginOnMainThread().then(this::updateRefreshPaneWithRefreshMessaging);
		onRefreshLicenseLinkClicked.run();
	}

	/******************************
	 * PUBLIC SECTION
	 ******************************/
	@Override
	public void setModel(ProductTileModel model) {
		return;
	}

	@Override
	public ToolDetailsView getMainToolDetails() {
		return this.staticScanToolView;
	}

	@Override
	public ToolDetailsView getSecondaryToolDetails() {
		return this.scaScanToolView;
	}

	@Override
	public void hideSecondaryToolDetails() {

	}

	@Override
	public void setProductInfoToolTip(String message) {

	}

	@Override
	public void setOnRefreshLicenseLinkClicked(Runnable callback) {
		this.onRefreshLicenseLinkClicked = callback;
	}

	@Override
	public void setOnContactSalesLinkClicked(Runnable callback) {
		this.onContactSalesLinkClicked = callback;
	}

	@Override
	public void setOnIntroductionLinkClicked(Runnable callback) {
		this.onIntroductionLinkClicked = callback;
	}

	@Override
	public void setOnAddLicenseLinkClicked(Runnable callback) {
		this.onAddLicenseLinkClicked = callback;
	}

	@Override
	public void setCodeAnalysisLabelText(String text) {
		this.codeAnalysisLabel.setText(text);
	}

	@Override
	public void setOpenSourceAnalysisLabelText(String text) {
		this.openSourceLabel.setText(text);
	}

	@Override
	public void setLaunchTrialAction(Runnable callback) {
		this.launchTrialAction = callback;
	}

	@Override
	public void setOnOpenEmailVerificationPopOverClicked(Runnable callback) {
		this.onOpenEmailVerificationPopOverClicked = callback;
	}

	@Override
	public void setOnOpenDetailsClickedNotification(Runnable callback) {

	}

	@Override
	public void setOnOpenDetailsClickedPopover(Runnable callback) {
		this.onOpenDetailsClicked = callback;
	}

	@Override
	public void updateTileWhileLoading() {
		Fluent.beginOnMainThread().thenAsync(unused -> {
			this.updateRefreshPaneWithRefreshMessaging();
			return null;
		});
	}

	@Override
	public void updateTile(ProductTileModel productTileModel) {
		Fluent.beginOnMainThread().thenAsync(unused -> {
			this.onLicenseChanged(productTileModel.getLicense(), productTileModel.getProductTileEnum().getDescription(), productTileModel.isAvailable());
			return null;
		});
	}

	/**
	 * Always hides first and then applies exactly one state view; unavailable tiles and null
	 * licenses go to onTileNotAvailable before the license state is looked at.
	 */
	public void onLicenseChanged(StandardEditionLicense license, String description, boolean tileAvailable) {
		this.hideAllElementsOnTile();
		if (tileAvailable && license != null) {
			switch (license.getLicenseState()) {
				case Valid:
					onValidLicenseState(license.getExpiry(), license.isTrial());
					break;
				case Expired:
					// The stored expiry is passed with ZoneOffset.UTC as source and the system
					// default zone as target, so the day shown depends on the machine's time zone.
					onExpiredLicenseState(TimeUtils.localDateTimeToZonedDateTime(license.getExpiry(), ZoneOffset.UTC, ZoneId.systemDefault()));
					break;
				case EmailVerificationRequired:
					onVerificationRequiredState();
					break;
				case NoLicense:
					onNoLicenseState(description);
					break;
				default:
					onInvalidState();
			}
		} else {
			onTileNotAvailable();
		}

	}

	@Override
	public TestAccessor getTestAccessor() {
		return new TestAccessor();
	}

	/**
	 * Gives tests direct access to the tile's widgets, icons, visibility flags and stored
	 * callbacks.
	 */
	public class TestAccessor {

		public Image getProductImage() {
			return EclipseStandardEditionProductTile.this.productImage.getImage();
		}

		public String getProductTileName() {
			return EclipseStandardEditionProductTile.this.productTitle.getText();
		}

		public String getProdcutTileSubName() {
			return EclipseStandardEditionProductTile.this.productSubtitle.getText();
		}

		public Label getProductDescriptionLabel() {
			return EclipseStandardEditionProductTile.this.productDescriptionLabel;
		}

		public StyledText getIntroductionLink() {
			return EclipseStandardEditionProductTile.this.introductionStyledText;
		}

		public Image getLicenseIcon() {
			return EclipseStandardEditionProductTile.this.licenseIconLabel.getImage();
		}

		public Label getLicenseIconLabel() {
			return EclipseStandardEditionProductTile.this.licenseIconLabel;
		}

		public StyledText getLicenseStatus() {
			return EclipseStandardEditionProductTile.this.licenseStatusStyledText;
		}

		public StatusComposite getRefreshLicenseComposite() {
			return EclipseStandardEditionProductTile.this.refreshLicenseComposite;
		}

		/**
		 * isVisible is true only when the control and all its ancestors are visible, so it is
		 * false while the tile itself is hidden.
		 */
		public Boolean isLicenseIconVisible() {
			return EclipseStandardEditionProductTile.this.licenseIconLabel.isVisible();
		}

		public Boolean isLicenseStatusVisible() {
			return EclipseStandardEditionProductTile.this.licenseStatusStyledText.isVisible();
		}

		public Label getCoverityBDCustomerLabel() {
			return EclipseStandardEditionProductTile.this.coverityBDCustomerLabel;
		}

		public Boolean isCoverityBDCustomerVisible() {
			return EclipseStandardEditionProductTile.this.coverityBDCustomerLabel.isVisible();
		}

		public Label getCodeAnalysisLabel() {
			return EclipseStandardEditionProductTile.this.codeAnalysisLabel;
		}

		public Label getOpenSourceLabel() {
			return EclipseStandardEditionProductTile.this.openSourceLabel;
		}

		public EclipseToolsDetailsView getStaticScanTool() {
			return EclipseStandardEditionProductTile.this.staticScanToolView;
		}

		public EclipseToolsDetailsView getSCAScanTool() {
			return EclipseStandardEditionProductTile.this.scaScanToolView;
		}

		public Boolean isCodeAnalysisVisible() {
			return EclipseStandardEditionProductTile.this.codeAnalysisLabel.isVisible();
		}

		public Boolean isOpenSourceVisible() {
			return EclipseStandardEditionProductTile.this.openSourceLabel.isVisible();
		}

		public StyledText getAddLicense() {
			return EclipseStandardEditionProductTile.this.addLicenseStyledText;
		}

		public Boolean isAddLicenseVisible() {
			return EclipseStandardEditionProductTile.this.addLicenseStyledText.isVisible();
		}

		public CLabel getRegistrationButton() {
			return EclipseStandardEditionProductTile.this.registrationButton;
		}

		public Boolean isRegistrationButtonVisible() {
			return EclipseStandardEditionProductTile.this.registrationButton.isVisible();
		}

		public StyledText getContactUsLink() {
			return EclipseStandardEditionProductTile.this.contactUsStyledText;
		}

		public boolean isProductInstalled() {
			return false;
		}

		public Color getMainCompositeBackgroundColor() {
			return EclipseStandardEditionProductTile.this.mainComposite.getBackground();
		}

		/**
		 * getVisible returns only the frame's own flag, ignoring whether the ancestors are shown.
		 */
		public Boolean isAddLicenseBorderVisible() {
			return EclipseStandardEditionProductTile.this.addLicenseBorderComposite.getVisible();
		}

		/**
		 * Returns null until a state handler has stored an action.
		 */
		public Runnable getAddLicenseOrLaunchTrialAction() {
			return EclipseStandardEditionProductTile.this.addLicenseOrLaunchTrialAction;
		}

		public Runnable getAddLicenseLinkClicked() {
			return EclipseStandardEditionProductTile.this.onAddLicenseLinkClicked;
		}

		public Runnable getLaunchTrialAction() {
			return EclipseStandardEditionProductTile.this.launchTrialAction;
		}
	}
}
