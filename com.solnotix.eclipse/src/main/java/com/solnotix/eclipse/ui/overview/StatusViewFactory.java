package com.solnotix.eclipse.ui.overview;

import com.solnotix.core.services.EntitlementService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.events.types.product.EntitlementStateEventFilter;
import com.solnotix.core.services.view.StatusViewPresenterProvider;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.EclipseIDE;

import java.text.MessageFormat;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Eclipse view part that builds the status panel, binds it to its presenter, and shows the alert
 * count in the title.
 */
public class StatusViewFactory extends ViewPart {

    public final static String VIEW_ID = "com.solnotix.eclipse.ui.views.StatusView";

    private EclipseStatusView view;

    /**
     * This is the method used by Eclipse to display the view's contents
     *
     */
    @Override
    public void createPartControl(final Composite parent) {
        final ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();

        view = new EclipseStatusView(parent);
        // The listener is registered before binding, so alert counts pushed during binding already
        // update the title.
        view.getNotificationsTabView().setOnAlertsCountChanged(this::setPartName);

        serviceProvider
            .getService(StatusViewPresenterProvider.class)
            .bindToStatusView(view);

        // This asks for entitlement state for all products only after the presenter is bound, so
        // the first events reach the view.
        serviceProvider.getService(EntitlementService.class).broadcastEntitlementStateEvents(EntitlementStateEventFilter.ALL_PRODUCTS);
    }

    // Setting the focus for the window to the view
    @Override
    public void setFocus() {
        if (view != null) {
            view.setFocus();
        }
    }

    @Override
    public void dispose() {
        if (view != null) {
            view.dispose();
            // The field is cleared so that a later setFocus after dispose does nothing.
            view = null;
        }
        super.dispose();
    }

    /**
     * Set the part name in the view title which includes the alerts count.
     *
     * @param alertCount the alert count
     */
    public void setPartName(final int alertCount) {
        // The alert count fills the first placeholder of the StatusViewTitle pattern.
        super.setPartName(
            MessageFormat.format(Messages.getMessage("StatusViewTitle"), alertCount)
        );
    }
}
