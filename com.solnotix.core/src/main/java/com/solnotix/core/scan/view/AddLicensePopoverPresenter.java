package com.solnotix.core.scan.view;

import com.solnotix.core.license.LicenseService;
import com.solnotix.core.models.license.StandardEditionLicense;
import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.models.view.AddLicenseModel;
import com.solnotix.core.models.view.AddLicensePopoverView;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.events.PluginEventService;
import com.solnotix.core.services.events.types.license.LicenseStateEvent;
import com.solnotix.core.services.events.types.license.LicenseStateEventFilter;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.Messages;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

/**
 * The add-licence popover: a picked licence file is handed to the controller, and its answer is
 * shown as valid or, in the controller's own words, refused. Continue closes the popover and
 * tells listeners the licence changed.
 */
public class AddLicensePopoverPresenter extends ProviderBase {
    private final AddLicensePopoverView view;
    private final Runnable onCloseAction;

    public AddLicensePopoverPresenter(@NotNull ServiceProvider serviceProvider, @NotNull AddLicensePopoverView view,
                                      @NotNull Runnable onCloseAction) {
        super(serviceProvider);
        this.view = view;
        this.onCloseAction = onCloseAction;
        // The same close action is given to the view's close button and kept for Continue, so both
        // paths close the popover the same way.
        view.setOnCloseAction(onCloseAction);
        view.setOnLicenseSelected(this::onLicenseSelected);
        // The path passed by the view is ignored; Continue does not re-read the selected file.
        view.setOnContinueClicked(path -> onContinue());
        view.setOnContactSupportClicked(() -> PresenterActions.contactSupport(serviceProvider));
        view.setOnContactSalesClicked(() -> PresenterActions.contactSales(serviceProvider));
    }

    /** Starts with an empty licence path; the notification carries nothing this popover shows. */
    public void parseNotification(@NotNull NotificationMessage notificationMessage) {
        // The notification's content is not read; each showing starts from an empty licence path.
        view.setModel(new AddLicenseModel(""));
    }

    private void onLicenseSelected(@NotNull String path) {
        // With directExecutor the callback runs on whichever thread completes the future. If the
        // future is already done, it runs at once on this thread.
        Futures.addCallback(getServiceProvider().getService(LicenseService.class).addLicenseAsync(path),
            new com.google.common.util.concurrent.FutureCallback<StandardEditionLicense>() {
                @Override
                public void onSuccess(StandardEditionLicense license) {
                    view.updateLicenseStatusUI(license.isValid(), getStatusText(license));
                }

                @Override
                public void onFailure(@NotNull Throwable t) {
                    // String.valueOf turns a missing exception message into the text "null"
                    // instead of throwing.
                    view.updateLicenseStatusUI(false, String.valueOf(t.getMessage()));
                }
            }, MoreExecutors.directExecutor());
    }

    private void onContinue() {
        // The popover is closed first. The licence-state event is then sent asynchronously,
        // filtered to a successful standard-edition registration.
        onCloseAction.run();
        getServiceProvider().getService(PluginEventService.class).notifyPluginEventListenersAsync(new LicenseStateEvent(),
            EnumSet.of(LicenseStateEventFilter.SUCCESSFUL_STANDARD_EDITION_REGISTRATION));
    }

    /** A valid licence says so; any other answer shows what the controller said. */
    @NotNull
    static String getStatusText(@NotNull StandardEditionLicense license) {
        return license.isValid() ? Messages.getMessage("AddLicenseValid") : license.getMessage();
    }
}
