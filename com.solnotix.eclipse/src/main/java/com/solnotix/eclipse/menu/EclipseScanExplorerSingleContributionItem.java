/*
 * Offers the single-file scan items under the same explorer command as the project variant, but
 * without the Open Source item.
 */
package com.solnotix.eclipse.menu;

public class EclipseScanExplorerSingleContributionItem extends AbstractEclipseScanContributionItem
{
    @Override
    protected String getScanCommandId()
    {
        return "com.solnotix.eclipse.command.EclipseTriggerManualScanExplorer";
    }

    @Override
    protected SelectionType getScanSelectionType()
    {
        return SelectionType.SINGLE_SELECTION;
    }
}
