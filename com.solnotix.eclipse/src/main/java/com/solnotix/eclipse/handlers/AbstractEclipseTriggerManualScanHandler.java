/*
 * Shared base for the manual-scan command handlers: subclasses pick an IResource from the editor
 * or the selection and call requestScan with the triggering event. The scan kind comes from the
 * event's MANUAL_SCAN_TYPE parameter, converted to a ManualScanType that supplies both the scan
 * tier and the tool type. The resources are wrapped as EclipseResource values and passed as an
 * immutable set to ScanService for an asynchronous, user-requested scan.
 */
package com.solnotix.eclipse.handlers;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.analysis.RefreshResultsRequest;
import com.solnotix.core.models.resources.Resource;
import com.solnotix.core.models.scan.ManualScanType;
import com.solnotix.core.scan.ScanService;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.resources.EclipseResource;
import com.google.common.collect.ImmutableSet;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;

public abstract class AbstractEclipseTriggerManualScanHandler extends AbstractHandler {

    /**
     * The parameter value must be the exact name of a ManualScanType constant; Enum.valueOf throws
     * for an unknown name and for a missing (null) one.
     */
    public static final String MANUAL_SCAN_TYPE = "com.solnotix.eclipse.scan.manualScanType";

    protected void requestScan(IResource resource, ExecutionEvent event) {
        // A null resource requests nothing.
        if (resource != null) {
            String manualScanTypeName = event.getParameter(MANUAL_SCAN_TYPE);
            ManualScanType manualScanType = ManualScanType.valueOf(manualScanTypeName);
            // Only the Sigma tool expands the workspace root into its projects; any other tool
            // type, or any other resource, is scanned as the single resource given.
            if ((resource instanceof IWorkspaceRoot) && (manualScanType.getToolType() == LicensedToolsConfig.Type.Sigma)) {
                // this is a special case handler, we're analyzing sigma for multiple projects
                // in the case we are scanning the workspace root
                ImmutableSet.Builder<Resource> projectsBuilder = ImmutableSet.builder();
                IProject[] allProjects = ((IWorkspaceRoot) resource).getProjects();
                for (IProject p : allProjects) {
                    // Closed or missing projects are skipped, so the set can end up empty.
                    if (p.isAccessible()) {
                        projectsBuilder.add(new EclipseResource(p));
                    }
                }
                createScanRequest(event, projectsBuilder.build());
                return;
            }

            EclipseResource eclipseResource = new EclipseResource(resource);
            createScanRequest(event, ImmutableSet.of(eclipseResource));
        }
    }

    private void createScanRequest(ExecutionEvent event, ImmutableSet<Resource> resources) {
        // This empty check turns a workspace with no accessible projects into a no-op instead of a
        // scan of nothing.
        if (!resources.isEmpty()) {
            // The parameter is parsed again rather than passed in, so both methods depend on the
            // same event carrying it.
            String manualScanTypeName = event.getParameter(MANUAL_SCAN_TYPE);
            ManualScanType manualScanType = ManualScanType.valueOf(manualScanTypeName);
            ScanService scanService = EclipseIDE.getServiceProvider().getService(ScanService.class);
            scanService.requestScanAsync(resources, manualScanType.getScanTier(), RefreshResultsRequest.Trigger.UserRequested, manualScanType.getToolType());
        }
    }
}
