/*
 * Stylers that color and embolden dependency tree text. Purple and light purple are kept in the
 * JFace color registry under two fixed keys. Each colored styler's constructor registers its key
 * only if it is missing, so the first RGB stored stays in use, and applyStyles fetches the color
 * by key on each call. The bold stylers look up a bold font in the JFace font registry by the
 * system font's name each time they apply.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.eclipse.ui.util.UIUtils;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

public class DependencyTreeStyles {
    static class PurpleStyle extends StyledString.Styler {
        public PurpleStyle() {
            // Registering in the constructor means the key exists before applyStyles reads it.
            if (!JFaceResources.getColorRegistry()
                         .hasValueFor("solnotix_purple")) {
                JFaceResources.getColorRegistry()
                        .put("solnotix_purple", UIUtils.getPurpleRGB());
            }
        }

        @Override
        public void applyStyles(TextStyle textStyle) {
            // Sets only the foreground; font and background stay as the caller set them.
            textStyle.foreground = JFaceResources.getColorRegistry()
                                           .get("solnotix_purple");
        }
    }

    static class LightPurpleStyle extends StyledString.Styler {
        public LightPurpleStyle() {
            if (!JFaceResources.getColorRegistry()
                         .hasValueFor("solnotix_light_purple")) {
                JFaceResources.getColorRegistry()
                        .put("solnotix_light_purple", UIUtils.getSelectedPurpleRGB());
            }
        }

        @Override
        public void applyStyles(TextStyle textStyle) {
            textStyle.foreground = JFaceResources.getColorRegistry()
                                           .get("solnotix_light_purple");
        }
    }

    static class BoldFontStyle extends StyledString.Styler {
        public BoldFontStyle() {
        }

        @Override
        public void applyStyles(TextStyle textStyle) {
            // Display.getCurrent is null off the UI thread, so this must run on the UI thread;
            // only the first font data entry is used.
            final FontData fontData = Display.getCurrent()
                                              .getSystemFont()
                                              .getFontData()[0];
            // The system font's face name serves as the registry key for the bold lookup.
            textStyle.font = JFaceResources.getFontRegistry()
                                     .getBold(fontData.getName());
        }
    }

    /**
     * Shares the solnotix_purple key with PurpleStyle; whichever is built first sets the color.
     */
    static class BoldedPurpleStyle extends StyledString.Styler {
        public BoldedPurpleStyle() {
            if (!JFaceResources.getColorRegistry()
                         .hasValueFor("solnotix_purple")) {
                JFaceResources.getColorRegistry()
                        .put("solnotix_purple", UIUtils.getPurpleRGB());
            }
        }

        @Override
        public void applyStyles(TextStyle textStyle) {
            final FontData fontData = Display.getCurrent()
                                              .getSystemFont()
                                              .getFontData()[0];
            // Same bold lookup as BoldFontStyle, then the shared purple from the registry.
            textStyle.font = JFaceResources.getFontRegistry()
                                     .getBold(fontData.getName());
            textStyle.foreground = JFaceResources.getColorRegistry()
                                           .get("solnotix_purple");
        }
    }

    /**
     * Shares the solnotix_light_purple key with LightPurpleStyle.
     */
    static class BoldedLightPurpleStyle extends StyledString.Styler {
        public BoldedLightPurpleStyle() {
            if (!JFaceResources.getColorRegistry()
                         .hasValueFor("solnotix_light_purple")) {
                // Registers the same RGB as LightPurpleStyle, so either order of construction
                // stores the same color.
                JFaceResources.getColorRegistry()
                        .put("solnotix_light_purple", UIUtils.getSelectedPurpleRGB());
            }
        }

        @Override
        public void applyStyles(TextStyle textStyle) {
            final FontData fontData = Display.getCurrent()
                                              .getSystemFont()
                                              .getFontData()[0];
            // Bold font plus light purple, combining BoldFontStyle with LightPurpleStyle.
            textStyle.font = JFaceResources.getFontRegistry()
                                     .getBold(fontData.getName());
            textStyle.foreground = JFaceResources.getColorRegistry()
                                           .get("solnotix_light_purple");
        }
    }
}
