/*
 * Holds Eclipse workbench preference page IDs for key bindings and editor annotations.
 */
package com.solnotix.eclipse.utils;

public class EclipsePreferencePageIds {

  public static final String KEYS_PAGE_ID = "org.eclipse.ui.preferencePages.Keys";
  public static final String HIGHLIGHTING_PAGE_ID =
      "org.eclipse.ui.editors" + ".preferencePages.Annotations";
}
