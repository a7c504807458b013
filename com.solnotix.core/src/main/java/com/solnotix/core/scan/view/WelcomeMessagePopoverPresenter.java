package com.solnotix.core.scan.view;

import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.models.view.StatusViewTabEnum;
import com.solnotix.core.models.view.WelcomeMessagePopoverView;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UrlService;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.services.view.StatusViewPresenterProvider;

import org.jetbrains.annotations.NotNull;

/**
 * The welcome popover: quick tours and documentation open in the browser, product links open the
 * products tab.
 */
public class WelcomeMessagePopoverPresenter extends ProviderBase {
    private final WelcomeMessagePopoverView view;

    public WelcomeMessagePopoverPresenter(@NotNull ServiceProvider serviceProvider, @NotNull WelcomeMessagePopoverView view,
                                          @NotNull Runnable onCloseAction) {
        super(serviceProvider);
        this.view = view;
        // Looked up once at construction; every browse handler below uses this instance.
        final UrlService urlService = serviceProvider.getService(UrlService.class);
        view.setOnCloseAction(onCloseAction);
        view.setOnSolnoTixQuickTourLinkClicked(() -> PresenterActions.browse(serviceProvider, urlService.getStandardEditionQuickTourAddress()));
        view.setOnCoverityQuickTourLinkClicked(() -> PresenterActions.browse(serviceProvider, urlService.getCoverityQuickTourAddress()));
        view.setOnBlackDuckQuickTourClicked(() -> PresenterActions.browse(serviceProvider, urlService.getBlackDuckQuickTourAddress()));
        view.setOnPolarisQuickTourClicked(() -> PresenterActions.browse(serviceProvider, urlService.getPolarisQuickTourAddress()));
        // Both documentation links get the same handler.
        view.setOnManualScansDocLinkClicked(urlService::getDocumentationAction);
        view.setOnDocumentationLinkClicked(urlService::getDocumentationAction);
        view.setOnSBOMEmailRequestClicked(() -> PresenterActions.contactSupport(serviceProvider));
        // Closes the popover before switching the overview to the products tab; all product links
        // share this action.
        final Runnable openProducts = () -> {
            onCloseAction.run();
            serviceProvider.getService(StatusViewPresenterProvider.class).openSelectedNavigationPanel(StatusViewTabEnum.PRODUCTS);
        };
        view.setOnProductsAndLicensesLinkClicked(openProducts);
        view.setOnPolarisProductLinkClicked(openProducts);
        view.setOnCoverityProductLinkClicked(openProducts);
        view.setOnBlackDuckSCAProductLinkClicked(openProducts);
        view.setOnSRMProductLinkClicked(openProducts);
        view.setOnCSSEProductLinkClicked(openProducts);
    }

    /** A notification with a title gives the popover its title; otherwise the view keeps its own. */
    public void parseNotification(@NotNull NotificationMessage notificationMessage) {
        // An empty title keeps the title the view already has.
        if (!notificationMessage.getTitle().isEmpty()) {
            view.setTitleText(notificationMessage.getTitle());
        }
    }
}
