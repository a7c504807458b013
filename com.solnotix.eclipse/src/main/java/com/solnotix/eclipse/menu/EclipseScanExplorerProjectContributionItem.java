/*
 * Offers the full-project Coverity, Rapid and Open Source scan items in the Project Explorer. It
 * shares its command ID with the single-file explorer variant.
 */
package com.solnotix.eclipse.menu;

/**
 * Dynamic contribution menu for Project Explorer View.
 *
 */
public class EclipseScanExplorerProjectContributionItem extends AbstractEclipseScanContributionItem
{
    @Override
    protected String getScanCommandId()
    {
        return "com.solnotix.eclipse.command.EclipseTriggerManualScanExplorer";
    }

    @Override
    protected SelectionType getScanSelectionType()
    {
        return SelectionType.PROJECT_SELECTION;
    }
}
