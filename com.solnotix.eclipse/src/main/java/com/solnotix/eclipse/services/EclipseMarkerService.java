/*
 * Finds the solnotix marker on the line last clicked in the vertical ruler of the active text
 * editor. It goes from the active page to the active editor and requires a text editor whose input
 * is a workspace file. It then compares each marker's lineNumber attribute with the clicked line
 * and returns the first match. It returns null when any step finds nothing or the marker lookup
 * fails.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.EclipseIDE;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.ITextEditor;

public class EclipseMarkerService implements MarkerService {
  private static final CSLogger logger = Logger.getLogger(EclipseMarkerService.class.getName());

  @Override
  public IMarker findClickedMarker() {
    IWorkbenchPage activePage = EclipseIDE.getActivePage();
    if (activePage == null) {
      return null;
    }

    IEditorPart editor = activePage.getActiveEditor();

    if (!(editor instanceof ITextEditor)) {
      return null;
    }

    // Only text editors with a file-based input are searched. Any other input type has no file.
    if (!(editor.getEditorInput() instanceof IFileEditorInput)) {
      return null;
    }
    IFileEditorInput input = (IFileEditorInput) editor.getEditorInput();

    if (input == null) {
      return null;
    }

    IFile f = input.getFile();
    ITextEditor textEditor = (ITextEditor) editor;
    IVerticalRulerInfo rulerInfo = textEditor.getAdapter(IVerticalRulerInfo.class);

    try {
      // Only markers of the com.solnotix.markers type are searched, including subtypes.
      IMarker[] projectMarkers = f.findMarkers("com.solnotix.markers", true, IResource.DEPTH_INFINITE);
      // The ruler reports a 0-based line while the lineNumber attribute is 1-based, so a click on
      // the first line gives 0 + 1 = 1.
      int lineNumber = rulerInfo.getLineOfLastMouseButtonActivity() + 1;

      for (IMarker markerInLine : projectMarkers) {
        // A marker with no lineNumber attribute reads as 0.
        int markerLineNumber = markerInLine.getAttribute("lineNumber", 0);

        if (markerLineNumber == lineNumber) {
          // When several markers share the line, the one that findMarkers lists first is returned.
          return markerInLine;
        }
      }
    } catch (CoreException e1) {
      // @formatter:off
      logger.info(e1);
      // @formatter:on
    }

    // Reached when no marker sits on the clicked line, or when findMarkers threw a CoreException,
    // which is only logged.
    return null;

  }

}
