/*
 * Workbench part listener that keeps the plugin's analysis state in step with editors. Opening a
 * text editor registers its document with the Sigma service. Activating an editor whose input is
 * an existing workspace file re-runs the code-analysis issue filter asynchronously. Closing any
 * part broadcasts ALL_FILES_CLOSED once no files remain open. Services come from the provider
 * given at construction, except the open-file check, which goes through EclipseIDE.
 */
package com.solnotix.eclipse.handlers;

import com.solnotix.core.models.tabs.SolnoTixIssuesTab;
import com.solnotix.core.scan.IssueFilterService;
import com.solnotix.core.services.PluginStateService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.resources.EclipseResource;
import com.solnotix.eclipse.sigma.SigmaServiceImpl;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

public class FileEditorOpenListener implements IPartListener {

    private final ServiceProvider serviceProvider;

    public FileEditorOpenListener(ServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public void partOpened(IWorkbenchPart part) {
        // Only ITextEditor parts are reported; other parts, such as views, are ignored on open.
        if (part instanceof ITextEditor) {
            ITextEditor textEditor = (ITextEditor) part;
            SigmaServiceImpl.documentOpened(textEditor);
        }
    }

    @Override
    public void partActivated(IWorkbenchPart part) {
        // refilter issues whenever an editor of an existing file is activated
        if (part instanceof IEditorPart) {
            IEditorPart editor = (IEditorPart) part;
            IEditorInput input= editor.getEditorInput();
            if (input instanceof FileEditorInput) {
                FileEditorInput fei = (FileEditorInput) input;
                IFile file = fei.getFile();
                EclipseResource eclipseResource = new EclipseResource(file);
                // The existence check skips editors whose file is not present on disk, so no
                // filtering is started for them.
                if (eclipseResource.getFile().exists()) {
                    IssueFilterService filterService = serviceProvider.getService(IssueFilterService.class);
                    // Filtering is queued asynchronously so that activating the editor does not
                    // wait for it, and it targets the CODE_ANALYSIS tab whichever file was
                    // activated.
                    filterService.filterIssuesAsync(SolnoTixIssuesTab.CODE_ANALYSIS);
                }
            }
        }
    }

    @Override
    public void partBroughtToTop(IWorkbenchPart part) {}

    @Override
    public void partClosed(IWorkbenchPart part) {
        // Every closed part, view or editor, triggers the check; the notification is sent only
        // when EclipseIDE reports that no files are open.
        if (EclipseIDE.noFilesOpen()) {
            PluginStateService psService = serviceProvider.getService(PluginStateService.class);
            psService.notifyListenersOfStateChange(PluginStateService.PluginStateTypeEnum.ALL_FILES_CLOSED);
        }
    }

    @Override
    public void partDeactivated(IWorkbenchPart part) {}

}
