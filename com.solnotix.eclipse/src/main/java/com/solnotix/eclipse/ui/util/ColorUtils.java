package com.solnotix.eclipse.ui.util;

import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;

/**
 * Looks up colors registered under the preference keys below in the shared JFace ColorRegistry.
 */
public class ColorUtils {

	private static final CSLogger logger = Logger.getLogger(ColorUtils.class.getName());

	public static final String ERROR_TEXT_COLOR_KEY = "com.solnotix.eclipse.preferences.colors.ERROR_TEXT"; //$NON-NLS-1$
	public static final String SUCCESS_TEXT_COLOR_KEY = "com.solnotix.eclipse.preferences.colors.SUCCESS_TEXT"; //$NON-NLS-1$
	public static final String HIGHLIGHT_TEXT_COLOR_KEY = "com.solnotix.eclipse.preferences.colors.HIGHLIGHT_TEXT"; //$NON-NLS-1$
	public static final String HYPERLINK_COLOR_KEY = "com.solnotix.eclipse.preferences.colors.HYPERLINK"; //$NON-NLS-1$

	/**
	 * Retrieves a color from the JFace ColorRegistry by its id
	 * 
	 * @param colorId the id of the color
	 * @return the color, or null if the id is unknown
	 */
	public static Color getColor(String colorId) {
		// The registry owns the returned Color, so callers must not dispose it.
		Color color = JFaceResources.getColorRegistry().get(colorId);
		if (color == null) {
			// Unknown ids are logged but not thrown, so the caller has to handle the null result.
			logger.warn("Requested unknown color id: " + colorId);
		}
		return color;
	}
}
