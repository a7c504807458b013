/*
 * Lets each issue view register its presenter through a setter, and lets other code read the
 * presenter back as an Optional that stays empty until a view has registered.
 * loadLastManualScanState does two independent steps. First it replays the domain's last recorded
 * scan event through the scan state service. Then it asks the filter service to refilter the tab
 * that IssueCoordinatorImpl maps from that domain. The refilter runs even when nothing was
 * replayed.
 */
package com.solnotix.core.scan;

import com.solnotix.core.issues.presenters.TeamViewPresenter;
import com.solnotix.core.issues.presenters.localView.LocalViewPresenter;
import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.scan.service.ScanStateChangedEvent;
import com.solnotix.core.scan.service.ScanStateService;
import com.solnotix.core.scan.view.SASTIssuesViewPresenter;
import com.solnotix.core.scan.view.SCAIssuesViewPresenter;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.services.view.IssuesPresenterProvider;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the presenter of each issue view, the latest registration replacing earlier ones.
 * Loading the last manual scan state of a domain sends the latest scan state change of that
 * domain to the scan state subscribers again (the view presenters among them) and refilters the
 * domain's tab.
 */
public class IssuesPresenterProviderImpl extends ProviderBase implements IssuesPresenterProvider {
    /**
     * Volatile, so a presenter set on one thread is visible to getters on another; each field
     * holds only the most recently registered presenter and stays null until a view registers one.
     */
    private volatile SASTIssuesViewPresenter sastIssuesViewPresenter;
    private volatile SCAIssuesViewPresenter scaIssuesViewPresenter;
    private volatile TeamViewPresenter teamViewPresenter;
    private volatile LocalViewPresenter localViewPresenter;

    public IssuesPresenterProviderImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public void setSastIssuesViewPresenter(@NotNull SASTIssuesViewPresenter presenter) {
        sastIssuesViewPresenter = presenter;
    }

    @Override
    public void setScaIssuesViewPresenter(@NotNull SCAIssuesViewPresenter presenter) {
        scaIssuesViewPresenter = presenter;
    }

    @Override
    public void setTeamViewPresenter(@NotNull TeamViewPresenter presenter) {
        teamViewPresenter = presenter;
    }

    @Override
    public void setLocalViewPresenter(@NotNull LocalViewPresenter presenter) {
        localViewPresenter = presenter;
    }

    /**
     * Empty until setSastIssuesViewPresenter has been called; the other three getters behave the
     * same for their own setters.
     */
    @NotNull
    public Optional<SASTIssuesViewPresenter> getSastIssuesViewPresenter() {
        return Optional.ofNullable(sastIssuesViewPresenter);
    }

    @NotNull
    public Optional<SCAIssuesViewPresenter> getScaIssuesViewPresenter() {
        return Optional.ofNullable(scaIssuesViewPresenter);
    }

    @NotNull
    public Optional<TeamViewPresenter> getTeamViewPresenter() {
        return Optional.ofNullable(teamViewPresenter);
    }

    @NotNull
    public Optional<LocalViewPresenter> getLocalViewPresenter() {
        return Optional.ofNullable(localViewPresenter);
    }

    @Override
    public void loadLastManualScanState(@NotNull Domain domain) {
        ScansCoordinator scansCoordinator = getServiceProvider().getService(ScansCoordinator.class);
        ScanStateService scanStateService = getServiceProvider().getService(ScanStateService.class);
        // Replaying needs both services. If either is missing, or no scan of the domain has been
        // recorded yet, nothing is republished, but the tab is still refiltered below.
        if (scansCoordinator != null && scanStateService != null) {
            ScanStateChangedEvent last = scansCoordinator.getLastScanEvent(domain);
            if (last != null) {
                // Every current subscriber of the scan state service receives the stored event
                // again, as if it had just been published.
                scanStateService.publish(last);
            }
        }
        IssueFilterService filterService = getServiceProvider().getService(IssueFilterService.class);
        if (filterService != null) {
            // IssueCoordinatorImpl.getTab turns the domain into its issues tab; this runs whether
            // or not an event was replayed.
            filterService.filterIssuesAsync(IssueCoordinatorImpl.getTab(domain));
        }
    }
}
