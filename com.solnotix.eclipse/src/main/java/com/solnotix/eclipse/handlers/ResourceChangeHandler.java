/*
 * Listens to workspace resource changes and refreshes the plugin's analysis context when a change
 * looks like one that alters the project structure. resourceChanged walks the event's delta tree
 * with a single reusable visitor. For each delta that isRebuildEvent accepts, the visitor marks
 * the captured analysis context stale, resets the status view and tells IssueCoordinator whether a
 * project is open now. Deltas that qualify are not descended into, while the others are walked
 * through their children.
 */
package com.solnotix.eclipse.handlers;

import com.solnotix.core.models.view.ErrorStateEnum;
import com.solnotix.core.scan.IssueCoordinator;
import com.solnotix.core.services.AnalysisContextService;
import com.solnotix.core.services.EditorService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.view.StatusViewPresenterProvider;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * This eclipse event handler is responsible for delegating resource change events to the global plugin.
 *
 */
public class ResourceChangeHandler implements IResourceChangeListener {

    private static final CSLogger logger = Logger.getLogger(ResourceChangeHandler.class.getName());

    private final ServiceProvider serviceProvider;

    /**
     * The visitor holds no state of its own, so one instance is created in the constructor and
     * reused for every event.
     */
    private final WorkspaceModificationVisitor workspaceModificationVisitor;

    private final class WorkspaceModificationVisitor implements IResourceDeltaVisitor {

       @Override
       public boolean visit(IResourceDelta delta) throws CoreException {
          // The refresh runs once per qualifying delta, so an event that adds several sibling
          // files runs it several times.
          if (isRebuildEvent(delta)) {
              AnalysisContextService contextService = serviceProvider.getService(AnalysisContextService.class);
              contextService.markCaptureAsStale();
              StatusViewPresenterProvider statusViewProvider =
                      serviceProvider.getService(StatusViewPresenterProvider.class);
              // The status is reset to NoProjectOpen before IssueCoordinator receives the current
              // project-open state from EditorService.
              statusViewProvider.updateStatusView(ErrorStateEnum.NoProjectOpen);
              IssueCoordinator issueCoordinator = serviceProvider.getService(IssueCoordinator.class);
              boolean projectOpen = serviceProvider.getService(EditorService.class).isProjectOpen();
              issueCoordinator.updateOnProjectOpen(projectOpen);
             // Returning false skips this delta's children, since the resource itself was already
             // treated as added, removed or reconfigured.
             return false;
          }
          return true;
       }
     }

    public ResourceChangeHandler(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
        this.workspaceModificationVisitor = new WorkspaceModificationVisitor();
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
       try {
           // A CoreException from the walk is logged as a warning, and deltas not yet visited at
           // that point are not processed.
           event.getDelta().accept(workspaceModificationVisitor);
         } catch (CoreException e) {
             logger.warn(e);
         }
    }

    private boolean isRebuildEvent(IResourceDelta delta) {
        if (delta == null) {
            return false;
        }

        // If the resource has been added or removed
        if (delta.getKind() == IResourceDelta.ADDED || delta.getKind() == IResourceDelta.REMOVED) {
            return true;
        }

        // If the content of a .project or .properties file has changed
        if (delta.getKind() == IResourceDelta.CHANGED && (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
            // Only content changes of files count here; a change that sets other flags without
            // CONTENT fails the test above.
            final IResource resource = delta.getResource();
            if (resource instanceof IFile) {
                final String extension = resource.getFileExtension();
                if (extension != null) {
                    // String.matches requires the whole extension to fit the pattern. For a
                    // .project file the extension is "project" and matches, "classpath" does not,
                    // and any extension ending in project or properties, such as "myproject", also
                    // matches.
                    final String projectFileRegex = ".*project";
                    final String propertiesFileRegex = ".*properties";
                    return extension.matches(projectFileRegex) || extension.matches(propertiesFileRegex);
                }
            }
        }

        return false;
    }
}
