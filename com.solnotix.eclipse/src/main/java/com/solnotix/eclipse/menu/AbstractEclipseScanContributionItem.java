/*
 * Builds the scan entries of a dynamic menu each time its items are requested. Subclasses supply
 * the command ID and whether the menu targets projects or single files. getContributionItems first
 * refreshes shared fields with the entitlement, running-scan and SAST auto-mode state. The item
 * getters then read that snapshot and pass it to buildCommandContributionItem, which sets each
 * item's label and enabled state from the values as they were at build time.
 */
package com.solnotix.eclipse.menu;

import com.solnotix.core.models.entitlement.Entitlement;
import com.solnotix.core.models.issues.Domain;
import com.solnotix.core.models.scan.ManualScanType;
import com.solnotix.core.models.scan.ScanMode;
import com.solnotix.core.scan.ScansCoordinator;
import com.solnotix.core.services.EntitlementService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.view.IssuesViewStateService;
import com.solnotix.eclipse.EclipseIDE;
import com.google.common.collect.ImmutableMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class AbstractEclipseScanContributionItem extends CompoundContributionItem
{
    /**
     * Chooses which item set getContributionItems builds: project selection gives three full-scan
     * items, and single selection gives two single-file items.
     */
    protected enum SelectionType
    {
        PROJECT_SELECTION,
        SINGLE_SELECTION
    }

    /**
     * Loaded once per instance from this plugin's bundle and used as the icon of every item built.
     */
    private final ImageDescriptor solnotixBrandIcon
            = AbstractUIPlugin.imageDescriptorFromPlugin("com.solnotix.eclipse",
            "src/main/resources/icons/blackduck_16x16.png");

    /**
     * Resolved when the instance is constructed; the two service fields below read it in their
     * initializers, so it must stay declared above them.
     */
    ServiceProvider serviceProvider = EclipseIDE.getServiceProvider();
    /**
     * Stays null until getContributionItems runs, and the item getters dereference it, so they may
     * only be called after that refresh.
     */
    Entitlement entitlement;
    ScansCoordinator scansCoordinator = serviceProvider.getService(ScansCoordinator.class);
    IssuesViewStateService issuesViewStateService = serviceProvider
            .getService(IssuesViewStateService.class);
    boolean isSASTScanRunning;
    boolean isSCAScanRunning;
    boolean isSASTInAutoMode;
    boolean isAnyProjectAccessible;

    // Constructor required for building concrete sub-classes.
    public AbstractEclipseScanContributionItem()
    {

    }

    public AbstractEclipseScanContributionItem(final String id)
    {
        super(id);
    }

    /**
     * Command ID to be used when triggering a manual scan action.
     *
     * @return Command ID String.
     */
    protected abstract String getScanCommandId();

    /**
     * Selection Type.
     *
     * @return SelectionType enum instance.
     */
    protected abstract SelectionType getScanSelectionType();

    @Override
    protected IContributionItem[] getContributionItems()
    {
        // Read again on every build, so a change in entitlement or scan state shows the next time
        // the items are built.
        entitlement = serviceProvider.getService(EntitlementService.class)
                .getCachedProductEntitlement();
        isSASTScanRunning = scansCoordinator.getIsScanRunning(Domain.SAST);
        isSCAScanRunning = scansCoordinator.getIsScanRunning(Domain.SCA);
        isSASTInAutoMode =
                issuesViewStateService.getSASTScanningMode() == ScanMode.AUTO;

        if (getScanSelectionType() == SelectionType.PROJECT_SELECTION)
        {
            // Only the full-scan items read this flag, so it is refreshed for project selection
            // only and keeps its old value otherwise.
            isAnyProjectAccessible = getIsAnyProjectAccessible();

            return new IContributionItem[] {getManualFullScanCoverityItem(),
                                            getManualFullScanSigmaItem(),
                                            getManualFullScanBlackDuckItem()};
        }
        else
        {
            return new IContributionItem[] {getManualSingleScanCoverityItem(),
                                            getManualSingleScanSigmaItem()};
        }
    }

    protected IContributionItem getManualSingleScanCoverityItem()
    {
        return buildCommandContributionItem("Run Code Analysis: Coverity Scan",
                ManualScanType.COVERITY_SINGLE_FILE,
                entitlement.isCoverityReadyToScan(),
                isSASTScanRunning,
                isSASTInAutoMode);
    }

    protected IContributionItem getManualFullScanCoverityItem()
    {
        // Full-scan items also need at least one accessible project. With an empty workspace or
        // only closed projects they stay disabled, and unless auto mode is on they are labelled
        // "(Not Enabled)".
        return buildCommandContributionItem("Run Code Analysis: Coverity Scan on all files",
                ManualScanType.COVERITY_FULL_SCAN,
                isAnyProjectAccessible && entitlement.isCoverityReadyToScan(),
                isSASTScanRunning,
                isSASTInAutoMode);
    }

    protected IContributionItem getManualSingleScanSigmaItem()
    {
        return buildCommandContributionItem("Run Code Analysis: Rapid Scan",
                ManualScanType.SIGMA_SINGLE_FILE,
                entitlement.isSigmaReadyToScan(),
                isSASTScanRunning,
                isSASTInAutoMode);
    }

    protected IContributionItem getManualFullScanSigmaItem()
    {
        return buildCommandContributionItem("Run Code Analysis: Rapid Scan on all files",
                ManualScanType.SIGMA_FULL_SCAN,
                isAnyProjectAccessible && entitlement.isSigmaReadyToScan(),
                isSASTScanRunning,
                isSASTInAutoMode);
    }

    protected IContributionItem getManualFullScanBlackDuckItem()
    {
        // This item tracks the SCA scan and passes false for auto mode, so the SAST auto setting
        // never disables it or adds the auto-mode suffix.
        return buildCommandContributionItem("Run Open Source Analysis Scan",
                ManualScanType.BLACK_DUCK_FULL_SCAN,
                isAnyProjectAccessible && entitlement.isBlackDuckReadyToScan(),
                isSCAScanRunning,
                false);
    }

    /**
     * Stops at the first accessible project; an empty workspace, or one with only closed projects,
     * gives false.
     */
    private boolean getIsAnyProjectAccessible()
    {
        final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        for (IProject p : root.getProjects())
        {
            if (p.isAccessible())
            {
                return true;
            }
        }
        return false;
    }

    private CommandContributionItem buildCommandContributionItem(
            final String label,
            final ManualScanType manualScanType,
            final boolean isReadyToScan,
            final boolean isScanRunning,
            final boolean isInAutoMode)
    {

        final StringBuilder labelBuilder = new StringBuilder(label);
        // Auto mode wins over readiness in the label: an item that is in auto mode and also not
        // ready shows only " (Auto Mode Enabled)". A running scan adds no suffix at all.
        if (isInAutoMode)
        {
            labelBuilder.append(" (Auto Mode Enabled)");
        }
        else if (!isReadyToScan)
        {
            labelBuilder.append(" (Not Enabled)");
        }

        // The command ID is used as the item ID as well. The only parameter carries the enum name,
        // for example "COVERITY_FULL_SCAN", so one command serves every scan type, told apart by
        // this value.
        final CommandContributionItemParameter parameters =
                new CommandContributionItemParameter(PlatformUI.getWorkbench()
                                                               .getActiveWorkbenchWindow(),
                        getScanCommandId(),
                        getScanCommandId(),
                        ImmutableMap.of("com.solnotix.eclipse.scan.manualScanType",
                                manualScanType.name()),
                        solnotixBrandIcon,
                        null,
                        null,
                        labelBuilder.toString(),
                        null,
                        null,
                        0,
                        null,
                        true);

        // isEnabled reads the values captured at build time, not live state. For example, ready,
        // not running and not in auto mode gives an enabled item, while ready with an SAST scan
        // running gives a disabled item with a plain label.
        return new CommandContributionItem(parameters)
        {

            @Override
            public boolean isEnabled()
            {
                return !isInAutoMode && isReadyToScan && !isScanRunning;
            }

            @Override
            public boolean isVisible()
            {
                // Kept visible even when disabled, so a disabled entry still shows with its
                // suffix.
                return true;
            }
        };

    }
}
