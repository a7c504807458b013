package com.solnotix.eclipse.ui.util;

/**
 * Factory to create plugin specific image creators
 */
public class ImageCreatorFactory {

	/**
	 * Returns an image creator for the given a pluginId
	 * @param pluginId the Id of the plugin we are creating images for
	 * @return the plugin specific image creator
	 */
	public static PluginImageCreator imageCreatorForPlugin(String pluginId) {
		// Returns a new creator on every call. Nothing is cached.
		return new PluginImageCreator(pluginId);
	}
}
