/*
 * The constructor fills the view's title and details from message templates that carry the tool's
 * display name, and wires the close and update actions; the presenter keeps no state of its own
 * after construction.
 */
package com.solnotix.core.scan.view;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.core.models.view.ProductTileEnum;
import com.solnotix.core.models.view.UpdatePopoverView;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.Messages;

import java.text.MessageFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Offers the update of a scan tool to a new version; updating also closes the popover.
 */
public class UpdatePopoverPresenter extends ProviderBase {

    public UpdatePopoverPresenter(@NotNull ServiceProvider serviceProvider, @NotNull UpdatePopoverView view,
                                  @NotNull LicensedToolsConfig.Type toolType, @NotNull String version,
                                  @NotNull Runnable updateToolAction, @NotNull Runnable onCloseAction) {
        super(serviceProvider);
        view.setTitle(MessageFormat.format(Messages.getMessage("UpdatePopoverTitle"), getToolName(toolType)));
        // The details template receives the tool name as {0} and the version as {1}.
        view.setDetails(MessageFormat.format(Messages.getMessage("UpdatePopoverDetails"), getToolName(toolType), version));
        view.setOnCloseAction(onCloseAction);
        // The update runs before the close; if updateToolAction throws, onCloseAction does not
        // run.
        view.setUpdateAction(() -> {
            updateToolAction.run();
            onCloseAction.run();
        });
    }

    /** Display name of a scan tool. */
    @NotNull
    static String getToolName(@NotNull LicensedToolsConfig.Type toolType) {
        switch (toolType) {
            case Coverity:
                return ProductTileEnum.COVERITY.getName();
            case Blackduck:
                return ProductTileEnum.BLACKDUCK.getName();
            // Every type other than Coverity and Blackduck is shown as Rapid Scan Static.
            default:
                return Messages.getMessage("ProductTileRapidScanStatic");
        }
    }
}
