/*
 * Builds the column models for the issue tables. The team and local view lists each hold four
 * columns, with one shared severity column first, while the code analysis and open source analysis
 * lists are empty. getSeverity and getPolicyViolations return new placeholder models.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.models.issues.tabs.strategies.TableColumnsProvider;
import com.solnotix.core.models.view.ColumnModel;
import com.solnotix.core.models.view.IssuesModelImpl;
import com.google.common.collect.ImmutableList;

/**
 * Provides table column configurations to Eclipse for views that need to display tables.
 */
public class TableColumnsProviderImpl implements TableColumnsProvider {
    /**
     * The same instance is put first in both the team list and the local list, so any change to it
     * shows in both.
     */
    final ColumnModel severityColumn = new ColumnModel(false, true, 35, "", "severity", true);

	@Override
	public ImmutableList<ColumnModel> getCodeAnalysisColumns() {
		return ImmutableList.of();
	}

	@Override
	public ImmutableList<ColumnModel> getOpenSourceAnalysisColumns() {
		return ImmutableList.of();
	}

	@Override
	public ImmutableList<ColumnModel> getTeamViewColumns() {
	    // These column models are created again on each call; only severityColumn is reused.
	    final ColumnModel typeColumn = new ColumnModel(false, false, 150, IssuesModelImpl.REMOTE_COLUMN_TYPE, "type", true);
	    final ColumnModel domainColumn = new ColumnModel(false, false, 50, IssuesModelImpl.DOMAIN_COLUMN, "domain", true);
	    final ColumnModel locationColumn = new ColumnModel(false, false, 150, IssuesModelImpl.COLUMN_LOCATION, "location", true);

		// The list order sets the column order, so location comes before domain here even though
		// domain is built first.
		return ImmutableList.of(severityColumn, typeColumn, locationColumn, domainColumn);
	}

	@Override
	public int getDefaultWidth() {
		return -1;
	}

	@Override
	public ColumnModel getSeverity() {
		// This is a new object with zero and empty-string arguments, not the severityColumn field.
		return new ColumnModel(false, false, 0, "", "", true);
	}

	@Override
	public ColumnModel getPolicyViolations() {
		return new ColumnModel(false, false, 0, "", "", true);
	}

	@Override
	public ImmutableList<ColumnModel> getLocalViewColumns() {
	     final ColumnModel typeColumn = new ColumnModel(false, false, 100, IssuesModelImpl.REMOTE_COLUMN_TYPE, "type", true);
	     final ColumnModel locationColumn = new ColumnModel(false, false, 100, IssuesModelImpl.COLUMN_LOCATION, "location", true);
	     final ColumnModel firstDetectedColumn = new ColumnModel(false, false, 150, IssuesModelImpl.COLUMN_FIRST_DETECTED, "firstdetected", true);

	    return ImmutableList.of(severityColumn, typeColumn, locationColumn, firstDetectedColumn);
	}
}
