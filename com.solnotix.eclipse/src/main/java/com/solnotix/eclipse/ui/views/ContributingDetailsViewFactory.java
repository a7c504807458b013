/*
 * Workbench view that builds a ContributingDetailsViewImpl in its parent and binds it to the
 * presenter provider taken from the service provider; focus and disposal pass through to that
 * view.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.services.view.ContributingDetailPresenterProvider;
import com.solnotix.eclipse.EclipseIDE;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class ContributingDetailsViewFactory extends ViewPart {
    public static final String ID = "com.solnotix.eclipse.ui.views.ContributingDetailsViewFactory";

    private ContributingDetailsViewImpl contributingDetailsView;

    @Override
    public void createPartControl(Composite parent) {
        contributingDetailsView = new ContributingDetailsViewImpl(parent);
        ContributingDetailPresenterProvider presenterProvider = EclipseIDE.getServiceProvider()
                                                                                 .getService(ContributingDetailPresenterProvider.class);
        // Binding follows construction, since the presenter is handed the finished view.
        presenterProvider.bindToContributingDetailView(contributingDetailsView);
    }
    
    @Override
    public void setFocus() {
        // Guards calls made before createPartControl or after dispose.
        if (contributingDetailsView != null) {
            contributingDetailsView.setFocus();
        }
    }

    @Override
    public void dispose() {
        if (contributingDetailsView != null) {
            contributingDetailsView.dispose();
            // Cleared so a later setFocus or dispose is a no-op.
            contributingDetailsView = null;
        }
        super.dispose();
    }

}
