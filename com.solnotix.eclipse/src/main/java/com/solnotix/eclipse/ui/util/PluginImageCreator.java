/*
 * Loads images by path from one fixed plugin's bundle, with one creator per plugin id.
 */
package com.solnotix.eclipse.ui.util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Plugin specific image creator. 
 */
public class PluginImageCreator {

	private final String pluginId;
	
	public PluginImageCreator(String pluginId) {
		this.pluginId = pluginId;
	}
	
	public Image image(String path) {
		// Returns null when the plugin cannot resolve the path; otherwise each call creates a new
		// SWT Image, which the caller owns and must dispose.
		ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(this.pluginId, path);
		if (imageDescriptor == null) {
			return null;
		}
		return imageDescriptor.createImage();
	}
}
