/*
 * Implements the editor service for Eclipse: it opens a file at a line, closes editors, shows and
 * hides issue markers, and reports the active editor's file. Work that touches the workbench runs
 * through Threading.runOnMainThread, which blocks, or runOnMainThreadAsync, which returns a
 * future. Markers are kept in the inherited markers map, keyed by a path with system separators
 * and then by start line. The show, hide and remove calls all read and change that map, so each
 * one normalizes its path with FilenameUtils.separatorsToSystem before any lookup. When only a
 * file is given, its events are read from the IssueCoordinator service.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.models.issues.CodeEvent;
import com.solnotix.core.models.issues.EventMarker;
import com.solnotix.core.models.resources.Resource;
import com.solnotix.core.scan.IssueCoordinator;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.services.concurrent.utils.MoreFutures;
import com.solnotix.core.services.impl.AbstractEditorService;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.event.EclipseEventMarker;
import com.solnotix.eclipse.resources.EclipseResource;
import com.solnotix.eclipse.ui.util.MarkerUtils;
import com.solnotix.eclipse.utils.EclipseProjectUtils;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

public class EclipseEditorService extends AbstractEditorService {
  private static final CSLogger logger = Logger.getLogger(EclipseEditorService.class.getName());

  @Override
  public ListenableFuture<Boolean> openTextEditorAsync(String path, int lineNumber, boolean focus) {
    // The future resolves to FALSE only when the editor fails to open or the line offset is
    // invalid; every other outcome, including nothing to select, resolves to TRUE.
    return Threading.runOnMainThreadAsync(input -> {
      IEditorPart editorPart;

      try {
        File file = new File(path);
        // One location can match several workspace IFiles, and the first is used; when none match,
        // the file is opened directly from the local file system.
        IFile[] potentialResources = EclipseIDE.getMatchingIFilesForFile(file);
        IFile resource = null;

        if (potentialResources.length != 0) {
          resource = potentialResources[0];
        }

        IWorkbenchPage page = EclipseIDE.getActivePage();

        if (resource != null) {
          editorPart = IDE.openEditor(page, resource, false);
        } else {

          IFileStore fileStore = EFS.getLocalFileSystem().fromLocalFile(file);

          // Directories and missing paths cannot be opened, so the call stops here but still
          // resolves to TRUE.
          if (fileStore.fetchInfo().isDirectory() || !fileStore.fetchInfo().exists()) {
            return Futures.immediateFuture(Boolean.TRUE);
          }

          editorPart = IDE.openEditorOnFileStore(page, fileStore);
        }

        // A multi-page form editor wraps its pages, so its active inner page is used in the search
        // for a text editor.
        if (editorPart instanceof FormEditor) {
          editorPart = ((FormEditor) editorPart).getActiveEditor();
        }

        // An editor with no text view opens without any line positioning, and this still counts as
        // success.
        if (!(editorPart instanceof ITextEditor)) {
          return Futures.immediateFuture(Boolean.TRUE);
        }

        ITextEditor textEditor = (ITextEditor) editorPart;

        try {
          IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
          int lineIndex = Math.min(document.getNumberOfLines() - 1, lineNumber - 1);

          IRegion lineInfo = document.getLineInformation(lineIndex);
          // A length of 0 puts the caret at the start of the line without selecting any text.
          textEditor.selectAndReveal(lineInfo.getOffset(), 0);
          if (focus) {
            textEditor.setFocus();
          }
        } catch (BadLocationException e) {
          logger.warn("Bad location while trying to select and reveal in editor.", e);
          return Futures.immediateFuture(Boolean.FALSE);
        }
      } catch (PartInitException e) {
        // A PartInitException from either open call resolves to FALSE.
        logger.warn(MessageFormat.format("Error while trying to open {0} in editor.", path), e);
        return Futures.immediateFuture(Boolean.FALSE);
      }
      return Futures.immediateFuture(Boolean.TRUE);
    });
  }


  @Override
  public ListenableFuture<Void> closeEditorAsync(String path) {
    return Threading.runOnMainThreadAsync(input -> {
      IWorkbenchPage page = EclipseIDE.getActivePage();
      // With no active page there is no editor to close, so the future resolves to null right
      // away.
      if (page == null) {
        return null;
      }

      IEditorPart editorPart = EclipseProjectUtils.findEditorPart(path);
      page.closeEditor(editorPart, false);
      return null;
    });
  }

  @Override
  public ListenableFuture<Void> showMarkersAsync(String file) {
    // The path is normalized first because it is the key into the markers map and must match the
    // form that showEventMarkers stores.
    String normalizedFile = FilenameUtils.separatorsToSystem(file);

    File maybeFile = new File(normalizedFile);
    // Directories and missing paths resolve to null at once, without touching the editor.
    if (!maybeFile.isFile()) {
      logger.trace(MessageFormat.format("Tried to show markers for {0} which is not a file", normalizedFile));
      return MoreFutures.immediateNull();
    }

    IssueCoordinator issueCoordinator = EclipseIDE.getServiceProvider().getService(IssueCoordinator.class);
    // Events are read before the switch of threads, so the lambda renders only this snapshot.
    List<CodeEvent> events = issueCoordinator.getAllEvents(normalizedFile);

    return Threading.runOnMainThreadAsync(input -> {
      showEventMarkers(events, normalizedFile);
      return null;
    });
  }

  /**
   * Groups events by start line and keeps one marker per line in the file's map entry. An existing
   * marker is reused, so repeated calls add events to it instead of stacking new markers. Nothing
   * is rendered when the file has no workspace IFile or no open editor part.
   */
  private void showEventMarkers(List<CodeEvent> events, String path) {
    String normalizedFile = FilenameUtils.separatorsToSystem(path);
    // The entry is created before the file and editor checks, so a file that is not open still
    // gets an empty synchronized per-line map.
    markers.putIfAbsent(normalizedFile, Collections.synchronizedMap(new LinkedHashMap<>()));
    IFile resource = EclipseProjectUtils.findEditorFile(normalizedFile);

    if (resource == null) {
      return;
    }

    IEditorPart editorPart = EclipseProjectUtils.findEditorPart(normalizedFile);
    if (editorPart == null) {
      return;
    }

    Map<Integer, EventMarker> markerMap = markers.get(normalizedFile);

    // LinkedHashMultimap keeps insertion order and drops an event equal to one already stored for
    // the same line.
    LinkedHashMultimap<Integer, CodeEvent> eventsForLine = LinkedHashMultimap.create();

    for (CodeEvent event : events) {
      eventsForLine.put(event.getStartLineNumber(), event);
    }

    // Add events to the marker map, if necessary
    for (Integer line : eventsForLine.keySet()) {
      EventMarker marker = markerMap.get(line);
      for (CodeEvent event : eventsForLine.get(line)) {
        if (marker == null) {
          // Create marker, if it does not exist
          marker = new EclipseEventMarker(event, editorPart, resource);
          markerMap.put(event.getStartLineNumber(), marker);
        }
        marker.addEvent(event);
      }

      // Only render marker, if it's not already visible
      if (marker != null && !marker.isShown()) {
        // The isShown check keeps visible markers from being drawn again; hideMarkersAsync(String)
        // clears the flag so they are drawn on the next show.
        marker.showMarker();
      }
    }
  }

  @Override
  public ListenableFuture<Void> hideMarkersAsync(String file) {
    String normalizedFile = FilenameUtils.separatorsToSystem(file);
    return Threading.runOnMainThreadAsync(input -> {
      // Editor markers are deleted, but the marker objects stay in the map with isShown false, so
      // a later show call renders them again instead of building new ones.
      if (markers.containsKey(normalizedFile)) {
        MarkerUtils.deleteMarkersInEditor(normalizedFile);
        markers.get(normalizedFile).values().forEach(marker -> {
          marker.setIsShown(false);
        });
      }
      updateMap(normalizedFile);
      return null;
    });
  }

  @Override
  public String getCurrentEditorFile() {
    // The AtomicReference carries the lambda's result out. It stays empty when there is no
    // file-backed active editor or the run fails, and getCurrentEditorFileResource reads empty as
    // no file.
    AtomicReference<String> path = new AtomicReference<>();
    path.set("");
    try {
      // runOnMainThread blocks until the lambda finishes, so the return below sees the value the
      // lambda set.
      Threading.runOnMainThread(input -> {
        IFile file = getCurrentEclipseFile();
        if (file != null) {
          File f = EclipseProjectUtils.eclipseFileToJavaFile(file);
          if (f != null) {
            path.set(FilenameUtils.separatorsToSystem(f.getAbsolutePath()));
          }
        }
        return null;
      });
    } catch (ExecutionException e) {
      logger.warn(e);
    }
    return path.get();
  }

  @Override
  public ListenableFuture<Void> hideMarkersAsync(List<CodeEvent> events, String file) {
    String path = FilenameUtils.separatorsToSystem(file);
    Set<EventMarker> markersToRemove = new HashSet<>();

    // A file that was never shown has no entry, so there is nothing to hide.
    if (!markers.containsKey(path)) {
      return MoreFutures.immediateNull();
    }

    // Iterate over all rendered markers and remove the ones that match the filter
    markers.get(path).values().forEach(marker -> {
      List<CodeEvent> markerEvents = marker.getEvents();
      for (CodeEvent event : events) {
        if (markerEvents.contains(event)) {
          markersToRemove.add(marker);
        }
      }
    });

    return Threading.runOnMainThreadAsync(input -> {
      markersToRemove.forEach(marker -> marker.hideAndRemoveMarker());
      // Removing through the values view deletes those line entries from the map, so a later show
      // builds fresh markers for those lines.
      markers.get(path).values().removeAll(markersToRemove);
      return null;
    });
  }

  @Override
  public ListenableFuture<Void> showMarkersAsync(List<CodeEvent> events, String file) {
    String normalizedFile = FilenameUtils.separatorsToSystem(file);
    return Threading.runOnMainThreadAsync(input -> {
      showEventMarkers(events, normalizedFile);
      return null;
    });
  }

  @Override
  public void reloadCurrentEditorFile() {
    try {
      Threading.runOnMainThread(input -> {
        IFile file = getCurrentEclipseFile();
        if (file != null) {
          try {
            // On a file, DEPTH_ONE refreshes only that file from disk.
            file.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
          } catch (CoreException e) {
            logger.warn("Exception occurred while trying to refresh the file", e);
          }
        }
        return null;
      });
    } catch (ExecutionException e) {
      logger.warn(e);
    }
  }


  /**
   * Returns the active editor's IFile, or null when there is no active page, no active editor, or
   * an input not backed by a workspace file.
   */
  private IFile getCurrentEclipseFile() {
    IWorkbenchPage page = EclipseIDE.getActivePage();
    if (page != null) {
      IEditorPart part = page.getActiveEditor();
      if (part != null) {
        IEditorInput input = part.getEditorInput();
        if (input instanceof IFileEditorInput) {
          return ((IFileEditorInput) input).getFile();
        }
      }
    }
    return null;
  }

  @Override
  public Resource getCurrentEditorFileResource() {
    String filePath = this.getCurrentEditorFile();
    if (filePath.isEmpty()) {
      return null;
    }
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    IPath location = Path.fromOSString(filePath);
    // getFileForLocation gives null for paths outside project locations, so
    // findFilesForLocationURI is tried next and its first match is used.
    IFile ifile = workspace.getRoot().getFileForLocation(location);

    if (ifile == null) {
      IFile[] files = workspace.getRoot().findFilesForLocationURI(location.toFile().toURI());
      if (files != null && files.length > 0) {
        return new EclipseResource(files[0]);
      }
      return null;
    }

    return new EclipseResource(ifile);
  }

  @Override
  public Boolean isProjectOpen() {
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    IProject[] projects = workspace.getRoot().getProjects();

    // True whenever the workspace root lists at least one project.
    if (projects.length > 0) {
      return true;
    } else {
      return false;
    }
  }
}
