/*
 * Drives the products tab, made of one standard-edition tile and two server-backed tiles that the
 * constructor creates on the UI thread. Three event listeners and a startup subscription feed it.
 * Entitlement events update the server-backed tiles, the panel visibility and the tool rows.
 * Tool-state events redraw the tool rows. Licence-registration events and controller startup call
 * refreshLicense, whose answer reaches the standard-edition tile and the onLicenseChanged consumer
 * on the UI thread. The latest entitlement and licence sit in volatile fields because events
 * arrive on other threads, and the event paths check disposed so that events arriving after
 * dispose are dropped.
 */
package com.solnotix.core.scan.view;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.ServerType;
import com.solnotix.core.license.LicenseService;
import com.solnotix.core.models.entitlement.Entitlement;
import com.solnotix.core.models.license.StandardEditionLicense;
import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.models.products.strategies.EnterpriseProductStrategy;
import com.solnotix.core.models.tools.InstalledToolInfo;
import com.solnotix.core.models.tools.ToolDetailsModel;
import com.solnotix.core.models.view.EnterpriseProductTileView;
import com.solnotix.core.models.view.ProductTileEnum;
import com.solnotix.core.models.view.ProductTileModel;
import com.solnotix.core.models.view.ProductTileView;
import com.solnotix.core.models.view.ProductsTabView;
import com.solnotix.core.models.view.StandardEditionProductTileView;
import com.solnotix.core.models.view.ToolDetailsView;
import com.solnotix.core.scan.ScanServiceImpl;
import com.solnotix.core.services.DialogService;
import com.solnotix.core.services.EntitlementService;
import com.solnotix.core.services.OpenPreferencePageService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UiComponentFactory;
import com.solnotix.core.services.UrlService;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.services.events.PluginEventListener;
import com.solnotix.core.services.events.PluginEventService;
import com.solnotix.core.services.events.types.license.LicenseStateEvent;
import com.solnotix.core.services.events.types.license.LicenseStateEventFilter;
import com.solnotix.core.services.events.types.product.EntitlementStateEventFilter;
import com.solnotix.core.services.events.types.product.EntitlementStateEventListener;
import com.solnotix.core.services.events.types.toolstate.ToolStateEventFilter;
import com.solnotix.core.services.events.types.toolstate.ToolStateEventListener;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.services.impl.ToolStateService;
import com.solnotix.core.services.startup.StartupService;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The products tab: the standard-edition tile follows the licence the controller reports, the two
 * server-backed tiles follow the entitlement, and every tool row follows the installed tools and
 * offers their install or update.
 */
public class ProductsTabPresenter extends ProviderBase {
    private static final CSLogger logger = Logger.getLogger(ProductsTabPresenter.class.getName());

    private final ProductsTabView view;
    /**
     * Receives every licence answer, including a null one, after the standard-edition tile has
     * been updated with it.
     */
    private final Consumer<StandardEditionLicense> onLicenseChanged;
    /**
     * The three tiles are assigned once by createTiles during construction and afterwards only
     * read.
     */
    private StandardEditionProductTileView standardEditionTile;
    private EnterpriseProductTileView coverityTile;
    private EnterpriseProductTileView blackDuckTile;
    /**
     * Starts as the entitlement service's cached value and is replaced on each entitlement event.
     * showToolRow reads it to decide whether a missing tool is offered for install.
     */
    private volatile Entitlement entitlement;
    /**
     * Null until the first licence answer. Entitlement changes rebuild the standard-edition tile
     * only once this is set.
     */
    private volatile StandardEditionLicense license;
    private volatile boolean disposed;

    /**
     * The listeners are kept in fields so that dispose can remove the same instances it
     * registered.
     */
    private final EntitlementStateEventListener entitlementListener = event -> onEntitlementChanged(event.entitlement);
    private final ToolStateEventListener toolStateListener = event -> updateToolRows();
    private final PluginEventListener<LicenseStateEvent> licenseListener = event -> refreshLicense();

    /**
     * @param onLicenseChanged told each licence the controller reports
     */
    public ProductsTabPresenter(@NotNull ServiceProvider serviceProvider, @NotNull ProductsTabView view,
                                @NotNull Consumer<StandardEditionLicense> onLicenseChanged) {
        super(serviceProvider);
        this.view = view;
        this.onLicenseChanged = onLicenseChanged;
        // Read before the tiles are created, so the first tool rows already reflect the cached
        // entitlement.
        this.entitlement = serviceProvider.getService(EntitlementService.class).getCachedProductEntitlement();
        try {
            // runOnMainThread waits for createTiles, so the tiles exist before the listeners are
            // registered and before onEntitlementChanged uses them below. A failure is only
            // logged.
            Threading.runOnMainThread(ignored -> {
                createTiles();
                return null;
            });
        } catch (ExecutionException e) {
            logger.error("Could not create the product tiles", e);
        }
        final PluginEventService eventService = serviceProvider.getService(PluginEventService.class);
        eventService.addPluginEventListener(entitlementListener, EntitlementStateEventFilter.ALL_PRODUCTS);
        eventService.addPluginEventListener(toolStateListener, ToolStateEventFilter.SAST);
        eventService.addPluginEventListener(licenseListener, LicenseStateEventFilter.SUCCESSFUL_STANDARD_EDITION_REGISTRATION);
        // Applies the cached entitlement at once, so the tiles do not wait for the first
        // entitlement event.
        onEntitlementChanged(entitlement);
        // The licence is asked for once the controller has started (at once if it already has).
        standardEditionTile.updateTileWhileLoading();
        serviceProvider.getService(StartupService.class).subscribeStartupListener(this::refreshLicense);
    }

    /** Stops following entitlement, tool and licence events. */
    public void dispose() {
        // disposed is set before the listeners are removed, so an event already being delivered
        // sees it and returns.
        disposed = true;
        final PluginEventService eventService = getServiceProvider().getService(PluginEventService.class);
        eventService.removePluginEventListener(entitlementListener);
        eventService.removePluginEventListener(toolStateListener);
        eventService.removePluginEventListener(licenseListener);
    }

    /**
     * Builds the tiles and wires their links. It must run on the UI thread because it creates
     * widgets through the factory.
     */
    private void createTiles() {
        final UiComponentFactory factory = getServiceProvider().getService(UiComponentFactory.class);
        standardEditionTile = factory.getStandardEditionTile(view, ProductTileEnum.STANDARD_EDITION);
        coverityTile = factory.getProductTile(view, EnterpriseProductStrategy.COVERITY);
        blackDuckTile = factory.getProductTile(view, EnterpriseProductStrategy.BLACKDUCK);

        standardEditionTile.setOnRefreshLicenseLinkClicked(this::refreshLicense);
        // The popovers build their notification at click time through licenseNotification, so they
        // show the latest licence answer.
        standardEditionTile.setOnAddLicenseLinkClicked(() -> showPopover(
            () -> factory.showAddLicensePopover(view, licenseNotification())));
        standardEditionTile.setOnOpenEmailVerificationPopOverClicked(() -> showPopover(
            () -> factory.showEmailVerificationPopover(view, licenseNotification())));
        standardEditionTile.setOnOpenDetailsClickedPopover(() -> showPopover(
            () -> factory.showDefaultPopover(view, licenseNotification())));
        standardEditionTile.setLaunchTrialAction(this::launchTrial);
        standardEditionTile.setOnContactSalesLinkClicked(() -> PresenterActions.contactSales(getServiceProvider()));
        standardEditionTile.setOnIntroductionLinkClicked(() -> PresenterActions.browse(getServiceProvider(),
            getServiceProvider().getService(UrlService.class).getStandardEditionQuickTourAddress()));

        final OpenPreferencePageService preferences = getServiceProvider().getService(OpenPreferencePageService.class);
        // On each server-backed tile, the enable button and the pencil icon both open the
        // authentication preference page for that tile's server type.
        coverityTile.setEnableButtonAction(() -> preferences.openAuthenticationPreferencePage(ServerType.CoverityConnect));
        coverityTile.setOnPencilIconClicked(() -> preferences.openAuthenticationPreferencePage(ServerType.CoverityConnect));
        blackDuckTile.setEnableButtonAction(() -> preferences.openAuthenticationPreferencePage(ServerType.BlackDuckHub));
        blackDuckTile.setOnPencilIconClicked(() -> preferences.openAuthenticationPreferencePage(ServerType.BlackDuckHub));
        // Only the standard-edition tile and coverityTile show a second tool row, which matches
        // the rows updateToolRows fills.
        blackDuckTile.hideSecondaryToolDetails();

        final ArrayList<ProductTileView> tiles = new ArrayList<>();
        tiles.add(standardEditionTile);
        tiles.add(coverityTile);
        tiles.add(blackDuckTile);
        // updateToolRows posts its row updates to the main thread rather than running them here.
        updateToolRows();
        view.layoutProductTiles(tiles);
    }

    /**
     * The popover content is built first and only then shown, so the view never shows a stale
     * popover.
     */
    private void showPopover(@NotNull Runnable build) {
        build.run();
        view.showPopover();
    }

    private void launchTrial() {
        // The dialog reports a successful registration itself; the licence listener then refreshes.
        Threading.runOnBackgroundThreadAsync(ignored -> getServiceProvider().getService(DialogService.class).showStandardEditionRegistrationDialog());
    }

    /** Asks the controller for the licence and shows the answer on the standard-edition tile. */
    public void refreshLicense() {
        // After dispose no licence request is sent.
        if (disposed) {
            return;
        }
        // The tile shows its loading state until the answer arrives.
        standardEditionTile.updateTileWhileLoading();
        // The future's own result is not used. When it completes, whether it succeeded or failed,
        // the listener reads the service's cached licence on the main-thread executor.
        getServiceProvider().getService(LicenseService.class).checkLicenseAsync()
            .addListener(() -> onLicenseReceived(getServiceProvider().getService(LicenseService.class).getCachedLicense()),
                Threading.getThreadingService().getMainThreadExecutorService());
    }

    private void onLicenseReceived(@Nullable StandardEditionLicense received) {
        // Runs on the UI thread, where the view is closed, so an answer that arrives after the
        // view closed is dropped here.
        if (disposed) {
            return;
        }
        // Stored before the tile update, so later entitlement events rebuild the tile with this
        // licence.
        license = received;
        standardEditionTile.updateTile(buildStandardEditionModel(received, entitlement));
        onLicenseChanged.accept(received);
    }

    private void onEntitlementChanged(@NotNull Entitlement received) {
        // The entitlement is stored even after dispose, but no tile is touched in that case.
        entitlement = received;
        // An event already on its way when the view closed must not reach the closed tiles.
        if (disposed) {
            return;
        }
        coverityTile.onEntitlementChanged(received.isCoverityReadyToScan());
        coverityTile.onServerInformationChanged(received.isCoverityReadyToScan(), null);
        blackDuckTile.onEntitlementChanged(received.isBlackDuckReadyToScan());
        blackDuckTile.onServerInformationChanged(received.isBlackDuckReadyToScan(), null);
        // Before the first licence answer the standard-edition tile is left to refreshLicense,
        // which rebuilds it when the licence arrives.
        if (license != null) {
            standardEditionTile.updateTile(buildStandardEditionModel(license, received));
        }
        // The panel counts the sigma flag too, although that flag does not affect whether the
        // standard edition is available.
        view.displayProductsPanel(isAnyProductReadyToScan(received));
        // What the tool rows offer depends on the entitlement too.
        updateToolRows();
    }

    /** The standard edition is offered unless a server-backed product is entitled. */
    @NotNull
    public static ProductTileModel buildStandardEditionModel(@Nullable StandardEditionLicense license, @NotNull Entitlement entitlement) {
        // For example, coverity ready and black-duck not ready gives available = false. With
        // neither ready it is true, whatever the sigma flag says.
        final boolean available = !entitlement.isCoverityReadyToScan() && !entitlement.isBlackDuckReadyToScan();
        return new ProductTileModel(ProductTileEnum.STANDARD_EDITION, available, license);
    }

    public static boolean isAnyProductReadyToScan(@NotNull Entitlement entitlement) {
        return entitlement.isCoverityReadyToScan() || entitlement.isSigmaReadyToScan() || entitlement.isBlackDuckReadyToScan();
    }

    /**
     * Tool states are read on the calling thread and drawn later on the main thread, so the rows
     * show this snapshot.
     */
    private void updateToolRows() {
        final ToolStateService toolState = getServiceProvider().getService(ToolStateService.class);
        final InstalledToolInfo sigma = toolState.getToolInfo(LicensedToolsConfig.Type.Sigma);
        final InstalledToolInfo coverity = toolState.getToolInfo(LicensedToolsConfig.Type.Coverity);
        final InstalledToolInfo blackDuck = toolState.getToolInfo(LicensedToolsConfig.Type.Blackduck);
        Threading.runOnMainThreadAsync(ignored -> {
            // Checked again when the posted work runs, because dispose may have happened after it
            // was queued.
            if (disposed) {
                return null;
            }
            // The sigma info fills two rows (the standard-edition main row and the coverity
            // secondary row), the black-duck info fills two, and the coverity info fills one.
            showToolRow(standardEditionTile.getMainToolDetails(), Messages.getMessage("ProductTileRapidScanStatic"), sigma);
            showToolRow(standardEditionTile.getSecondaryToolDetails(), Messages.getMessage("ProductTileRapidScanSCA"), blackDuck);
            showToolRow(coverityTile.getMainToolDetails(), ProductTileEnum.COVERITY.getName(), coverity);
            showToolRow(coverityTile.getSecondaryToolDetails(), Messages.getMessage("ProductTileRapidScanStatic"), sigma);
            showToolRow(blackDuckTile.getMainToolDetails(), ProductTileEnum.BLACKDUCK.getName(), blackDuck);
            return null;
        });
    }

    /**
     * A tool of an entitled product that is not installed offers its install; an installed tool the
     * controller has a newer version of offers the update, through the update popover. A tool being
     * downloaded offers nothing.
     */
    private void showToolRow(@NotNull ToolDetailsView toolView, @NotNull String name, @NotNull InstalledToolInfo info) {
        final ToolDetailsModel model = new ToolDetailsModel(name, info);
        final LicensedToolsConfig.Type type = info.getType();
        final ToolStateService toolState = getServiceProvider().getService(ToolStateService.class);
        // Downloading is checked first, so a tool being fetched offers no link even if it is
        // missing or out of date.
        if (info.isDownloading()) {
            showTool(toolView, model, null, null);
        } else if (!info.isInstalled() && ScanServiceImpl.isReadyToScan(entitlement, type)) {
            showTool(toolView, model, Messages.getMessage("ProductTileInstallTool"), () -> toolState.installTool(type));
        } else if (info.isUpdateAvailable()) {
            // The update goes through the popover, whose confirm action calls installTool for the
            // same type.
            showTool(toolView, model, Messages.getMessage("ProductTileUpdateAvailable"), () -> showPopover(() ->
                getServiceProvider().getService(UiComponentFactory.class)
                    .showUpdatePopover(view, type, info.getAvailableVersion(), () -> toolState.installTool(type))));
        } else {
            // Reached by an installed, up-to-date tool and by a missing tool that is not ready;
            // neither offers a link.
            showTool(toolView, model, null, null);
        }
    }

    /**
     * A tool row shows the installed version, or "not installed", and the link with its download
     * icon when one is given.
     */
    public static void showTool(@NotNull ToolDetailsView toolView, @NotNull ToolDetailsModel model,
                                @Nullable String linkText, @Nullable Runnable linkAction) {
        final InstalledToolInfo info = model.getToolInfo();
        final boolean installed = info.isInstalled();
        // A link needs both text and an action; text without an action shows no link.
        final boolean offered = linkText != null && linkAction != null;
        toolView.setModel(model);
        toolView.setToolName(model.getName());
        // The row fits its version beside the link, so it always holds one.
        toolView.setVersion(installed && info.getVersion() != null ? info.getVersion() : "");
        // For example, a tool that is installed but has a null version shows neither a version nor
        // "not installed".
        toolView.setVersionVisibility(installed && info.getVersion() != null);
        toolView.setNotInstalledVisibility(!installed);
        if (offered) {
            toolView.setLink(linkText, linkAction);
            toolView.setIcon();
        }
        // Visibility is set on every call, so a row that stops offering a link hides the previous
        // one.
        toolView.setIconVisibility(offered);
        toolView.setLinkVisibility(offered);
        toolView.setTextBoldness(installed);
    }

    /** The licence as a notification, for the popovers opened from the tile. */
    @NotNull
    private NotificationMessage licenseNotification() {
        // Copies the volatile licence once so the null check and the read see the same value. A
        // null licence gives empty content.
        final StandardEditionLicense current = license;
        return new NotificationMessage(com.solnotix.controller.NotificationMessage.newBuilder()
            .setId(NotificationMessage.LICENSE_ID)
            .setTitle(Messages.getMessage("NotificationLicenseTitle"))
            .setContent(current == null ? "" : current.getMessage())
            .build(), com.solnotix.controller.Message.Severity.Warning);
    }
}
