/*
 * An abstract SWT popover that lays out a fixed header row above a scrolling body, which
 * subclasses fill with product tiles. The constructor builds everything in one pass and calls the
 * abstract hooks along the way: getHeaderText and doAddCloseButton for the header, then
 * getIntroText and createBodySection inside the scroll area. Subclasses build their tile grids in
 * createBodySection through createToolTilesSection and createPluginTileSection. Tiles are added to
 * those grids later through doLayoutPluginTile and doLayoutToolTiles, and each of those calls
 * re-lays out the whole scroll area.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.view.PopoverContentView;
import com.solnotix.core.models.view.ProductTileView;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class AbstractProductTilesContainerPopoverView extends Composite implements PopoverContentView {
	/**
	 * Extra space in pixels added above the header icon, which pushes it down next to the title
	 * label.
	 */
	protected static final int SOLNOTIX_LOGO_VERTICAL_INDENT = 5;

	private ScrolledComposite scrolledComposite;
	private Composite pluginTileComposite;
	protected Composite toolTilesComposite;
	protected Label headerLabel;
	/**
	 * Package-private and set only by createTilesSectionHeaderText, so it stays null until a
	 * subclass calls that method.
	 */
	StyledText tilesSectionHeaderText;
	protected Label headerIcon;
	protected StyledText introText;

	/**
	 * Runs from the superclass constructor, before the subclass's own field initializers.
	 * Implementations must not depend on subclass instance fields being set.
	 */
	abstract void createBodySection(Composite container);

	abstract String getIntroText();

	abstract String getHeaderText();

	/**
	 * Receives the two-column top row. Because it is called right after headerComposite is
	 * created, the control it adds goes into the right-hand column.
	 */
	abstract void doAddCloseButton(Composite container);

	/**
	 * The order is header, scroll area, intro, spacer, body, spacer, and then the scroll paint
	 * listener. The listener is attached last so that it sees all of the body content.
	 */
	AbstractProductTilesContainerPopoverView(Composite parent, int style) {
		super(parent, style);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setLayout(new GridLayout(1, false));

		createHeaderSection(this, getHeaderText());
		Composite baseComposite = createScrolledAndBaseComposite(this);
		createIntroSection(baseComposite);
		// An empty label used as a blank spacer row in the single-column grid.
		new Label(baseComposite, SWT.NONE);
		createBodySection(baseComposite);
		new Label(baseComposite, SWT.NONE);
		UIUtils.addScrollPaintListener(scrolledComposite, baseComposite, 620);

		// Lays out the parent and then packs it so that it is sized to the finished content.
		parent.layout();
		parent.pack();
	}

	private void createHeaderSection(Composite container, String headerText) {
		Composite topComposite = new Composite(container, SWT.NONE);
		// Two columns: the icon and title group on the left, and the close control from
		// doAddCloseButton on the right.
		topComposite.setLayout(new GridLayout(2, false));
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		topComposite.setBackground(getBackground());

		Composite headerComposite = new Composite(topComposite, SWT.NONE);
		headerComposite.setLayout(new GridLayout(2, false));
		headerComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		headerComposite.setBackground(getBackground());

		doAddCloseButton(topComposite);

		headerIcon = new Label(headerComposite, SWT.NONE);
		GridData headerIconGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
		headerIconGridData.verticalIndent = SOLNOTIX_LOGO_VERTICAL_INDENT;
		headerIcon.setLayoutData(headerIconGridData);
		headerIcon.setBackground(getBackground());
		headerIcon.setImage(UIUtils.getFullLogoIcon());

		headerLabel = new Label(headerComposite, SWT.NONE);
		headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		headerLabel.setBackground(getBackground());
		headerLabel.setFont(UIUtils.getFontTitle2(headerLabel));

		headerLabel.setText(headerText);
	}

	protected Composite createScrolledAndBaseComposite(Composite container) {
		// The content is nested three levels deep: the scrolled composite, then rootComposite as
		// its scroll content, then baseComposite. Only baseComposite is returned to callers for
		// adding widgets.
		this.scrolledComposite = new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL);
		this.scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.scrolledComposite.setLayout(new GridLayout(1, false));
		this.scrolledComposite.setExpandHorizontal(true);
		this.scrolledComposite.setExpandVertical(true);

		Composite rootComposite = new Composite(scrolledComposite, SWT.NONE);
		GridData rootData = new GridData(SWT.FILL, SWT.FILL, true, true);
		rootComposite.setLayoutData(rootData);
		rootComposite.setLayout(new RestrictedWidthLayout());
		rootComposite.setBackground(getBackground());

		Composite baseComposite = new Composite(rootComposite, SWT.NONE);
		GridLayout gl_baseComposite = new GridLayout(1, false);
		gl_baseComposite.marginLeft = 2;
		baseComposite.setLayout(gl_baseComposite);

		scrolledComposite.setBackground(getBackground());
		baseComposite.setBackground(getBackground());

		// The scroll content must be rootComposite, the direct child of the scrolled composite,
		// not the returned baseComposite.
		this.scrolledComposite.setContent(rootComposite);

		return baseComposite;
	}

	protected void createIntroSection(Composite container) {
		this.introText = new StyledText(container, SWT.WRAP);
		this.introText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		this.introText.setText(getIntroText());
		// Turning off editing and removing the caret makes the intro read-only display text.
		this.introText.setEditable(false);
		this.introText.setCaret(null);
	}

	/**
	 * Renders the header in bold, followed by a space and the plain description. For example,
	 * "Tools" and "Pick one" become "Tools Pick one" with only "Tools" in bold.
	 */
	protected void createTilesSectionHeaderText(Composite container, String headerText, String descriptionText) {
		this.tilesSectionHeaderText = new StyledText(container, SWT.READ_ONLY | SWT.WRAP);
		this.tilesSectionHeaderText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		this.tilesSectionHeaderText.setCaret(null);

		StyledTextUtil.StyledTextContentBuilder.newBuilder().addBoldText(headerText)
				.addUnstyledText(new StringBuilder(" ").append(descriptionText).toString())
				.apply(this.tilesSectionHeaderText);
	}

	protected void createToolTilesSection(Composite container) {
		this.toolTilesComposite = createTilesSectionHelper(container, 2);
	}

	protected void createPluginTileSection(Composite container) {
		this.pluginTileComposite = createTilesSectionHelper(container, 2);
	}

	private Composite createTilesSectionHelper(Composite container, final int columnCount) {
		Composite composite = new Composite(container, SWT.NONE);
		// Passing true makes the two columns equal in width. There is 20 pixels between columns
		// and a 10-pixel margin at the bottom.
		GridLayout gl_composite = new GridLayout(columnCount, true);
		gl_composite.marginBottom = 10;
		gl_composite.horizontalSpacing = 20;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		composite.setBackground(getBackground());
		return composite;
	}

	public void doLayoutPluginTile(final ProductTileView tile) {
		doLayoutTile(tile);

		layoutScrolledComposite();
	}

	public void doLayoutToolTiles(final ArrayList<ProductTileView> tiles) {
		// An empty list only triggers a relayout, and a null list throws NullPointerException when
		// the loop starts.
		for (ProductTileView tile : tiles) {
			doLayoutTile(tile);
		}

		layoutScrolledComposite();
	}

	private void doLayoutTile(final ProductTileView tile) {
		// Tiles that are not EclipseProductTile composites are skipped without any layout data.
		// Tiles that are get fill data so they stretch across their grid cell.
		if (tile instanceof EclipseProductTile) {
			EclipseProductTile tileComposite = (EclipseProductTile) tile;

			tileComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
	}

	public Composite getPluginTileComposite() {
		return pluginTileComposite;
	}

	public Composite getToolTilesComposite() {
		return toolTilesComposite;
	}

	protected Label getHeaderLabel() {
		return this.headerLabel;
	}

	protected StyledText getTilesSectionHeaderText() {
		return this.tilesSectionHeaderText;
	}

	/**
	 * Re-lays out the scrolled composite and all of its descendants so that the
	 * scroll area reflects the current size of its wrapped contents.
	 */
	private void layoutScrolledComposite() {
		this.scrolledComposite.layout(true, true);
	}

}
