package com.solnotix.eclipse.ui.components;

import com.solnotix.core.utils.ArchUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import org.eclipse.swt.widgets.Composite;

/**
 * Displays an animated GIF for the SolnoTix spinner
 *
 */
public class AnimatedSpinner extends AnimatedImage {

    /**
     * These are entry paths inside the core bundle, resolved by Bundle.getEntry in AnimatedImage.
     */
    public static final String SPINNER_PREFERENCES_LIGHT_THEME_PATH = "src/main/resources/icons/spinner_light_theme_preferences.gif";
    public static final String SPINNER_PREFERENCES_DARK_THEME_PATH = "src/main/resources/icons/spinner_dark_theme_preferences.gif";
    public static final String SPINNER_MAC_LIGHT_THEME_PATH = "src/main/resources/icons/spinner_light_theme_mac.gif";
    public static final String SPINNER_MAC_DARK_THEME_PATH = "src/main/resources/icons/spinner_dark_theme_mac.gif";
    public static final String SPINNER_TRANSPARENT_LIGHT_THEME_PATH = "src/main/resources/icons/spinner_light_theme_transparent.gif";
    public static final String SPINNER_TRANSPARENT_DARK_THEME_PATH = "src/main/resources/icons/spinner_dark_theme_transparent.gif";

    // Mac uses its own GIF, other platforms use the transparent one. Use the
    // solid background GIFs in the preferences panel, since the AnimatedSpinner
    // will have the background of the preferences panels, not the background of the window.
    public AnimatedSpinner(final Composite parent, final int style, final boolean inPreferences, final int width,
                           final int height) {
        // Passed as a supplier so that each theme change picks the GIF again for the current
        // theme.
        super(parent, style, width, height, () -> getSpinnerFilePath(inPreferences));
    }

    /**
     * Any theme other than LIGHT gets the dark assets. In the preferences panel the GIF is chosen
     * by theme alone; elsewhere it also depends on whether the platform is a Mac.
     */
    public static String getSpinnerFilePath(final boolean inPreferences) {
        if (ThemeUtils.getCurrentTheme() == ThemeUtils.Theme.LIGHT) {
            if (inPreferences) {
                return SPINNER_PREFERENCES_LIGHT_THEME_PATH;
            } else {
                if (ArchUtils.isMac()) {
                    return SPINNER_MAC_LIGHT_THEME_PATH;
                } else {
                    return SPINNER_TRANSPARENT_LIGHT_THEME_PATH;
                }
            }
        } else {
            if (inPreferences) {
                return SPINNER_PREFERENCES_DARK_THEME_PATH;
            } else {
                if (ArchUtils.isMac()) {
                    return SPINNER_MAC_DARK_THEME_PATH;
                } else {
                    return SPINNER_TRANSPARENT_DARK_THEME_PATH;
                }
            }
        }
    }
}
