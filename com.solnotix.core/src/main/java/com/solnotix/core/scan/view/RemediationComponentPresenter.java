package com.solnotix.core.scan.view;

import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.models.view.DefaultPopoverModel;
import com.solnotix.core.models.view.RemediationView;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Presenter of the remediation section of the scan-details popover: lists the remediation actions
 * a notification offers (or, for a failed scan without any, exporting the logs and contacting
 * support) and runs the action whose button is clicked.
 */
public class RemediationComponentPresenter extends ProviderBase {
    private static final CSLogger logger = Logger.getLogger(RemediationComponentPresenter.class.getName());

    /**
     * Ids matched in onRemediationClicked; the default actions use COLLECT_DIAGNOSTICS and
     * CONTACT_SUPPORT.
     */
    static final String COLLECT_DIAGNOSTICS = "remediation.collect.diagnostics";
    static final String CONTACT_SUPPORT = "remediation.contact.support";
    static final String CONTACT_SALES = "remediation.contact.sales";

    private final RemediationView view;

    public RemediationComponentPresenter(@NotNull ServiceProvider serviceProvider, @NotNull RemediationView view,
                                         @NotNull DefaultPopoverModel model) {
        super(serviceProvider);
        this.view = view;
        view.setModel(model);
        view.setCloseButtonVisible(false);
        view.setOnRemediationButtonClicked(this::onRemediationClicked);
        // Open-folder clicks go to the static handler shared with the scan-details popover.
        view.setOnOpenFolderButtonClicked(ScanDetailsPopoverPresenter::openContainingFolder);
    }

    @NotNull
    public RemediationView getView() {
        return view;
    }

    /**
     * Replaces the sections by the remediation actions of the notification; a failed scan whose
     * notification offers none gets the default actions.
     */
    public void showRemediations(@NotNull NotificationMessage message, boolean scanFailed) {
        // The view is reset first, so each call replaces the previous sections instead of adding
        // to them.
        view.resetUI();
        boolean anyAction = false;
        for (com.solnotix.controller.NotificationMessage.AdditionalContent content : message.getAdditionalContentList()) {
            // Content without remediation actions is skipped entirely, even when it has a title or
            // text.
            if (content.getRemediationActionsCount() == 0) {
                continue;
            }
            anyAction = true;
            // An empty title is passed as null.
            view.addSection(content.getTitle().isEmpty() ? null : content.getTitle(), content.getContent(),
                    content.getRemediationActionsList());
        }
        // The defaults appear only for a failed scan; a successful scan without actions shows no
        // sections.
        if (!anyAction && scanFailed) {
            view.addHeader(Messages.getMessage("ScanDetailsRemediationHeader"));
            view.addSection(null, null, getDefaultRemediations());
        }
    }

    @NotNull
    static List<com.solnotix.controller.NotificationMessage.AdditionalContent.RemediationAction> getDefaultRemediations() {
        return ImmutableList.of(
                com.solnotix.controller.NotificationMessage.AdditionalContent.RemediationAction.newBuilder()
                        .setId(COLLECT_DIAGNOSTICS).setContent(Messages.getMessage("ExportLogsButtonText")).build(),
                com.solnotix.controller.NotificationMessage.AdditionalContent.RemediationAction.newBuilder()
                        .setId(CONTACT_SUPPORT).setContent(Messages.getMessage("DefaultRemediationContactSupportTitle")).build());
    }

    /**
     * Contact actions open their page; exporting the logs is done by the export view's own
     * presenter, so it needs nothing here.
     */
    private void onRemediationClicked(@NotNull String remediationId) {
        switch (remediationId) {
            case CONTACT_SUPPORT:
                PresenterActions.contactSupport(getServiceProvider());
                break;
            case CONTACT_SALES:
                PresenterActions.contactSales(getServiceProvider());
                break;
            case COLLECT_DIAGNOSTICS:
                // Needs no handling here; unknown ids fall to the default branch and are only
                // logged.
                break;
            default:
                logger.info("No action for remediation " + remediationId);
                break;
        }
    }
}
