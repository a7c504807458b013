package com.solnotix.core.issues.views;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import com.solnotix.controller.v1.services.issues.Relationship;
import com.solnotix.core.issues.models.RemoteIssueDetails;
import com.solnotix.core.models.issues.IssueImpact;

/**
 * Details pane of an issue fetched from a server (team and local views).
 */
public interface RemoteDetailsView {
    /**
     * Sets the issue details the pane belongs to. The header and field setters take their values
     * separately.
     */
    void setModel(RemoteIssueDetails model);

    /**
     * Sets the header: impact, title and the "view on server" button.
     */
    void setHeader(IssueImpact severity, String title, String viewInServerButtonText, String issueUrl, Runnable viewOnServer);

    /**
     * Sets the common fields (impact, detected-by, related issues, scan date, id).
     */
    void setCommonFields(IssueImpact severity, String detectedBy, List<Relationship> relationships, String scanDate,
                         String issueId, Consumer<Integer> relatedToAction, Runnable issueIdCopyAction);

    /** Sets the labelled values and the groups below them. */
    void setStringFields(Collection<RemoteIssueDetails.StringDetail> fields, List<RemoteIssueDetails.DataGroup> additionalGroups);

    /** Called with the url of a value link the user clicks. */
    void setStringFieldLinkAction(Consumer<String> onStringFieldLinkClicked);

    /** Called with the url of a group value link the user clicks. */
    void setGroupStringFieldLinkAction(Consumer<String> onGroupStringFieldLinkClicked);

    /** Hides the occurrences panel (issues without occurrences). */
    void hideOccurrencesPanel();
}
