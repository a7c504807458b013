package com.solnotix.eclipse.utils;

import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.EclipseIDE;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/** Utils for manipulation of current project. */
public final class EclipseProjectUtils {

  private static final CSLogger logger = Logger.getLogger(EclipseProjectUtils.class.getName());

  /**
   * Converts the path of a resource inside of a project to a workspace absolute path string.
   *
   * @param projectRelativePath The resource path
   * @return The absolute path to the resource, or an empty string if the resource isn't found.
   */
  public static String getAbsolutePathFromProjectRelativePath(IPath projectRelativePath) {
    IResource resource =
        ResourcesPlugin.getWorkspace().getRoot().findMember(projectRelativePath);

    // findMember returns null for resources not in the workspace, which is reported as an empty
    // string.
    return resource == null //
            ? "" //
            : resource.getLocation().toString();
  }

  /**
   * Utility to transform an Eclipse file into a java File.
   *
   * @param f eclipse file to be transformed
   * @return the {@link File} version of the eclipse file, null if not found
   */
  public static File eclipseFileToJavaFile(IFile f) {
    IPath location = f.getLocation();
    if (location != null) {
      return location.toFile();
    } else {
      return null;
    }
  }

  /**
   * Find's an {@link IEditorPart} that's being used to display the contents of a certain file on
   * disk.
   *
   * @param path the path to the file on disk
   * @return an instance of {@link IEditorPart}, null if the file isn't being edited
   */
  public static IEditorPart findEditorPart(String path) {
    IWorkbenchPage workbenchPage = EclipseIDE.getActivePage();
    if (workbenchPage == null) {
      return null;
    }

    // iterate through the opened editors to try and find a text editor
    // that matches the given File
    for (IEditorReference reference : workbenchPage.getEditorReferences()) {
      try {
        IEditorInput editorInput = reference.getEditorInput();
        if (!(editorInput instanceof IFileEditorInput)) {
          continue;
        }

        IFile iFile = ((IFileEditorInput) editorInput).getFile();
        // Comparison is an exact string match against the absolute file path, so the caller must
        // pass the same form of path.
        if (iFile != null
            && iFile.getLocation() != null
            && path.equals(iFile.getLocation().toFile().getAbsolutePath())) {
          // Passing false returns the editor only if already created and does not restore it.
          return reference.getEditor(false);
        }
      } catch (PartInitException e) {
        logger.info("Error while finding text editor for path", e);
      }
    }

    return null;
  }

  /**
   * Only the active page's editors are considered; files without a local file system location are
   * skipped.
   */
  public static Set<IFile> getOpenIFiles() {
    IWorkbenchPage workbenchPage = EclipseIDE.getActivePage();
    Set<IFile> openFiles = new HashSet<>();
    if (workbenchPage == null) {
      return openFiles;
    }

    // collect the files of all opened editors that have a location
    for (IEditorReference reference : workbenchPage.getEditorReferences()) {
      try {
        IEditorInput editorInput = reference.getEditorInput();
        if (!(editorInput instanceof IFileEditorInput)) {
          continue;
        }

        IFile iFile = ((IFileEditorInput) editorInput).getFile();
        if (iFile != null && iFile.getLocation() != null) {
          openFiles.add(iFile);
        }
      } catch (PartInitException e) {
        logger.info("Error while finding open IFiles", e);
      }
    }

    return openFiles;
  }

  /**
   * Returns the open file whose absolute location equals path, or null if none of the active
   * page's editors show it.
   */
  public static IFile findEditorFile(String path) {
    Set<IFile> openFiles = getOpenIFiles();
    for (IFile file : openFiles) {
      if (path.equals(file.getLocation().toFile().getAbsolutePath())) {
        return file;
      }
    }
    return null;
  }

  /**
   * Returns all currently open text editors.
   *
   * @return set of currently opened {@link ITextEditor}s
   */
  public static Set<ITextEditor> getOpenTextEditors() {
    Set<ITextEditor> openDocuments = new HashSet<>();

    // Returns an empty set when no workbench or window list is available.
    if (PlatformUI.getWorkbench() == null || PlatformUI.getWorkbench().getWorkbenchWindows() == null) {
      return openDocuments;
    }

    // iterate through all the open windows
    for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {

      // iterate through all the open pages
      for (IWorkbenchPage page : window.getPages()) {

        // iterate through all the open editors
        for (IEditorReference reference : page.getEditorReferences()) {
          try {
            IEditorInput editorInput = reference.getEditorInput();
            if (!(editorInput instanceof IFileEditorInput)) {
              continue;
            }

            IFile iFile = ((IFileEditorInput) editorInput).getFile();
            if (iFile != null && iFile.getLocation() != null) {
              // Passing true restores editors not yet created, which can instantiate lazily opened
              // editors.
              IEditorPart editorPart = reference.getEditor(true);

              // only care about text editors
              ITextEditor textEditor = ITextEditorFromEditorPart(editorPart);
              if (textEditor != null) {
                openDocuments.add(textEditor);
              }
            }
          } catch (PartInitException e) {
            logger.info("Error while getting IEditorInput", e);
          }
        }
      }
    }

    logger.trace("total number of open text editors is " + openDocuments.size());
    return openDocuments;
  }

  /**
   * Gets an ITextEditor instance for the given IEditorPart. TextEditor instances will
   * return a text editor. MultiPageEditorPart instances will return their selected page's text
   * editor.
   *
   * @param editorPart An IEditorPart of any type
   * @return a text editor instance if the editor part is a text editor or if it is a multi page
   *     editor part with a text editor selected page
   */
  public static ITextEditor ITextEditorFromEditorPart(IEditorPart editorPart) {
    // Returns null for null input, non-text editors, or multi-page editors whose selected page is
    // not a text editor.
    ITextEditor textEditor = null;

    if (editorPart instanceof ITextEditor) {
      textEditor = (ITextEditor) editorPart;
    } else if (editorPart instanceof MultiPageEditorPart) {
      MultiPageEditorPart multiPageEditorPart = (MultiPageEditorPart) editorPart;
      Object selectedPage = multiPageEditorPart.getSelectedPage();
      if (selectedPage instanceof ITextEditor) {
        textEditor = (ITextEditor) selectedPage;
      }
    }
    return textEditor;
  }
}
