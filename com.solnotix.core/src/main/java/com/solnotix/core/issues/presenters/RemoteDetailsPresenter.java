/*
 * Fills a details pane with one server issue. The static detailsOf turns the issue into a details
 * model with type and location fields, plus the events and main event when the issue carries
 * details. showIssue pushes that model, the header, the common fields and the string fields to the
 * view. Every link in the pane and the header's view-on-server link goes through openUrl, which
 * hands a non-empty address to the web browser service.
 */
package com.solnotix.core.issues.presenters;

import java.net.MalformedURLException;
import java.net.URL;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.solnotix.core.issues.models.RemoteIssueDetails;
import com.solnotix.core.issues.views.RemoteDetailsView;
import com.solnotix.core.models.issues.CodeEvent;
import com.solnotix.core.models.issues.RemoteIssue;
import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.WebBrowserService;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

/**
 * Fills the details pane of the team or local view with one server issue.
 */
public class RemoteDetailsPresenter {
    private static final CSLogger logger = Logger.getLogger(RemoteDetailsPresenter.class.getName());

    private final ServiceProvider serviceProvider;
    private final RemoteDetailsView view;
    private final SolnoTixIssuesTab tab;

    public RemoteDetailsPresenter(@NotNull ServiceProvider serviceProvider, @NotNull RemoteDetailsView view, @NotNull SolnoTixIssuesTab tab) {
        this.serviceProvider = serviceProvider;
        this.view = view;
        this.tab = tab;
        // Both kinds of field link share one handler, so empty or malformed addresses are treated
        // the same way wherever they are clicked.
        view.setStringFieldLinkAction(this::openUrl);
        view.setGroupStringFieldLinkAction(this::openUrl);
    }

    /**
     * The details of an issue as its row reports them: location, file and line, and its events
     * once loaded.
     */
    @NotNull
    public static RemoteIssueDetails detailsOf(@NotNull RemoteIssue issue) {
        List<RemoteIssueDetails.StringDetail> fields = new ArrayList<>();
        fields.add(new RemoteIssueDetails.StringDetail(Messages.getMessage("RemoteIssueDetailsType"), issue.getTypeDisplayText(), null));
        fields.add(new RemoteIssueDetails.StringDetail(Messages.getMessage("RemoteIssueDetailsLocation"),
                issue.getIssueFilePathWithLineNo(), null));
        // An issue whose details are not loaded yet gets an empty event list and no main event
        // instead of failing.
        List<CodeEvent> events = issue.hasDetails() ? issue.getDetails().getEvents() : List.of();
        CodeEvent mainEvent = issue.hasDetails() ? issue.getDetails().getMainEvent() : null;
        return new RemoteIssueDetails(issue.getTypeDisplayText(), null, fields, List.of(), events, mainEvent, null);
    }

    /** Shows the issue in the pane; must run on the UI thread. */
    public void showIssue(@NotNull RemoteIssue issue) {
        RemoteIssueDetails details = detailsOf(issue);
        view.setModel(details);
        // A null URL is shown as an empty link text, and the click still goes to openUrl, which
        // ignores null or empty addresses.
        view.setHeader(issue.getIssueImpact(), details.getTitle(), Messages.getMessage("RemoteIssueDetailsViewOnServer"),
                details.getUrl() == null ? "" : details.getUrl(), () -> openUrl(details.getUrl()));
        // In the local view the issue is marked as detected locally; in every other tab the
        // issue's domain name is shown in that place.
        String detectedBy = tab == SolnoTixIssuesTab.LOCAL_VIEW
                ? Messages.getMessage("RemoteIssueDetailsDetectedLocally")
                : issue.getDomainName();
        // The first-detection instant is formatted in the medium localized style in the system
        // time zone; an issue without one shows an empty date.
        String scanDate = issue.getFirstDetectedInstant() == null ? ""
                : DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withZone(ZoneId.systemDefault())
                        .format(issue.getFirstDetectedInstant());
        // No tags are passed and the index callback does nothing; the copy action puts the issue's
        // external id on the clipboard.
        view.setCommonFields(issue.getIssueImpact(), detectedBy, List.of(), scanDate, issue.getExternalId(), index -> { },
                () -> new ClipboardAction().accept(issue.getExternalId()));
        view.setStringFields(details.getStringDetails(), details.getDataGroups());
        // The occurrences panel is hidden for every issue shown through this presenter.
        view.hideOccurrencesPanel();
    }

    private void openUrl(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        // A missing browser service drops the request silently, and a malformed address is only
        // logged, so a bad link never throws into the view.
        WebBrowserService browser = serviceProvider.getService(WebBrowserService.class);
        try {
            if (browser != null) {
                browser.browse(new URL(url));
            }
        } catch (MalformedURLException e) {
            logger.warn("Cannot open " + url, e);
        }
    }
}
