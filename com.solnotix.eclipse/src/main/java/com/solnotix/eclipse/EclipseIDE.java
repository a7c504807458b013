/*
 * Groups static workbench helpers in an enum with no constants, so it cannot be instantiated. They
 * fetch the ServiceProvider, find the active page, show or create views through one shared private
 * method, map a local file to workspace files, check for open editors, read the workspace location
 * and get the modal dialog shell. Most of the lookups return null when no window or page is
 * active, or when the call fails.
 */
package com.solnotix.eclipse;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum EclipseIDE{;
    public static final String BUNDLE_SYMBOLIC_NAME = Activator.ID;
    private static final CSLogger logger = Logger.getLogger(EclipseIDE.class.getName());

    @NotNull
    public static ServiceProvider getServiceProvider() {
        // Looks up the ServiceProvider registered as a workbench service; Activator and
        // StartupActions get core services through it.
        return PlatformUI.getWorkbench().getService(ServiceProvider.class);
    }

    /**
     * Returns null when the workbench has no active window.
     */
    public static IWorkbenchPage getActivePage() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null) {
            return window.getActivePage();
        }
        return null;
    }

    @Nullable
    public static IViewPart showView(String id) {
        // VIEW_ACTIVATE opens the view and gives it focus.
        return createView(id, IWorkbenchPage.VIEW_ACTIVATE);
    }

    @Nullable
    public static IViewPart createView(String id) {
        // VIEW_CREATE creates the view without bringing it to the front.
        return createView(id, IWorkbenchPage.VIEW_CREATE);
    }

    /**
     * Returns null when there is no active page, or when PartInitException is thrown, which is
     * logged; the secondary id is passed as null.
     */
    private static IViewPart createView(final String id, int viewMode) {
        try {
            IWorkbenchPage page = getActivePage();
            if (page != null) {
                return page.showView(id,null,viewMode);
            }
            return null;
        } catch (PartInitException e) {
            logger.error(e);;
            return null;
        }
    }

    /**
     * One location can match several workspace resources, for example through linked folders or
     * nested projects; the result is empty when none match.
     */
    public static IFile[] getMatchingIFilesForFile(File file) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot workspaceRoot = workspace.getRoot();
        return workspaceRoot.findFilesForLocationURI(file.toURI());
    }

    /**
     * True only when the active page has zero editor references.
     */
    public static boolean noFilesOpen(){
        if ( PlatformUI.getWorkbench().getActiveWorkbenchWindow().
                getActivePage().getEditorReferences().length == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns null and logs the error if the workspace root location cannot be read.
     */
    public static String getWorkspacePath(){
        String workspacePath = null;
        try{
            workspacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
        }catch (Exception e) {
            logger.error("Could not get workspace path.", e);
        }
        return workspacePath;
    }

    @Nullable
    public static Shell getShell(){
        return PlatformUI.getWorkbench().getModalDialogShellProvider().getShell();
    }
}
