/*
 * Builds and updates a bordered SWT tile for one product. The constructor lays out the whole
 * widget tree under mainComposite: a header with image, bold title, hint icon and purchase note; a
 * description; a server row; an "enabled" status row; an analysis label; two tool detail views;
 * and a link-styled enable label. Static text comes from the ProductStrategy once.
 * onEntitlementChanged and onServerInformationChanged later run their widget changes inside a
 * Fluent.beginOnMainThread chain and collapse or show controls with GridDataUtils against
 * mainComposite. Image keys are kept in fields so a theme-change listener can reload icons, and
 * the three fonts made here are disposed with the tile.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.entitlement.Authentication;
import com.solnotix.core.models.products.strategies.ProductStrategy;
import com.solnotix.core.models.view.EnterpriseProductTileView;
import com.solnotix.core.models.view.ProductTileEnum;
import com.solnotix.core.models.view.ProductTileModel;
import com.solnotix.core.models.view.ProductTileView;
import com.solnotix.core.models.view.ToolDetailsView;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.util.GridDataUtils;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.TextUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.text.MessageFormat;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Serves both the ProductTileView and EnterpriseProductTileView contracts. Click behaviour lives
 * in two replaceable Runnable fields rather than fixed listeners.
 */
public class EclipseProductTile extends Composite implements ProductTileView, EnterpriseProductTileView {

    /**
     * Taken from the strategy in the constructor; it chooses the header image and supplies the
     * title and hint tooltip text.
     */
    private ProductTileEnum                 productTileEnum;

    private Label                           productTitle;
    private Label                           productImage;
    private Label                           hintIcon;
    private Label                           purchaseRequiredLabel;
    private Label                           productDescriptionLabel;

    private Composite                       mainComposite;

    private Label                           analysisTypeLabel;

    private Composite                       secondaryToolComposite;
    private EclipseToolsDetailsView         mainToolView;
    private EclipseToolsDetailsView         secondaryToolView;

    private Label                           enableProductButton;
    private Label                           enableIconLabel;
    private Label                           enableTextLabel;
    private Label                           serverIconLabel;
    private Label                           serverTextLabel;
    private Label                           serverEditLabel;
    private Label                           serverErrorLabel;

    private Composite                       productHeaderComposite;
    private Composite                       productDetailsComposite;
    private Composite                       productServerComposite;
    private Composite                       enableComposite;

    /**
     * Remembered so the theme listener can fetch the product image again for the new theme.
     */
    private ImageKey                        imageKey;
    /**
     * Tracks the server icon currently shown; changeServerIcon updates it alongside the label so a
     * theme change redraws the same icon.
     */
    private ImageKey                        serverIconKey;

    /**
     * Usable content width, derived from the caller's tile width minus two doubled margins; tool
     * views and server text are sized from it.
     */
    private int                             tileWidth;
    private int                             defaultMarginWidth;

    /**
     * Starts as an EmptyRunnable instance so the mouse listener always has an object to run until
     * setOnPencilIconClicked replaces it.
     */
    private Runnable                        pencilIconClicked = new EmptyRunnable();
    private Runnable                        mainButtonAction = new EmptyRunnable();

    public EclipseProductTile(final Composite parent, final int style, final ProductStrategy strategy, final int productTileWidth) {
        // SWT.BORDER is ORed in, so the tile is bordered whatever style the caller passes.
        super(parent, style | SWT.BORDER);
        ThemeUtils.setCssClass(this, "products__tab__background");
        productTileEnum = strategy.getProductTileEnum();
        GridLayout layout = new GridLayout(1, false);
        this.setLayout(layout);
        // RowData means the tile expects its parent composite to use a RowLayout.
        this.setLayoutData(new RowData());
        mainComposite  = new Composite(this, SWT.NONE);
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout compositeLayout = new GridLayout(1, false);
        mainComposite.setLayout(compositeLayout);
        ThemeUtils.setCssClass(mainComposite, "products__tab__background");

        // With SWT's default GridLayout marginWidth of 5 this is 10, one full horizontal margin
        // pair.
        defaultMarginWidth = layout.marginWidth * 2;
        // Example: a productTileWidth of 400 gives 400 - 20 = 380 for tileWidth.
        tileWidth = productTileWidth - defaultMarginWidth * 2;
        
        //Product composite
        this.productHeaderComposite = new Composite(mainComposite, SWT.NONE);
        // Three columns hold image, title and hint icon; the image spans two rows, so the purchase
        // note wraps to a second row beside it.
        GridLayout productHeaderLayout = new GridLayout(3, false);
        productHeaderLayout.marginHeight = 0; //move to top
        productHeaderLayout.verticalSpacing = 0; //move to top
        productHeaderComposite.setLayout(productHeaderLayout);
        productHeaderComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        ThemeUtils.setCssClass(productHeaderComposite, "products__tab__background");

        //Product image
        productImage = new Label(productHeaderComposite, SWT.TRANSPARENT);
        // A fixed 50 by 45 slot keeps the header height stable whichever product image is loaded.
        GridData imageData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2);
        imageData.widthHint = 50;
        imageData.heightHint = 45;
        imageData.verticalSpan = 2;
        productImage.setLayoutData(imageData);
        ThemeUtils.setCssClass(productImage, "products__tab__background");

        //product title
        productTitle = new Label(productHeaderComposite, SWT.TRANSPARENT);
        productTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
        // Takes the label's current font and makes a bold copy four points larger; this Font is a
        // native resource released by the dispose listener below.
        FontData font = productTitle.getFont().getFontData()[0];
        final Font boldFont = new Font(getDisplay(), new FontData(font.getName(), font.getHeight() + 4, SWT.BOLD));
        productTitle.setFont(boldFont);
        ThemeUtils.setCssClass(productTitle, "products__tab__background");
        hintIcon = UIUtils.createHintIcon(productHeaderComposite, "");
        hintIcon.setImage(UIUtils.getMessageInfoIcon());
        hintIcon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
        ThemeUtils.setCssClass(hintIcon, "products__tab__background");

        //Product purchase required label
        purchaseRequiredLabel = new Label(productHeaderComposite, SWT.TRANSPARENT);
        purchaseRequiredLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 2, 1));
        ThemeUtils.setCssClass(purchaseRequiredLabel, "products__tab__background");

        // Must follow the creation of productImage, because setProductImage writes straight into
        // that label.
        setProductImage(productTileEnum);
        productTitle.setText(productTileEnum.getName());
        hintIcon.setToolTipText(productTileEnum.getToolTipText(true));
        // MessageFormat puts the product name into the localized purchase-required pattern.
        purchaseRequiredLabel.setText(MessageFormat.format(Messages.getMessage("ProductTilePurchaseRequired"), productTileEnum.getName()));

        //product bottom composite
        this.productDetailsComposite = new Composite(mainComposite, SWT.NONE);
        GridLayout productDetailsGridLayout = new GridLayout(1, false);
        productDetailsGridLayout.verticalSpacing = 0;
        productDetailsComposite.setLayout(productDetailsGridLayout);
        productDetailsComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, true));
        ThemeUtils.setCssClass(productDetailsComposite, "products__tab__background");

        //product description label
        productDescriptionLabel = new Label(productDetailsComposite, SWT.WRAP | SWT.TRANSPARENT);
        productDescriptionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        ThemeUtils.setCssClass(productDescriptionLabel, "products__tab__background");

        //Product server composite
        productServerComposite = new Composite(productDetailsComposite, SWT.TRANSPARENT);
        productServerComposite.setLayout(new GridLayout(3, false));
        productServerComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        ThemeUtils.setCssClass(productServerComposite, "products__tab__background");

        //Server icon label
        serverIconLabel = new Label(productServerComposite, SWT.TRANSPARENT);
        ThemeUtils.setCssClass(serverIconLabel, "products__tab__background");

        serverTextLabel = new Label(productServerComposite, SWT.TRANSPARENT);
        ThemeUtils.setCssClass(serverTextLabel, "products__tab__background");

        serverEditLabel = new Label(productServerComposite, SWT.TRANSPARENT);
        ThemeUtils.setCssClass(serverEditLabel, "products__tab__background");

        serverErrorLabel = new Label(productServerComposite, SWT.TRANSPARENT);
        serverErrorLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false, 3, 1));
        ThemeUtils.setCssClass(serverErrorLabel, "products__tab__background");

        //Enable icon
        enableComposite = new Composite(productDetailsComposite, SWT.TRANSPARENT);
        enableComposite.setLayout(new GridLayout(2, false));
        enableComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        ThemeUtils.setCssClass(enableComposite, "products__tab__background");

        enableIconLabel = new Label(enableComposite, SWT.TRANSPARENT);
        ThemeUtils.setCssClass(enableIconLabel, "products__tab__background");

        enableTextLabel = new Label(enableComposite, SWT.TRANSPARENT);
        ThemeUtils.setCssClass(enableTextLabel, "products__tab__background");

        // spacer
        new Label(productDetailsComposite, SWT.NONE);

        //analysis type
        analysisTypeLabel = new Label(productDetailsComposite, SWT.TRANSPARENT);
        analysisTypeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        font = analysisTypeLabel.getFont().getFontData()[0];
        final Font analysisTypeFont = new Font(getDisplay(), new FontData(font.getName(), font.getHeight(), SWT.BOLD));
        analysisTypeLabel.setFont(analysisTypeFont);
        ThemeUtils.setCssClass(analysisTypeLabel, "products__tab__background");

        // Tool views get one margin pair less than tileWidth, e.g. 380 - 10 = 370.
        mainToolView = new EclipseToolsDetailsView(productDetailsComposite, tileWidth - defaultMarginWidth);
        ThemeUtils.setCssClass(mainToolView, "products__tab__background");
        mainToolView.layout();

        // The secondary view sits in its own margin-free wrapper so hideSecondaryToolDetails can
        // collapse the wrapper without touching the view.
        secondaryToolComposite = new Composite(productDetailsComposite, SWT.NONE);
        GridLayout secondaryToolCompositeLayout = new GridLayout(1, false);
        secondaryToolCompositeLayout.marginHeight = 0;
        secondaryToolCompositeLayout.marginWidth = 0;
        secondaryToolCompositeLayout.verticalSpacing = 0;
        secondaryToolComposite.setLayout(secondaryToolCompositeLayout);
        secondaryToolComposite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        ThemeUtils.setCssClass(secondaryToolComposite, "products__tab__background");

        secondaryToolView = new EclipseToolsDetailsView(secondaryToolComposite, tileWidth - defaultMarginWidth);
        ThemeUtils.setCssClass(secondaryToolView, "products__tab__background");
        
        // spacer
        new Label(productDetailsComposite, SWT.NONE);
        
        enableProductButton = new Label(productDetailsComposite, SWT.TRANSPARENT);
        enableProductButton.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, false, true));
        // Bold, six points larger, derived from the label's font; the created Font is disposed
        // with the tile.
        final FontDescriptor enableProductFontDescription = FontDescriptor.createFrom(enableProductButton.getFont())
                .setStyle(SWT.BOLD)
                .increaseHeight(6);
        final Font enableProductFont = enableProductFontDescription.createFont(enableProductButton.getDisplay());
        // Link colour plus hand cursor make this plain Label act as a clickable button; the click
        // itself comes from the mouse listener below.
        enableProductButton.setForeground(enableProductButton.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
        enableProductButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        enableProductButton.setFont(enableProductFont);
        ThemeUtils.setCssClass(enableProductButton, "products__tab__background");
        productDescriptionLabel.setText(strategy.getProductDescriptionText());
        serverEditLabel.setImage(ImageUtils.getImage(ImageKey.EDIT_ICON));
        serverEditLabel.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        // Starting state before any server data arrives: server row hidden, no-server icon and
        // text preset, error row collapsed.
        serverEditLabel.setVisible(false);
        serverTextLabel.setVisible(false);
        serverIconLabel.setVisible(false);
        serverIconKey = ImageKey.SCAN_SOURCE_NO_SERVER_ICON;
        serverIconLabel.setImage(ImageUtils.getImage(serverIconKey));
        serverTextLabel.setText(Messages.getMessage("ProductTileToolNoServerConnection"));
        GridDataUtils.setVisibility(serverErrorLabel, false, mainComposite);

        // The enable row starts as "not enabled" with a cancel icon until onEntitlementChanged
        // decides which rows show.
        enableIconLabel.setImage(ImageUtils.getImage(ImageKey.CANCEL_ICON));
        enableTextLabel.setText(Messages.getMessage("ProductTileNotEnabled"));
        analysisTypeLabel.setText(strategy.getAnalysisLabelText() + Messages.getMessage("ProductTileEnginesText"));
        enableProductButton.setText(strategy.getEnableProductText());
        // Each listener reads its Runnable field at click time, so later setter calls take effect
        // without registering listeners again.
        serverEditLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                pencilIconClicked.run();
            }
        });
        enableProductButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                mainButtonAction.run();
            }
        });
        // The three fonts are local finals captured here; without this they would outlive the
        // tile.
        addDisposeListener((e) -> {
            boldFont.dispose();
            enableProductFont.dispose();
            analysisTypeFont.dispose();
        });

        // Only images resolved from ImageKey values are reloaded on a theme change; text and fonts
        // keep what they already have.
        ThemeUtils.addListenerForControl(this, new ThemeUtils.IThemeChangeListener() {
            @Override
            public void onThemeChange() {
                productImage.setImage(ImageUtils.getImage(imageKey));
                serverEditLabel.setImage(ImageUtils.getImage(ImageKey.EDIT_ICON));
                serverIconLabel.setImage(ImageUtils.getImage(serverIconKey));
                enableIconLabel.setImage(ImageUtils.getImage(ImageKey.CANCEL_ICON));
            }
        });

        // Lays out, then packs the tile to its preferred size for the content just built.
        layout();
        pack();
    }
    
    /**
     * One enum constant picks its own product icon key; every other value falls back to the other
     * product icon.
     */
    private void setProductImage(ProductTileEnum productEnum) {
        if(productEnum == ProductTileEnum.BLACKDUCK) {
            imageKey = ImageKey.BLACK_DUCK_PRODUCT_ICON;
        } else {
            imageKey = ImageKey.COVERITY_PRODUCT_ICON;
        }
        productImage.setImage(ImageUtils.getImage(imageKey));
    }
    
    /**
     * Three cases: no server gives the no-server icon and leaves the error row as it was; server
     * plus success gives the connected icon and clears and collapses the error row; server without
     * success gives the no-server icon and shows the authentication error.
     */
    private void changeServerIcon(boolean isAuthenticatedToServer, boolean hasServer) {
        if (!hasServer) {
            serverIconKey = ImageKey.SCAN_SOURCE_NO_SERVER_ICON;
            serverIconLabel.setImage(ImageUtils.getImage(serverIconKey));
        } else if (isAuthenticatedToServer) {
            serverIconKey = ImageKey.FULL_SCAN_SOURCE_CENTRAL_ICON;
            serverIconLabel.setImage(ImageUtils.getImage(serverIconKey));
            serverErrorLabel.setText("");
            GridDataUtils.setVisibility(serverErrorLabel, false, mainComposite);
        } else {
            serverIconKey = ImageKey.SCAN_SOURCE_NO_SERVER_ICON;
            serverIconLabel.setImage(ImageUtils.getImage(serverIconKey));
            GridDataUtils.setVisibility(serverErrorLabel, true, mainComposite);
            serverErrorLabel.setText(Messages.getMessage("ProductTileAuthenticationError"));
        }
    }

    /**
     * mainComposite is the composite GridDataUtils is given on each visibility change in this
     * class.
     */
    public Composite getMainComposite() {
        return mainComposite;
    }

    @Override
    public void setModel(ProductTileModel model) {
    }

    public ToolDetailsView getMainToolDetails() {
        return mainToolView;
    }

    public ToolDetailsView getSecondaryToolDetails() {
        return secondaryToolView;
    }

    /**
     * Collapses the wrapper composite, so the secondary view and its space both disappear from
     * mainComposite.
     */
    public void hideSecondaryToolDetails() {
        GridDataUtils.setVisibility(secondaryToolComposite, false, mainComposite);
    }

    /**
     * The tooltip is plain text, so "<br/>" markup becomes newlines; a null message throws
     * NullPointerException from replaceAll.
     */
    public void setProductInfoToolTip(String message) {
        hintIcon.setToolTipText(message.replaceAll("<br/>", "\n"));
    }
    
    /**
     * Replaces what a click on the enable label runs; the previous callback is dropped.
     */
    public void setEnableButtonAction(Runnable callback) {
        mainButtonAction = callback;
    }

    /**
     * Replaces what a click on the pencil icon (and TestAccessor.pencilClick) runs.
     */
    public void setOnPencilIconClicked(Runnable callback) {
        pencilIconClicked = callback;
    }
    
    /**
     * The full URL goes into the tooltip only when truncation shortened it; url must be non-null
     * because equals is called on it.
     */
    public void setServerURL(String url) {
        String truncatedUrl = getTruncatedServerText(url);
        if (!url.equals(truncatedUrl)) {
            serverTextLabel.setToolTipText(url);
        }
        serverTextLabel.setText(truncatedUrl);
        // Re-lays out mainComposite so the label width matches its new text.
        mainComposite.layout();
    }

    /**
     * Measures with a GC on the label so truncation uses the label's real font. Example: tileWidth
     * 380 and defaultMarginWidth 10 give 380 - 30 - 32 = 318 pixels; the GC is disposed right
     * after because it holds a native handle.
     */
    private String getTruncatedServerText(String url) {
        GC gc = new GC(serverTextLabel);
        int serverWidth = tileWidth - (defaultMarginWidth * 3) - 32;
        String truncatedString = TextUtils.rightTruncateString(url, gc, serverWidth);
        gc.dispose();
        return truncatedString;
    }
    
    /**
     * Swaps the tile between two states. Entitled shows the server row, edit pencil and error row
     * and hides the purchase note, description, enable button and status row; not entitled does
     * the reverse, hides the pencil and clears the error text.
     */
    public void onEntitlementChanged(boolean hasEntitlement) {
        Fluent.beginOnMainThread()
            .thenAsync(ignored -> {
                if (hasEntitlement) {
                    GridDataUtils.setVisibility(purchaseRequiredLabel, false, mainComposite);
                    GridDataUtils.setVisibility(productDescriptionLabel, false, mainComposite);
                    GridDataUtils.setVisibility(enableProductButton, false, mainComposite);
                    GridDataUtils.setVisibility(serverErrorLabel, true, mainComposite);

                    GridDataUtils.setVisibility(serverIconLabel, true, mainComposite);
                    GridDataUtils.setVisibility(serverTextLabel, true, mainComposite);
                    GridDataUtils.setVisibility(serverEditLabel, true, mainComposite);
                    
                    GridDataUtils.setVisibility(enableComposite, false, mainComposite);
                    GridDataUtils.setVisibility(enableIconLabel, false, mainComposite);
                    GridDataUtils.setVisibility(enableTextLabel, false, mainComposite);
                } else {
                    GridDataUtils.setVisibility(purchaseRequiredLabel, true, mainComposite);
                    GridDataUtils.setVisibility(productDescriptionLabel, true, mainComposite);
                    GridDataUtils.setVisibility(serverErrorLabel, false, mainComposite);

                    GridDataUtils.setVisibility(serverIconLabel, false, mainComposite);
                    GridDataUtils.setVisibility(serverTextLabel, false, mainComposite);
                    
                    GridDataUtils.setVisibility(enableComposite, true, mainComposite);
                    GridDataUtils.setVisibility(enableIconLabel, true, mainComposite);
                    GridDataUtils.setVisibility(enableTextLabel, true, mainComposite);

                    GridDataUtils.setVisibility(enableProductButton, true, mainComposite);
                    GridDataUtils.setVisibility(serverEditLabel, false, mainComposite);

                    serverErrorLabel.setText("");
                    GridDataUtils.setVisibility(serverErrorLabel, false, mainComposite);
                }
                // Visibility changes alter the tile's preferred size, so layout is requested and
                // the tile packed again.
                requestLayout();
                this.pack();
                // An already-finished void future ends this step of the chain.
                return Futures.immediateVoidFuture();
            });
    }
    
    /**
     * Shows the server URL when authentication is present and has a server, else the no-server
     * message, both passed through setServerURL so they are truncated alike. Error text is set
     * only when entitled and authentication failed. Example: entitled, server present, not
     * successful gives changeServerIcon(false, true), so the no-server icon and the visible error
     * row.
     */
    public void onServerInformationChanged(boolean entitled, Authentication authentication) {
        Fluent.beginOnMainThread()
            .thenAsync(ignored -> {
                if (authentication != null && authentication.hasServer()) {
                    setServerURL(authentication.getServerURL());
                    if (entitled && !authentication.isSuccessful()) {
                        serverErrorLabel.setText(Messages.getMessage("ProductTileAuthenticationError"));
                    } else {
                        serverErrorLabel.setText("");
                    }
                } else {
                    setServerURL(Messages.getMessage("ProductTileToolNoServerConnection"));
                }
                
                // When not entitled the server icon is left unchanged, since onEntitlementChanged
                // hides that row anyway.
                if (entitled) {
                    changeServerIcon((authentication != null && authentication.isSuccessful()), 
                                     (authentication != null && authentication.hasServer()));
                }
                
                return Futures.immediateVoidFuture();
            });
    }
    
    /**
     * A new accessor on each call; as an inner class it reads the tile's live fields, not a
     * snapshot.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }
    
    /**
     * Exposes the tile's widgets and state so tests can check them without going through the
     * layout.
     */
    public class TestAccessor {

        public Image getProductImage() {
            return productImage.getImage();
        }

        public String getProductTileName() {
            return productTitle.getText();
        }

        public Label getProductDescriptionLabel() {
            return productDescriptionLabel;
        }

        public String getHelpButtonToolTip() {
            return hintIcon.getToolTipText();
        }

        public Label getPurchaseRequiredLabel() {
            return purchaseRequiredLabel;
        }

        public Label getAnalysisTypeLabel() {
            return analysisTypeLabel;
        }

        public EclipseToolsDetailsView.TestAccessor getMainToolTestAccessor() {
            return mainToolView.getTestAccessor();
        }

        public EclipseToolsDetailsView.TestAccessor getSecondaryToolTestAccessor() {
            return secondaryToolView.getTestAccessor();
        }

        /**
         * Reports the main tool view's own visibility as a boxed Boolean.
         */
        public Boolean isMainToolVisibile() {
            return mainToolView.isVisible();
        }

        /**
         * Checks the wrapper composite, because that is what hideSecondaryToolDetails changes, not
         * the view inside it.
         */
        public Boolean isSecondaryToolVisible() {
            return secondaryToolComposite.isVisible();
        }

        public Label getEnableButton() {
            return enableProductButton;
        }

        public Label getServerIconLabel() {
            return serverIconLabel;
        }
        
        public Label getServerTextLabel() {
            return serverTextLabel;
        }
        
        public Label getEnableTextLabel() {
            return enableTextLabel;
        }
        
        public Label getEnableIconLabel() {
            return enableIconLabel;
        }
        
        public Label getEditIcon() {
            return serverEditLabel;
        }
        
        /**
         * Returns the same label as getAnalysisTypeLabel.
         */
        public Label getVersionStyledText() {
            return analysisTypeLabel;
        }
        
        public Label getServerErrorLabel() {
            return serverErrorLabel;
        }
        
        /**
         * Runs the current pencil callback directly, with no mouse event.
         */
        public void pencilClick() {
            pencilIconClicked.run();
        }

    }
}
