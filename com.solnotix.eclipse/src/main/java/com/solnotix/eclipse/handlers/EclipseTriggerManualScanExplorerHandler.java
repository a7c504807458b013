/*
 * Maps the first element of the explorer's structured selection to the resource a manual scan
 * should cover and hands it to requestScan. A file is scanned alone, while a selected project and
 * an empty selection both lead to the workspace root, which the base class expands into all
 * accessible projects for the Sigma tool. Any other element type is logged and ignored, and an
 * exception anywhere in the step is logged so that the command returns normally.
 */
package com.solnotix.eclipse.handlers;

import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Eclipse explorer view handler that triggers a manual scan of the selected file or project.
 *
 */
public class EclipseTriggerManualScanExplorerHandler extends AbstractEclipseTriggerManualScanHandler {

    public static final String commandId = "com.solnotix.eclipse.command.EclipseTriggerManualScanExplorer";

    private static final CSLogger logger = Logger.getLogger(EclipseTriggerManualScanExplorerHandler.class);

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        try {
            ISelection selection = HandlerUtil.getCurrentSelection(event);
            // Selections that are not structured, such as a text selection, fall through without a
            // scan.
            if (selection instanceof StructuredSelection) {
                StructuredSelection ss = (StructuredSelection) selection;
                // Only the first element counts; in a multi-selection the others are ignored.
                Object firstElement = ss.getFirstElement();

                if (firstElement instanceof IFile) {
                    requestScan((IFile) firstElement, event);
                } else if (firstElement instanceof IProject) {
                    IProject project = (IProject) firstElement;
                    // A project selection scans the workspace root rather than the project itself,
                    // so for Sigma every accessible project is analyzed together.
                    requestScan(project.getWorkspace().getRoot(), event);
                } else if (firstElement == null) { // nothing selected: scan the whole workspace
                    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
                    requestScan(root, event);
                } else if (firstElement != null) {
                    logger.error("Unable to scan active file '" + firstElement.toString() + "' of type '" + firstElement.getClass()
                            + "' in common handler");
                }
            }
        } catch (Exception e) {
            // Errors end here, including an unknown scan type parameter rejected in the base
            // class; execute still returns null.
            logger.error("An exception occurred while triggering manual scan of active file");
        }

        return null;
    }

}
