/*
 * Chooses which marker type a source line gets from the code events on that line, and keeps a
 * static registry from marker id to those events. getEventMarkerId asks the issue selection
 * service which event is selected, ranks dismissal and selection across several events, and hands
 * a single event to getSingleEventMarkerId. MARKER_EVENTS is shared state: getEventsForMarker
 * reads it, and deleteMarkersInEditor drops a file's entries before it deletes that file's
 * markers.
 */
package com.solnotix.eclipse.ui.util;

import com.solnotix.controller.services.analysis.Event;
import com.solnotix.core.models.issues.CodeEvent;
import com.solnotix.core.scan.IssueSelectionService;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.utils.EclipseProjectUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class MarkerUtils {
	private static final CSLogger logger = Logger.getLogger(MarkerUtils.class.getName());
	/**
	 * Root marker type. deleteMarkersInEditor deletes it with subtypes included, and deletes
	 * EMPTY_MARKER in a separate call.
	 */
	public static final String PARENT_MARKER = "com.solnotix.markers"; //$NON-NLS-1$
	public static final String SELECTED_ISSUE_MARKER = "com.solnotix.markers.issue_selected"; //$NON-NLS-1$
	public static final String SELECTED_DISMISSED_ISSUE_MARKER = "com.solnotix.markers.issue_selected_dismissed"; //$NON-NLS-1$
	public static final String UNSELECTED_DISMISSED_ISSUE_MARKER = "com.solnotix.markers.issue_unselected_dismissed"; //$NON-NLS-1$
	public static final String DISMISSED_EVENT_MARKER = "com.solnotix.markers.event_dismissed"; //$NON-NLS-1$
	public static final String UNSELECTED_ISSUE_MARKER = "com.solnotix.markers.issue_unselected"; //$NON-NLS-1$
	public static final String PATH_MARKER = "com.solnotix.markers.event_path"; //$NON-NLS-1$
	public static final String REMEDIATION_MARKER = "com.solnotix.markers.event_remediation"; //$NON-NLS-1$
	public static final String EVENT_MARKER = "com.solnotix.markers.event"; //$NON-NLS-1$
	public static final String MULTIPLE_EVENTS = "com.solnotix.markers.multiple_events"; //$NON-NLS-1$
	public static final String MULTIPLE_EVENTS_SELECTED = "com.solnotix.markers.multiple_events_selected"; //$NON-NLS-1$
	public static final String DISMISSED_EVENTS_SELECTED = "com.solnotix.markers.dismissed_events_selected"; //$NON-NLS-1$
	public static final String DISMISSED_EVENTS_UNSELECTED = "com.solnotix.markers.dismissed_events_unselected"; //$NON-NLS-1$
	public static final String EMPTY_MARKER = "com.solnotix.markers.empty_marker"; //$NON-NLS-1$
	public static final String EVENTS_ATTRIBUTE = "solnotix_events"; //$NON-NLS-1$
	/** The events shown by each icon marker, by marker id. */
	public static final Map<Long, List<CodeEvent>> MARKER_EVENTS = new ConcurrentHashMap<>();

	/**
	 * Dismissal is checked first. A dismissed main event splits only on selection, and every other
	 * dismissed type gets DISMISSED_EVENT_MARKER whatever its selection. For live events the
	 * selection flag matters only to MainEvent, and any type besides PathEvent, MainEvent and
	 * RemediationAdvice gets EVENT_MARKER.
	 */
	private static String getSingleEventMarkerId(Event.Type eventType, boolean isSelectedMainEvent, boolean isDismissed) {
		if (isDismissed) {
			if (eventType == Event.Type.MainEvent) {
				if (isSelectedMainEvent) {
					return MarkerUtils.SELECTED_DISMISSED_ISSUE_MARKER;
				}
				return MarkerUtils.UNSELECTED_DISMISSED_ISSUE_MARKER;
			}
			return MarkerUtils.DISMISSED_EVENT_MARKER;
		}
		
		switch(eventType) {
			case PathEvent:
				return MarkerUtils.PATH_MARKER;
			case MainEvent:
				if (isSelectedMainEvent) {
					return MarkerUtils.SELECTED_ISSUE_MARKER;
				}
				return MarkerUtils.UNSELECTED_ISSUE_MARKER;
			case RemediationAdvice:
				return MarkerUtils.REMEDIATION_MARKER;
			default:
				return MarkerUtils.EVENT_MARKER;
		}
	}
	
	/**
	 * Returns the marker ID that corresponds to the given code events
	 * 
	 * @param events the code events from which to get the marker ID
	 * @return the marker ID 
	 */
	public static String getEventMarkerId(Collection<CodeEvent> events) {
		// Selection comes from the shared service, so the same events can map to a different id
		// after the selection changes.
		IssueSelectionService selectionService = EclipseIDE.getServiceProvider()
			.getService(IssueSelectionService.class);
		int eventsCount = events.size();
		if (eventsCount > 1) {
			boolean anyEventSelected = false;
			boolean anyEventDismissed = false;
			boolean anySelectedEventDismissed = false;
			// The else-if chain puts each event in at most one bucket, so a dismissed selected
			// event sets only anySelectedEventDismissed and neither of the other flags.
			for (CodeEvent event: events) {
				if (event.getIssue().isDismissed() && selectionService.isSelectedMainEvent(event)) {
					anySelectedEventDismissed = true;
				} else if (event.getIssue().isDismissed()) {
					anyEventDismissed = true;
				} else if (selectionService.isSelectedMainEvent(event)) {
					anyEventSelected = true;
				}
			}
			// Priority runs selected-dismissed, then dismissed, then selected, then plain.
			// Example: events {dismissed and unselected, live and selected} set anyEventDismissed
			// and anyEventSelected, and the result is DISMISSED_EVENTS_UNSELECTED.
			if (anySelectedEventDismissed) {
				return MarkerUtils.DISMISSED_EVENTS_SELECTED;
			}
			if (anyEventDismissed) {
				return MarkerUtils.DISMISSED_EVENTS_UNSELECTED;
			}
			if (anyEventSelected) {
				return MarkerUtils.MULTIPLE_EVENTS_SELECTED;
			}
			return MarkerUtils.MULTIPLE_EVENTS;
		} else if (eventsCount == 1) {
			// A Collection has no index access, so its sole element is taken through an array.
			CodeEvent event = events.toArray(new CodeEvent[0])[0];
			return getSingleEventMarkerId(event.getEventType(), selectionService.isSelectedMainEvent(event), event.getIssue().isDismissed());
		}
		
		// An empty collection yields an empty string, which matches none of the marker type
		// constants.
		return "";
	}
	
	@SuppressWarnings("unchecked")
	public static List<CodeEvent> getEventsForMarker(IMarker marker) throws CoreException {
		// The long id is boxed to a Long key; the method returns null when the marker has no
		// entry, for example after deleteMarkersInEditor has cleared it.
		return MARKER_EVENTS.get(marker.getId());
	}
	
	/**
	 * Deletes Code Sight markers in file
	 * 
	 * @param filePath the path of the file whose markers are to be deleted
	 */
	public static void deleteMarkersInEditor(String filePath) {
		IFile eclipseFile = EclipseProjectUtils.findEditorFile(filePath);
		if (eclipseFile != null) {
			try {
				// A null type with subtypes included lists every marker on the file itself, not
				// only this plugin's. Their registry entries are dropped before the markers are
				// deleted, while their ids can still be read.
				for (IMarker marker : eclipseFile.findMarkers(null, true, IResource.DEPTH_ZERO)) {
					MARKER_EVENTS.remove(marker.getId());
				}
				// Both deletes sit inside the try, so a CoreException from findMarkers or from the
				// first delete skips the rest and is only logged. A file that cannot be found is
				// left untouched.
				eclipseFile.deleteMarkers(PARENT_MARKER, true, IResource.DEPTH_ZERO);
				eclipseFile.deleteMarkers(EMPTY_MARKER, true, IResource.DEPTH_ZERO);
			} catch (CoreException e) {
				logger.warn("Failed to delete markers in file: " + filePath, e); 
			}
		}
	}
}
