/*
 * Builds and drives the products tab of an Eclipse overview panel: a scrollable page with a
 * branded header whose links run replaceable actions, an info alert, a loading spinner, a row of
 * product tiles and a proxy-configuration link, all stacked beneath a popover area.
 * doCreateContent builds the widget tree once, and computeProductTileWidth must run after it
 * because it measures the proxy box to size the tiles and the three-tile width cap. The spinner
 * shows first; displayProductsPanel later swaps it for the tile row and sets the alert's
 * visibility, while layoutProductTiles gives every tile the same width and height. Each public
 * update hands its widget work to Threading.runOnMainThread and only logs an ExecutionException.
 */
package com.solnotix.eclipse.ui.overview;

import com.solnotix.core.models.view.ProductTileModel;
import com.solnotix.core.models.view.ProductTileView;
import com.solnotix.core.models.view.ProductsTabModel;
import com.solnotix.core.models.view.ProductsTabView;
import com.solnotix.core.services.OpenPreferencePageService;
import com.solnotix.core.services.UrlService;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyBiConsumer;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.ui.EclipsePopoverDisplayingView;
import com.solnotix.eclipse.ui.components.AnimatedSpinner;
import com.solnotix.eclipse.ui.util.GridDataUtils;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

public class EclipseProductsTabView extends EclipsePopoverDisplayingView<ProductsTabModel> implements ProductsTabView {

    private static final CSLogger logger = Logger.getLogger(EclipseProductsTabView.class);
    private ScrolledComposite scrolledComposite;
    private Composite scrolledBaseComposite;
    private Composite headerComposite;
    private Composite headerTextComposite;
    private Composite alertComposite;
    private Composite configureProxyComposite;
    private Composite loadingComposite;
    
    private Label headerLabel;
    private StyledText subHeaderText;
    private AnimatedSpinner loadingIcon;
    private Label loadingText;
    private Label headerIcon;
    private Label alertIcon;
    private Label alertText;
    private Composite productsPageComposite;
    private Composite productTileComposite;
    /**
     * Static, so every instance shares this value; computeProductTileWidth overwrites the starting
     * 324 with a measured width.
     */
    private static int productTileWidth = 324;
    private static int productTileSpacing = 3;
    private int productBorderPadding = 2;
    /**
     * Widest the scroll content may grow: three tiles with their border padding, the two gaps
     * between them, plus 8. With the starting values, (324 + 2) * 3 + 3 * 2 + 8 = 992.
     */
    private int scrolledCompositeWidth = (productTileWidth + productBorderPadding) * 3 + productTileSpacing*2 + 8;
    /**
     * Link handlers start as no-op runnables, so a click before binding does nothing. The link
     * lambdas read these fields at click time, so a later setter call takes effect without
     * rebuilding the text.
     */
    private Runnable onContactSupportLinkClicked = new EmptyRunnable();
    private Runnable onDocumentationLinkClicked = new EmptyRunnable();
    private Runnable onConfigureProxyLinkClicked = new EmptyRunnable();

    /**
     * Holds a no-op consumer until another action is assigned.
     */
    protected BiConsumer<ProductTileModel, List<ProductTileModel>> doCreateProductTilesAction = new EmptyBiConsumer<>();    
    
    EclipseProductsTabView(Composite parent) {
    	super(parent, SWT.NONE);
    	ThemeUtils.setCssClass(this, "products__tab__background");
    }

    @Override
    public void doCreateContent(Composite parent) {
        // Replaces the no-op link actions with handlers that reach the IDE services.
        bindListeners();

        setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
        setLayout(new GridLayout(1, false));
        Composite baseComposite = new Composite(this, SWT.NONE);
        baseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        baseComposite.setLayout(UIUtils.createMarginlessLayout(1, false));
        // The popover stack must exist first, because the products page and the popover are both
        // created with getTablePopoverStack() as their parent.
        createTablePopoverStack(baseComposite);
        createProductPageComposite(getTablePopoverStack());
        createPopoverComposite(getTablePopoverStack());
        // Must follow createProductPageComposite, because it measures configureProxyComposite,
        // which is null until that call.
        computeProductTileWidth();
        setTopControl(productsPageComposite);
        
        // Reads productTileWidth after it has been recomputed, so the offset is based on the
        // measured tile width.
        UIUtils.addScrollPaintListener(scrolledComposite, scrolledBaseComposite, productTileWidth + 25);

        // Starts in the loading state, with the spinner visible and the tile row hidden, until
        // displayProductsPanel is called.
        displaySpinner();

        parent.layout();
        parent.pack();
    }
    
    private void computeProductTileWidth() {
        // The tile width is 1.8 times the proxy box's preferred width, truncated. A 201-pixel box
        // gives 361.8, so 361, and the cap is rebuilt from it: (361 + 2) * 3 + 6 + 8 = 1103.
        productTileWidth = Double.valueOf(configureProxyComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).x * 1.8).intValue(); 
        scrolledCompositeWidth = (productTileWidth + productBorderPadding) * 3 + productTileSpacing*2 + 8;
    }
    
    private void createProductPageComposite(Composite parent) {
        productsPageComposite = new Composite(parent, SWT.NONE);
        productsPageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        productsPageComposite.setLayout(UIUtils.createMarginlessLayout(1, false));
        
        // Also sets scrolledComposite as a side effect. Everything below is added to the returned
        // one-column content composite, stacked top to bottom in creation order.
        scrolledBaseComposite = createScrolledAndBaseComposite(productsPageComposite);
        ThemeUtils.setCssClass(scrolledBaseComposite, "products__tab__background");
        
        /* header Composite */
        headerComposite = new Composite(scrolledBaseComposite, SWT.NONE);
        // Two columns: the brand icon on the left and a text column on the right.
        headerComposite.setLayout(UIUtils.createMarginlessLayout(2, false));
        headerComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        ThemeUtils.setCssClass(headerComposite, "products__tab__background");
        
        headerIcon = new Label(headerComposite, SWT.NONE);
        GridData headerIconGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        headerIcon.setLayoutData(headerIconGridData);
        headerIcon.setImage(ImageUtils.getImage(ImageKey.BLACKDUCK_BRAND_ICON_LARGE));
        ThemeUtils.setCssClass(headerIcon, "products__tab__background");
        
        headerTextComposite = new Composite(headerComposite, SWT.NONE);
        headerTextComposite.setLayout(new GridLayout(1, false));
        headerTextComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        ThemeUtils.setCssClass(headerTextComposite, "products__tab__background");
        
        headerLabel = new Label(headerTextComposite, SWT.NONE);
        headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false));
        headerLabel.setFont(UIUtils.getFontTitle2(headerLabel));
        headerLabel.setText(Messages.getMessage("ProductsTabComponentTitle"));
        ThemeUtils.setCssClass(headerLabel, "products__tab__background"); 
        
        subHeaderText = new StyledText(headerTextComposite, SWT.TRANSPARENT | SWT.WRAP | SWT.READ_ONLY);
        GridData subHeaderGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        subHeaderGridData.horizontalIndent = 2;
        subHeaderText.setLayoutData(subHeaderGridData);
        // Removes the caret from the read-only text, so no cursor appears in it.
        subHeaderText.setCaret(null);
        // Builds a sentence with two links. Each link lambda calls through the field instead of
        // capturing a handler, so whichever runnable is set at click time is the one that runs.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addUnstyledText(Messages.getMessage("ProductsTabComponentDetails") + " ")
                .addLink(Messages.getMessage("ProductsTabComponentContactSupport"), "contactSupport", a -> this.onContactSupportLinkClicked.run())
                .addUnstyledText(" " + Messages.getMessage("ProductsTabComponentOr") + " ")
                .addLink(Messages.getMessage("ProductsTabComponentViewDocumentation"), "viewDocumentation", a -> this.onDocumentationLinkClicked.run())
                .addUnstyledText(".")
                .apply(subHeaderText);
        
        /* Alert Composite */
        alertComposite = new Composite(scrolledBaseComposite, SWT.BORDER);
        // Two columns hold the info icon and the wrapping message. Whether the box is shown is
        // decided later by updateVisibilityOfProductAlertPanel.
        GridLayout alertComposite_gl = new GridLayout(2, false);
        alertComposite.setLayout(alertComposite_gl);
        alertComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ThemeUtils.setCssClass(alertComposite, "products__tab__background");

        alertIcon = new Label(alertComposite, SWT.NONE);
        alertIcon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        alertIcon.setImage(UIUtils.getMessageInfoIcon());
        ThemeUtils.setCssClass(alertIcon, "products__tab__background");
        
        alertText = new Label(alertComposite, SWT.WRAP);
        alertText.setText(Messages.getMessage("ProductsTabComponentAlertDetails"));
        alertText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        alertText.setAlignment(SWT.LEFT);
        ThemeUtils.setCssClass(alertText, "products__tab__background");
        
        /* Loading Composite */
        loadingComposite = new Composite(scrolledBaseComposite, SWT.NONE);
        // The 20-pixel margin puts space above and below the spinner and its caption.
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 20;
        gridLayout.marginWidth = 0;
        loadingComposite.setLayout(gridLayout);
        loadingComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        ThemeUtils.setCssClass(loadingComposite, "products__tab__background");
        
        // The spinner animates from the moment it is created, even before displaySpinner runs.
        loadingIcon = startLoadingSpinner(loadingComposite);
        ThemeUtils.setCssClass(loadingIcon, "products__tab__background");
        
        loadingText = new Label(loadingComposite, SWT.NONE);
        loadingText.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        loadingText.setText(Messages.getMessage("ProductsTabComponentLoadingProductInformation"));
        ThemeUtils.setCssClass(loadingText, "products__tab__background");

        /* Product Tile Composite */
        productTileComposite = new Composite(scrolledBaseComposite, SWT.NONE);
        // Tiles flow left to right and wrap when the row is too narrow. The spacing is
        // productTileSpacing, so it matches the gaps counted in scrolledCompositeWidth.
        RowLayout productTileComposite_gl = new RowLayout(SWT.HORIZONTAL);
        productTileComposite_gl.marginWidth = 0;
        productTileComposite_gl.marginLeft = 0;
        productTileComposite_gl.spacing = productTileSpacing;
        productTileComposite.setLayout(productTileComposite_gl);
        productTileComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ThemeUtils.setCssClass(productTileComposite, "products__tab__background");

        /* Configure Proxy Composite */
        configureProxyComposite = new Composite(scrolledBaseComposite, SWT.BORDER);
        // computeProductTileWidth scales this box's preferred width to get the tile width.
        GridLayout configureProxyComposite_gl = new GridLayout(2, false);
        configureProxyComposite.setLayout(configureProxyComposite_gl);
        configureProxyComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ThemeUtils.setCssClass(configureProxyComposite, "products__tab__background");

        Label configureProxyIcon = new Label(configureProxyComposite, SWT.NONE);
        configureProxyIcon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        configureProxyIcon.setImage(ImageUtils.getImage(ImageKey.CONFIGURE_SERVER_ICON));
        ThemeUtils.setCssClass(configureProxyIcon, "products__tab__background");

        StyledText configureProxyText = new StyledText(configureProxyComposite, SWT.TRANSPARENT | SWT.READ_ONLY);
        GridData configureProxyTextGridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        configureProxyTextGridData.horizontalIndent = 2;
        configureProxyText.setLayoutData(configureProxyTextGridData);
        configureProxyText.setCaret(null);
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
        .addLink(Messages.getMessage("ProductsTabComponentConfigureProxy"), "configureProxy", a -> this.onConfigureProxyLinkClicked.run())
        .apply(configureProxyText);
        
        // Takes the next grid row after the proxy box.
        new Label(scrolledBaseComposite, SWT.NONE); // filler label
        
        // On a theme change the three icons are fetched again, so each label shows whatever image
        // the helpers now return. configureProxyIcon is a local variable captured by the anonymous
        // class, which works because it is effectively final.
        ThemeUtils.addListenerForControl(this, new ThemeUtils.IThemeChangeListener() {
			@Override
			public void onThemeChange() {
				alertIcon.setImage(UIUtils.getMessageInfoIcon());
				headerIcon.setImage(ImageUtils.getImage(ImageKey.BLACKDUCK_BRAND_ICON_LARGE));
				configureProxyIcon.setImage(ImageUtils.getImage(ImageKey.CONFIGURE_SERVER_ICON));
			}
		});
    }
    
    protected Composite createScrolledAndBaseComposite(Composite container) {
        // Uses both scroll bars. Expanding horizontally and vertically makes the content fill the
        // viewport whenever it is smaller than the viewport.
        scrolledComposite = new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout scrolledCompositeLayout = new GridLayout(1, false);
        scrolledCompositeLayout.marginWidth = 0;
        scrolledComposite.setLayout(scrolledCompositeLayout);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        ThemeUtils.setCssClass(scrolledComposite, "products__tab__background");

        Composite baseComposite = new Composite(scrolledComposite, SWT.NONE);
        GridData baseComposite_gd = new GridData(SWT.LEFT, SWT.FILL, true, true);
        baseComposite.setLayoutData(baseComposite_gd);
        GridLayout gl_baseComposite = new GridLayout(1, false);
        gl_baseComposite.marginWidth = 0;
        baseComposite.setLayout(gl_baseComposite);
        scrolledComposite.setContent(baseComposite);
        
        // keep the content no wider than three product tiles
        baseComposite.addListener(SWT.Resize, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // After any resize, a width above scrolledCompositeWidth is cut back to the cap
                // and the height is kept; for example, 1200 wide becomes 992 with the starting
                // values. The setSize call fires Resize again, but the width is then no longer
                // above the cap, so the handler stops.
                Point size = baseComposite.getSize();
                if(size.x > scrolledCompositeWidth)
                    baseComposite.setSize(scrolledCompositeWidth, size.y);
            }
        });
        
        return baseComposite;
    }
    
    public Composite getProductTileComposite() {
        // Parent for the tile widgets; its RowLayout places them in the row.
        return productTileComposite;
    }
    
    public int getProductTileSize() {
        // Returns the last computed width, or the starting 324 if computeProductTileWidth has not
        // run yet.
        return productTileWidth;
    }
    
    private AnimatedSpinner startLoadingSpinner(Composite parentComposite) {	
		// A 32 by 32 spinner; the matching width and height hints keep the grid from stretching
		// it.
		AnimatedSpinner loadingSpinner = new AnimatedSpinner(parentComposite, SWT.NONE, false, 32, 32 );

		GridData spinnerGridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		spinnerGridData.widthHint = 32;
		spinnerGridData.heightHint = 32;
		loadingSpinner.setLayoutData(spinnerGridData);
		
		loadingSpinner.start();
		return loadingSpinner;
	}

    @Override
    public void hidePopover() {
        try {
			// Brings the products page back to the top of the stack and gives it focus.
			Threading.runOnMainThread(ignored -> {
			    setTopControl(productsPageComposite);
			    productsPageComposite.setFocus();
			    return null;
			});
		} catch (ExecutionException e) {
			logger.error("Failed to hide popover", e);
		}
    }
    
    @Override
    public void setModel(ProductsTabModel model) {
        
    }

    /**
     * Each handler looks up its service when the link is clicked, not when it is bound.
     */
    private void bindListeners() {
    	setOnContactSupportLinkClickedAction(this::onContactSupportClicked);
    	setOnDocumentationLinkClickedAction(this::onDocumentationClicked);
    	setOnConfigureProxyLinkClickedAction(this::onConfigureProxyClicked);
    }
    
    private void onContactSupportClicked() {
    	UrlService urlService = EclipseIDE.getServiceProvider().getService(UrlService.class);
    	urlService.getContactSupportAction();
    }
    
    private void onDocumentationClicked() {
    	UrlService urlService = EclipseIDE.getServiceProvider().getService(UrlService.class);
    	urlService.getDocumentationAction();
    }
    
    private void onConfigureProxyClicked() {
    	// Opens the proxy configuration preference page through the IDE service provider.
    	OpenPreferencePageService openPreferenceService = EclipseIDE.getServiceProvider().getService(OpenPreferencePageService.class);
    	openPreferenceService.openPreferencePage(OpenPreferencePageService.PreferencePageEnum.PROXY_CONFIGURATION_PAGE);
    }
    
    /**
     * Replaces the contact-support link action; the link uses it on its next click. The two
     * setters below work the same way for their links.
     */
    public void setOnContactSupportLinkClickedAction(@NotNull Runnable onContactSupportLinkClicked) {
		this.onContactSupportLinkClicked = onContactSupportLinkClicked;
	}
	
    public void setOnDocumentationLinkClickedAction(@NotNull Runnable onDocumentationLinkClicked) {
		this.onDocumentationLinkClicked = onDocumentationLinkClicked;
	}
	
    public void setOnConfigureProxyLinkClickedAction(@NotNull Runnable onConfigureProxyLinkClicked) {
		this.onConfigureProxyLinkClicked = onConfigureProxyLinkClicked;
	}
	
    /**
     * Makes two passes on the UI thread: first it finds the tallest tile, then it gives every tile
     * the same size.
     */
    public void layoutProductTiles(ArrayList<ProductTileView> tileViews) {
        try {
			Threading.runOnMainThread(ignored -> {
			    int height = 0;
			    
			    // calculate the height required to show the content (otherwise the content gets cut off)
			    for (ProductTileView tile : tileViews) {
			        // Each tile must be a Composite, or the cast throws ClassCastException inside
			        // the main-thread task. Height is measured at the fixed tile width, so any
			        // text that wraps at that width counts toward it. An empty list leaves height
			        // at 0 and changes nothing.
			        Composite tileComposite = (Composite) tile;
			        int heightTile = tileComposite.computeSize(productTileWidth, SWT.DEFAULT).y;
			        height = Math.max(heightTile, height);
			    }
			    // give every tile the common width and the height of the tallest tile
			    for(ProductTileView tile: tileViews) {
			        // Tiles that are 120, 150 and 140 high all get RowData(productTileWidth, 150),
			        // so the row lines up evenly. Only the layout data is set here, so the new
			        // sizes appear at the parent's next layout.
			        Composite tileComposite = (Composite) tile;
			        tileComposite.setLayoutData(new RowData(productTileWidth, height));
			    }
			    
			    return null;
			});
		} catch (ExecutionException e) {
			logger.error("Threading exception occurred while laying out product tiles", e);
		}
    }
    
    /**
     * Ends the loading state by hiding the spinner and showing the tile row. The alert is shown
     * only when no product is ready, so passing false makes the alert visible.
     */
    public void displayProductsPanel(boolean anyProductReadyToScan) {
    	try {
			Threading.runOnMainThread(ignored -> {
			    showSpinner(false);
			    updateVisibilityOfProductAlertPanel(!anyProductReadyToScan);
			    return null;
			});
		} catch (ExecutionException e) {
			logger.error("Threading exception occurred while displaying products panel", e);
		}
    }
    
    /**
     * Passes productsPageComposite to GridDataUtils.setVisibility, whereas showSpinner passes
     * scrolledBaseComposite. When called from displayProductsPanel, this runs as a nested
     * runOnMainThread call inside that task.
     */
    public void updateVisibilityOfProductAlertPanel(boolean visible) {
        try {
			Threading.runOnMainThread(ignored -> {
			    GridDataUtils.setVisibility(alertComposite, visible, productsPageComposite);
			    return null;
			});
		} catch (ExecutionException e) {
			logger.error("Threading exception occurred while displaying product alert panel", e);
		}
    }
    
    public void displaySpinner() {
        showSpinner(true);
    }
    
    /**
     * The spinner and the tile row are always set opposite: show true hides the tiles.
     * requestLayout and then pack resize the content composite to fit the part now visible, and
     * its Resize listener then caps the width.
     */
    private void showSpinner(boolean show) {
        try {
			Threading.runOnMainThread(ignored -> {
			    GridDataUtils.setVisibility(loadingComposite, show, scrolledBaseComposite);
			    GridDataUtils.setVisibility(productTileComposite, !show, scrolledBaseComposite);
			    scrolledBaseComposite.requestLayout();
			    scrolledBaseComposite.pack();
			    return null;
			});
		} catch (ExecutionException e) {
			logger.error("Threading exception occurred while displaying spinner", e);
		}
    }

    /**
     * Each call returns a new accessor that reads the same widgets.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Reads the widgets directly without switching threads. SWT requires these calls on the UI
     * thread and otherwise throws an invalid-thread-access SWTException.
     */
    public class TestAccessor {

        public String getProductsTabTitle() {
            return headerLabel.getText();
        }

        public Image getHeaderIconImage() {
            return headerIcon.getImage();
        }

        public Boolean getHeaderIconVisibility() {
            return headerIcon.getVisible();
        }

        public Label getHeaderLabel() {
            return headerLabel;
        }

        public StyledText getSubHeaderText() {
            return subHeaderText;
        }

        /**
         * getVisible reports only this widget's own visibility flag, not whether its parents are
         * shown.
         */
        public Boolean isProductTileCompositeVisibile() {
            return productTileComposite.getVisible();
        }

        public Boolean isLoadingCompositeVisible() {
            return loadingComposite.getVisible();
        }

        public Composite getAlertComposite() {
            return alertComposite;
        }

        public Image getAlertIcon() {
            return alertIcon.getImage();
        }

        public String getAlertText() {
            return alertText.getText();
        }
    }

}
