package com.solnotix.eclipse.handlers;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.EditorPart;

/**
 * Eclipse part handler that triggers a manual scan of the active file.
 *
 *
 */
public class EclipseTriggerManualScanEditorHandler extends AbstractEclipseTriggerManualScanHandler {

    public static final String commandId = "com.solnotix.eclipse.command.EclipseTriggerManualScanEditor";

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Acts only when the active editor is an EditorPart showing a workspace file; other editor kinds
        // are ignored.
        IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
        if (activeEditor instanceof EditorPart && activeEditor.getEditorInput() instanceof IFileEditorInput) {
            EditorPart editorPart = (EditorPart) activeEditor;
            IFileEditorInput input = (IFileEditorInput) editorPart.getEditorInput();
            requestScan(input.getFile(), event);
        }

        return null;
    }

}
