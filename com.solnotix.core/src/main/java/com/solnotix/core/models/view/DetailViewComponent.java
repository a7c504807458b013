package com.solnotix.core.models.view;

import com.solnotix.core.issues.views.RemoteDetailsCardLayoutView;
import com.solnotix.core.issues.views.RemoteDetailsView;

/**
 * Side panel next to an issue table that hosts the details of the selected issue.
 */
public interface DetailViewComponent {
    /**
     * Shows the placeholder when the view is empty, otherwise the composite of the content type.
     */
    void showOrReplaceComposite(SidePanelContentTypeEnum contentType, boolean isViewEmpty);

    /** Whether a composite of the content type is visible. */
    boolean isContentTypeVisible(SidePanelContentTypeEnum contentType);

    /** Brings the composite of the content type to the top. */
    void switchTo(SidePanelContentTypeEnum contentType);

    /**
     * Replaces the details card of the local view's panel with a new one in its loading state.
     * Only the local view's panel holds such cards.
     */
    default RemoteDetailsCardLayoutView getLocalViewIssueDetailsCardLayoutImpl(Runnable resetScrollPane) {
        // Every panel but the local view's keeps this default, so callers must know they hold that
        // panel.
        throw new UnsupportedOperationException("This side panel holds no local-view details card");
    }

    /**
     * Returns the details pane inside the current local-view card. Only the local view's panel
     * holds such cards.
     */
    default RemoteDetailsView getLocalViewIssueDetailsImpl() {
        // Same rule as above; without the override this always throws.
        throw new UnsupportedOperationException("This side panel holds no local-view details card");
    }
}
