/*
 * Offers the two single-file scan items, Coverity and Rapid, under the editor's manual-scan
 * command.
 */
package com.solnotix.eclipse.menu;

public class EclipseScanEditorContributionItem extends AbstractEclipseScanContributionItem
{
    @Override
    protected String getScanCommandId()
    {
        return "com.solnotix.eclipse.command.EclipseTriggerManualScanEditor";
    }

    @Override
    protected SelectionType getScanSelectionType()
    {
        return SelectionType.SINGLE_SELECTION;
    }
}
