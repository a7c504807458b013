/*
 * Builds per-tab strategies on request: get wraps the tab in an anonymous strategy that, whenever
 * columns are asked for, looks up the TableColumnsProvider service and picks the list matching the
 * tab. No strategy is cached, and the service is looked up on each call rather than at
 * construction.
 */
package com.solnotix.core.models.issues.tabs.strategies;

import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.models.view.ColumnModel;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;
import com.google.common.collect.ImmutableList;

import org.jetbrains.annotations.NotNull;

/**
 * Strategies whose columns come from the IDE's {@link TableColumnsProvider}; without one a tab has
 * no predefined columns.
 */
public class IssuesTabStrategyProviderImpl extends ProviderBase implements IssuesTabStrategyProvider {

    public IssuesTabStrategyProviderImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    @NotNull
    @Override
    public IssuesTabStrategy get(@NotNull SolnoTixIssuesTab tab) {
        // A new strategy object per call; it keeps only the tab and reaches the services through
        // the enclosing provider.
        return new IssuesTabStrategy() {
            @NotNull
            @Override
            public SolnoTixIssuesTab getTab() {
                return tab;
            }

            @NotNull
            @Override
            public ImmutableList<ColumnModel> getIssueTableColumns() {
                // Looked up each time rather than held, so the columns follow whatever the service
                // provider returns at that moment.
                TableColumnsProvider columns = getServiceProvider().getService(TableColumnsProvider.class);
                if (columns == null) {
                    return ImmutableList.of();
                }
                // LOCAL_VIEW, the one remaining tab, takes the default branch; any tab constant
                // added later would also get the local-view columns unless given its own case.
                switch (tab) {
                    case CODE_ANALYSIS:
                        return columns.getCodeAnalysisColumns();
                    case OPEN_SOURCE_ANALYSIS:
                        return columns.getOpenSourceAnalysisColumns();
                    case TEAM_VIEW:
                        return columns.getTeamViewColumns();
                    default:
                        return columns.getLocalViewColumns();
                }
            }
        };
    }
}
