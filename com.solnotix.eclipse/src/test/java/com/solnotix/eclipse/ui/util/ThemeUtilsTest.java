/*
 * Changes the current workbench theme's colour registry and the e4 theme preference in place. It
 * checks that ThemeUtils notifies a listening control until that control is disposed, and that it
 * decides dark from the stored theme id. Both the colour and the preference are put back in
 * finally.
 */
package com.solnotix.eclipse.ui.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * Light/dark adaptation: the workbench theme's colours of the plug-in reach the controls that
 * listen, and the e4 theme preference decides dark.
 */
class ThemeUtilsTest {
    /**
     * This is the id of the plug-in's colour in the theme's colour registry; changing it must
     * reach the listeners.
     */
    private static final String ERROR_TEXT = "com.solnotix.eclipse.preferences.colors.ERROR_TEXT";

    @Test
    void themeColourChangesReachListeningControlsAndThePreferenceDecidesDark() {
        ColorRegistry colors = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry();
        RGB original = colors.getRGB(ERROR_TEXT);
        assertNotNull(original, "the plug-in's colour is defined in the theme");
        List<String> heard = new ArrayList<>();
        Shell shell = new Shell(Display.getCurrent());
        IEclipsePreferences theme = InstanceScope.INSTANCE.getNode(ThemeUtils.ECLIPSE_THEME_PREFERENCE_NODE);
        // The current theme id is saved, and may be null when unset, so finally can either restore
        // it or remove the key.
        String themeId = theme.get(ThemeUtils.ECLIPSE_THEME_KEY, null);
        try {
            ThemeUtils.addListenerForControl(shell, () -> heard.add("changed"));
            // XOR with 1 flips the lowest bit of red, which always gives a different colour: 200
            // becomes 201, and 201 becomes 200.
            colors.put(ERROR_TEXT, new RGB(original.red ^ 1, original.green, original.blue));
            assertEquals(List.of("changed"), heard);
            // Disposing before restoring the colour shows that disposal unhooks the listener; the
            // second dispose in finally does nothing on a disposed shell.
            shell.dispose();
            colors.put(ERROR_TEXT, original);
            assertEquals(List.of("changed"), heard, "a disposed control stops listening");

            // The dark base name as theme id makes isDarkTheme true, while an unknown id makes it
            // false.
            theme.put(ThemeUtils.ECLIPSE_THEME_KEY, ThemeUtils.ECLIPSE_DARK_THEME_BASE_NAME);
            assertTrue(ThemeUtils.isDarkTheme());
            theme.put(ThemeUtils.ECLIPSE_THEME_KEY, "org.example.unknown.theme");
            assertFalse(ThemeUtils.isDarkTheme());
        } finally {
            shell.dispose();
            // The registry and preference are shared by the whole workbench, so they are restored
            // even when an assertion fails.
            colors.put(ERROR_TEXT, original);
            if (themeId == null) {
                theme.remove(ThemeUtils.ECLIPSE_THEME_KEY);
            } else {
                theme.put(ThemeUtils.ECLIPSE_THEME_KEY, themeId);
            }
        }
    }
}
