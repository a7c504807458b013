/*
 * Tags SWT controls with CSS id and class data that the Eclipse CSS theming engine reads, reports
 * whether the workbench theme is light or dark from the stored theme preference, and relays color
 * changes to registered listeners. A static initializer attaches one listener to the JFace color
 * registry when the class loads. When one of four plugin color keys changes, it calls
 * onThemeChange on each listener in a shared static list, in the order they were added. Listeners
 * join that list at most once each and leave it through removeListener or, for
 * addListenerForControl, when their control is disposed.
 */
package com.solnotix.eclipse.ui.util;

import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;

public class ThemeUtils {

	/**
	 * Used only by getCurrentTheme, to record why it fell back to the light theme.
	 */
	private static final CSLogger logger = Logger.getLogger(ThemeUtils.class.getName());

	public static final String ECLIPSE_THEME_PREFERENCE_NODE = "org.eclipse.e4.ui.css.swt.theme";

	public static final String ECLIPSE_THEME_KEY = "themeid";

	/**
	 * Matched with contains rather than equals, so any theme id that includes this name, with or
	 * without a suffix, counts as dark.
	 */
	public static final String ECLIPSE_DARK_THEME_BASE_NAME = "org.eclipse.e4.ui.css.theme.e4_dark";

	/**
	 * Checked before the dark name in getCurrentTheme, so an id containing both names resolves to
	 * LIGHT.
	 */
	public static final String ECLIPSE_LIGHT_THEME_BASE_NAME = "org.eclipse.e4.ui.css.theme.e4_default";

	public static final String CSS_ID = "org.eclipse.e4.ui.css.id";

	/**
	 * Data key holding the class name; the CSS_CLASS_* constants below are the values stored under
	 * it.
	 */
	public static final String CSS_CLASS = "org.eclipse.e4.ui.css.CssClassName";

	public static final String CSS_CLASS_PREFERENCES__BACKGROUND = "preferences__background";

	public static final String CSS_CLASS_PREFERENCES__BUTTON_HOVER = "preferences__button_hover";

	public static final String CSS_CLASS_PREFERENCES__AUTHENTICATION_TAB_SELECTED = "preferences__authentication_tab_selected";

	public static final String CSS_CLASS_PREFERENCES__AUTHENTICATION_TAB_NOT_SELECTED = "preferences__authentication_tab_not_selected";

	public static final String CSS_CLASS_PREFERENCES__EXPORT_LOGS_SUCCESS = "preferences__export_logs_success";

	public static final String CSS_CLASS_PREFERENCES__EXPORT_LOGS_SUCCESS_LABEL = "preferences__export_logs_success_label";

	public static final String CSS_CLASS_PREFERENCES__EXPORT_LOGS_ERROR = "preferences__export_logs_error";

	public static final String CSS_CLASS_PREFERENCES__EXPORT_LOGS_ERROR_LABEL = "preferences__export_logs_error_label";

	public static final String CSS_CLASS_PREFERENCES__FINE_PRINT = "preferences__fine_print";

	public static final String CSS_CLASS_DIALOG__BACKGROUND = "dialog__background";

	public static final String CSS_CLASS_PRODUCTS_TAB__BACKGROUND = "products__tab__background";

	public static final String CSS_CLASS_VIEW_HEADER__BACKGROUND = "view_header__background";

	public static final String CSS_CLASS_ISSUE_DETAILS__BACKGROUND = "issue_details__background";

	public static final String CSS_CLASS_ISSUE_DETAILS__BUTTON_HOVER = "issue_details__button_hover";

	public static final String CSS_CLASS_SELECTED_BUTTON_BACKGROUND = "selected_button";

	public static final String CSS_CLASS_DESELECTED_BUTTON_BACKGROUND = "deselected_button";

	public static final String CSS_CLASS_DISABLED_BUTTON_BACKGROUND = "disabled_button";

	public static final String CSS_CLASS_SCAN_BUTTON_TEXT = "scan_button";

	public static final String CSS_CLASS_NO_FOCUS = "no-focus";

	public static final String CSS_ID_PREFERENCES__PROXY_NO_PROXY_AREA = "preferences__proxy_no_proxy_area";

	/**
	 * Shared by every caller and by the color-registry listener; notification follows insertion
	 * order.
	 */
	private static List<IThemeChangeListener> themeChangeListeners = new ArrayList<>();

	static {
		JFaceResources.getColorRegistry().addListener(new IPropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				String property = event.getProperty();
				// Other color-registry properties are ignored, so only these four keys notify
				// theme listeners.
				if ("com.solnotix.eclipse.preferences.colors.ERROR_TEXT".equals(property)
						|| "com.solnotix.eclipse.preferences.colors.SUCCESS_TEXT".equals(property)
						|| "com.solnotix.eclipse.preferences.colors.HIGHLIGHT_TEXT".equals(property)
						|| "com.solnotix.eclipse.preferences.colors.HYPERLINK".equals(property)) {
					// Iterates the live ArrayList, so a listener must not add or remove listeners
					// from inside onThemeChange, or the iterator throws
					// ConcurrentModificationException.
					for (IThemeChangeListener listener : themeChangeListeners) {
						listener.onThemeChange();
					}
				}
			}
		});
	}

	// Call from code that creates widget.
	public static void setCssId(Control control, String id) {
		// Only stores the id; with no reskin, it takes effect the next time CSS is applied to the
		// control.
		control.setData(CSS_ID, id);
	}

	// Use to change an element's id and reskin.
	public static void changeCssId(Control control, String newId) {
		control.setData(CSS_ID, newId);
		// SWT.ALL asks for the control and all its descendants to be restyled, so children pick up
		// the new id's rules too.
		control.reskin(SWT.ALL);
	}

	// Call from code that creates widget.
	public static void setCssClass(Control control, String cssClass) {
		control.setData(CSS_CLASS, cssClass);
	}

	// Use to change an element's class and reskin.
	public static void changeCssClass(Control control, String newClass) {
		control.setData(CSS_CLASS, newClass);
		control.reskin(SWT.ALL);
	}

	public enum Theme {
		LIGHT, DARK
	}

	/**
	 * Reads the preference on every call, with no caching. For example, an id containing the dark
	 * base name gives DARK, while a missing key or an unrecognized id gives LIGHT.
	 */
	public static Theme getCurrentTheme() {
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(ECLIPSE_THEME_PREFERENCE_NODE);
		String currentTheme = node.get(ECLIPSE_THEME_KEY, null);

		if (currentTheme != null) {
			if (currentTheme.contains(ECLIPSE_LIGHT_THEME_BASE_NAME)) {
				return Theme.LIGHT;
			} else if (currentTheme.contains(ECLIPSE_DARK_THEME_BASE_NAME)) {
				return Theme.DARK;
			} else {
				logger.debug("Current theme is not recognized. Defaulting to light theme. Theme ID: " + currentTheme);
				return Theme.LIGHT;
			}
		}

		logger.debug("Current theme was null. Defaulting to light theme");
		return Theme.LIGHT;
	}

	public static boolean isDarkTheme() {
		return getCurrentTheme().equals(Theme.DARK);
	}

	/**
	 * Duplicates are detected with contains, so a listener equal to one already present is
	 * skipped.
	 */
	public static void addListener(IThemeChangeListener listener) {
		if (!themeChangeListeners.contains(listener)) {
			themeChangeListeners.add(listener);
		}
	}

	/**
	 * The dispose hook is attached only when the listener is newly added; if it is already
	 * registered, this control gets no hook and the listener stays until it is removed some other
	 * way.
	 */
	public static void addListenerForControl(Control control, IThemeChangeListener listener) {
		if (!themeChangeListeners.contains(listener)) {
			themeChangeListeners.add(listener);
			control.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					removeListener(listener);
				}
			});
		}
	}

	/**
	 * Removing a listener that is not present leaves the list unchanged.
	 */
	public static void removeListener(IThemeChangeListener listener) {
		themeChangeListeners.remove(listener);
	}

	public static TestAccessor getTestAccessor() {
		return new TestAccessor();
	}

	public static class TestAccessor {
		private TestAccessor() {
		}

		public List<IThemeChangeListener> getThemeChangeListeners() {
			// Returns the shared list itself, so changes made through it alter who is notified.
			return themeChangeListeners;
		}
	}

	@FunctionalInterface
	public interface IThemeChangeListener {
		void onThemeChange();
	}

}
