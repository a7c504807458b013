package com.solnotix.core.scan.view;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.Message;
import com.solnotix.core.models.license.StandardEditionLicense;
import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.models.view.NotificationsTabModel;
import com.solnotix.core.models.view.NotificationsTabView;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UiComponentFactory;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.services.events.PluginEventService;
import com.solnotix.core.services.events.types.toolstate.ToolStateEventFilter;
import com.solnotix.core.services.events.types.toolstate.ToolStateEventListener;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.services.impl.ToolStateService;
import com.solnotix.core.utils.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The notifications tab: the welcome notification, then the licence notification while the
 * standard-edition licence is not valid, then the download notification while the controller
 * downloads scan tools. The count goes to the view (and so to the part title); selecting an alert
 * opens its popover.
 */
public class NotificationsTabPresenter extends ProviderBase {
    private final NotificationsTabView view;
    /**
     * The whole list is replaced on each rebuild. Readers take the reference once so that an index
     * and the list it points into stay consistent.
     */
    private volatile List<NotificationMessage> alerts = List.of();
    private volatile StandardEditionLicense license;
    private volatile boolean disposed;
    /**
     * Kept in a field so dispose removes the same instance that was added.
     */
    private final ToolStateEventListener toolStateListener = event -> onToolStateChanged();

    public NotificationsTabPresenter(@NotNull ServiceProvider serviceProvider, @NotNull NotificationsTabView view) {
        super(serviceProvider);
        this.view = view;
        view.setOnAlertSelected(this::showAlert);
        // The licence is not known yet, so the first list holds the welcome and, while a tool
        // downloads, the download alert.
        updateAlerts(null);
        serviceProvider.getService(PluginEventService.class).addPluginEventListener(toolStateListener, ToolStateEventFilter.SAST);
    }

    /** Stops following the tool downloads. */
    public void dispose() {
        disposed = true;
        getServiceProvider().getService(PluginEventService.class).removePluginEventListener(toolStateListener);
    }

    private void onToolStateChanged() {
        Threading.runOnMainThreadAsync(ignored -> {
            // An event already on its way when the view closed must not reach the closed view.
            if (disposed || view instanceof Widget widget && widget.isDisposed()) {
                // dispose also unregisters the listener, so no further tool events are posted for
                // the closed view.
                dispose();
            } else {
                // Reuses the last licence given to updateAlerts, so a tool event keeps the licence
                // alert.
                updateAlerts(license);
            }
            return null;
        });
    }

    /** Rebuilds the alerts for the given licence (null while it is not known). */
    public void updateAlerts(@Nullable StandardEditionLicense license) {
        this.license = license;
        final ToolStateService toolState = getServiceProvider().getService(ToolStateService.class);
        final List<LicensedToolsConfig.Type> downloading = new ArrayList<>();
        // Tools are checked in this fixed order, which is also their order in the download alert's
        // text.
        for (LicensedToolsConfig.Type type : List.of(LicensedToolsConfig.Type.Sigma, LicensedToolsConfig.Type.Coverity, LicensedToolsConfig.Type.Blackduck)) {
            if (toolState.getToolInfo(type).isDownloading()) {
                downloading.add(type);
            }
        }
        // The list order is the row order that showAlert indexes: welcome at 0, then the licence
        // if not valid, then the download alert last.
        alerts = buildAlerts(license);
        if (!downloading.isEmpty()) {
            alerts.add(buildDownloadAlert(downloading));
        }
        view.setModel(new NotificationsTabModel(alerts));
        view.updateAlertsCount();
    }

    @NotNull
    public List<NotificationMessage> getAlerts() {
        return alerts;
    }

    /** The alerts for a licence state: always the welcome, plus the licence when it is not valid. */
    @NotNull
    public static List<NotificationMessage> buildAlerts(@Nullable StandardEditionLicense license) {
        final List<NotificationMessage> result = new ArrayList<>();
        result.add(new NotificationMessage(com.solnotix.controller.NotificationMessage.newBuilder()
            .setId(NotificationMessage.WELCOME_ID)
            .setTitle(Messages.getMessage("NotificationWelcomeTitle"))
            .build(), Message.Severity.Info));
        // A null licence counts as not yet known, so it gives no licence alert.
        if (license != null && !license.isValid()) {
            result.add(new NotificationMessage(com.solnotix.controller.NotificationMessage.newBuilder()
                .setId(NotificationMessage.LICENSE_ID)
                .setTitle(Messages.getMessage("NotificationLicenseTitle"))
                .setContent(license.getMessage())
                .build(), Message.Severity.Warning));
        }
        return result;
    }

    /** The download alert: which tools are being downloaded, for the download popover. */
    @NotNull
    private static NotificationMessage buildDownloadAlert(@NotNull List<LicensedToolsConfig.Type> downloading) {
        // Names are joined with ", ", e.g. two downloading tools give "A, B", which fills the {0}
        // of the download content title.
        final String tools = downloading.stream().map(UpdatePopoverPresenter::getToolName).collect(Collectors.joining(", "));
        return new NotificationMessage(com.solnotix.controller.NotificationMessage.newBuilder()
            .setId(NotificationMessage.DOWNLOAD_ID)
            .setTitle(Messages.getMessage("NotificationDownloadTitle"))
            .addAdditionalContent(com.solnotix.controller.NotificationMessage.AdditionalContent.newBuilder()
                .setTitle(MessageFormat.format(Messages.getMessage("NotificationDownloadContentTitle"), tools))
                .setContent(Messages.getMessage("NotificationDownloadContent")))
            .build(), Message.Severity.Info);
    }

    /** Opens the popover of the alert at this index over the alert list. */
    public void showAlert(int index) {
        // Read once, because a rebuild on another thread may replace the list between the bounds
        // check and the get.
        final List<NotificationMessage> current = alerts;
        // An index outside the current list, such as a stale selection after a rebuild shrank it,
        // opens nothing.
        if (index < 0 || index >= current.size()) {
            return;
        }
        final NotificationMessage alert = current.get(index);
        final UiComponentFactory uiComponentFactory = getServiceProvider().getService(UiComponentFactory.class);
        switch (alert.getId()) {
            case NotificationMessage.WELCOME_ID:
                uiComponentFactory.showWelcomePopover(view, alert);
                break;
            case NotificationMessage.DOWNLOAD_ID:
                uiComponentFactory.showDownloadPopover(view, alert);
                break;
            // The licence alert, and any other id, gets the default popover.
            default:
                uiComponentFactory.showDefaultPopover(view, alert);
                break;
        }
        // The factory fills the popover first, so the view shows the new content.
        view.showPopover();
    }
}
