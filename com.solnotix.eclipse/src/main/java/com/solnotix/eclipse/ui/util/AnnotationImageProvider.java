/*
 * Maps an editor annotation's type string to one of thirteen small gutter icons so the editor can
 * draw it. The type strings use the same suffixes as the marker ids in MarkerUtils, with
 * "annotations" in place of "markers" in the prefix. Every icon is created once, when the class is
 * first initialised, and held in a static field shared by all instances. Only getManagedImage
 * supplies images; the two descriptor-based methods return null, so no image is ever built from a
 * descriptor.
 */
package com.solnotix.eclipse.ui.util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.texteditor.IAnnotationImageProvider;

public class AnnotationImageProvider implements IAnnotationImageProvider {
	
	/**
	 * Annotation type ids. Each needs a matching case in getManagedImage to get its own icon; any
	 * other type falls through to the empty icon.
	 */
	public static final String SELECTED_ISSUE_MARKER = "com.solnotix.annotations.issue_selected"; //$NON-NLS-1$
	public static final String SELECTED_DISMISSED_ISSUE_MARKER = "com.solnotix.annotations.issue_selected_dismissed"; //$NON-NLS-1$
	public static final String UNSELECTED_DISMISSED_ISSUE_MARKER = "com.solnotix.annotations.issue_unselected_dismissed"; //$NON-NLS-1$
	public static final String DISMISSED_EVENT_MARKER = "com.solnotix.annotations.event_dismissed"; //$NON-NLS-1$
	public static final String UNSELECTED_ISSUE_MARKER = "com.solnotix.annotations.issue_unselected"; //$NON-NLS-1$
	public static final String PATH_MARKER = "com.solnotix.annotations.event_path"; //$NON-NLS-1$
	public static final String REMEDIATION_MARKER = "com.solnotix.annotations.event_remediation"; //$NON-NLS-1$
	public static final String EVENT_MARKER = "com.solnotix.annotations.event"; //$NON-NLS-1$
	public static final String MULTIPLE_EVENTS = "com.solnotix.annotations.multiple_events"; //$NON-NLS-1$
	public static final String MULTIPLE_EVENTS_SELECTED = "com.solnotix.annotations.multiple_events_selected"; //$NON-NLS-1$
	public static final String DISMISSED_EVENTS_SELECTED = "com.solnotix.annotations.dismissed_events_selected"; //$NON-NLS-1$
	public static final String DISMISSED_EVENTS_UNSELECTED = "com.solnotix.annotations.dismissed_events_unselected"; //$NON-NLS-1$
	/**
	 * This id has no case of its own in getManagedImage and gets EMPTY_ICON only through the
	 * fallback after the switch.
	 */
	public static final String EMPTY_MARKER = "com.solnotix.annotations.empty_marker"; //$NON-NLS-1$
	
	/**
	 * The same Image instance is returned on every call for the life of the class, so a caller
	 * that disposed one would break it for every other annotation of that type.
	 */
	private static final Image SELECTED_ISSUE_ICON = UIUtils.createImageFromEclipse("src/main/resources/icons/selected_issue_icon_light_theme_12x12.png"); //$NON-NLS-1$
	private static final Image SELECTED_DISMISSED_ISSUE_ICON = UIUtils.createImageFromEclipse("src/main/resources/icons/selected_dismissed_issue_icon_12x12.png"); //$NON-NLS-1$
	private static final Image UNSELECTED_ISSUE_ICON = UIUtils.createImageFromEclipse("src/main/resources/icons/unselected_issue_icon_light_theme_12x12.png"); //$NON-NLS-1$
	private static final Image UNSELECTED_DISMISSED_ISSUE_ICON = UIUtils.createImageFromEclipse("src/main/resources/icons/unselected_dismissed_issue_icon_12x12.png"); //$NON-NLS-1$
	private static final Image DISMISSED_EVENT_ICON = UIUtils.createImageFromEclipse("src/main/resources/icons/dismissed_event_icon_12x12.png"); //$NON-NLS-1$
	private static final Image PATH_ICON = UIUtils.createImageFromEclipse("src/main/resources/icons/path_icon_12x12.png"); //$NON-NLS-1$
	private static final Image REMEDIATION_ICON = UIUtils.createImageFromEclipse("src/main/resources/icons/remediation_icon_12x12.png"); //$NON-NLS-1$
	private static final Image EVENT_ICON = UIUtils.createImageFromEclipse("src/main/resources/icons/event_icon_light_theme_12x12.png"); //$NON-NLS-1$
	private static final Image MULTIPLE_EVENTS_ICON = UIUtils.createImageFromEclipse("src/main/resources/icons/multiple_events_light_theme_12x12.png"); //$NON-NLS-1$
	private static final Image MULTIPLE_EVENTS_SELECTED_ICON = UIUtils.createImageFromEclipse("src/main/resources/icons/multiple_events_selected_light_theme_12x9.png"); //$NON-NLS-1$
	private static final Image DISMISSED_EVENTS_SELECTED_ICON = UIUtils.createImageFromEclipse("src/main/resources/icons/dismissed_events_selected_12x12.png"); //$NON-NLS-1$
	private static final Image DISMISSED_EVENTS_UNSELECTED_ICON = UIUtils.createImageFromEclipse("src/main/resources/icons/dismissed_events_unselected_12x12.png"); //$NON-NLS-1$
	private static final Image EMPTY_ICON = UIUtils.createImageFromEclipse("src/main/resources/icons/empty.png"); //$NON-NLS-1$

	@Override
	public Image getManagedImage(Annotation annotation) {
		// A switch on a String calls hashCode on it, so an annotation whose type is null throws
		// NullPointerException here rather than reaching the fallback.
		String type = annotation.getType();
		
		// Each case returns at once, so no fall-through between cases is possible; the order of
		// the cases does not matter.
		switch(type) {
			case SELECTED_ISSUE_MARKER:
				return SELECTED_ISSUE_ICON;
			case SELECTED_DISMISSED_ISSUE_MARKER:
				return SELECTED_DISMISSED_ISSUE_ICON;
			case UNSELECTED_DISMISSED_ISSUE_MARKER:
				return UNSELECTED_DISMISSED_ISSUE_ICON;
			case DISMISSED_EVENT_MARKER:
				return DISMISSED_EVENT_ICON;
			case UNSELECTED_ISSUE_MARKER:
				return UNSELECTED_ISSUE_ICON;
			case PATH_MARKER:
				return PATH_ICON;
			case REMEDIATION_MARKER:
				return REMEDIATION_ICON;
			case EVENT_MARKER:
				return EVENT_ICON;
			case MULTIPLE_EVENTS:
				return MULTIPLE_EVENTS_ICON;
			case MULTIPLE_EVENTS_SELECTED:
				return MULTIPLE_EVENTS_SELECTED_ICON;
			case DISMISSED_EVENTS_SELECTED:
				return DISMISSED_EVENTS_SELECTED_ICON;
			case DISMISSED_EVENTS_UNSELECTED:
				return DISMISSED_EVENTS_UNSELECTED_ICON;
		}

		// Reached for EMPTY_MARKER and for any type not listed above, such as a type from another
		// plugin, so unknown annotations get the empty icon instead of null.
		return EMPTY_ICON;
	}

	@Override
	public String getImageDescriptorId(Annotation annotation) {
		// No descriptor id is offered for any annotation; images come only from getManagedImage.
		return null;
	}

	@Override
	public ImageDescriptor getImageDescriptor(String imageDescritporId) {
		// Returns null for every id, matching getImageDescriptorId, which never hands one out.
		return null;
	}
}
