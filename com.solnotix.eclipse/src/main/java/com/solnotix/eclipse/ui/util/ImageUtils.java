/*
 * Loads every icon and welcome image once, as static final fields built through UIUtils, and hands
 * them out by key. getImage asks ThemeUtils for the current theme on every call and returns the
 * dark or light variant for keys that have both. Keys with a single image get the same instance
 * whatever the theme. getImageForEventIcon maps core EventIcon values either onto getImage, which
 * keeps theme selection, or directly onto untheme images, with a themed fallback. All state is the
 * shared set of static Image fields, created in declaration order the first time any member of the
 * class is touched.
 */
package com.solnotix.eclipse.ui.util;

import com.solnotix.core.models.issues.EventIcon;

import org.eclipse.swt.graphics.Image;

/**
 * Has only static members, so nothing here is per-instance. Every field initializer runs during
 * class initialization, before the first getImage call returns. If any one createImageFromCore or
 * createImageFromEclipse call threw, the whole class would fail to initialize, and every later use
 * would fail with it.
 */
public class ImageUtils {
    /**
     * EDIT and CANCEL variants are public, so callers can read a fixed variant directly and skip
     * theme selection. getImage hands back these same instances for EDIT_ICON and CANCEL_ICON,
     * choosing between dark and light per call.
     */
    public static final Image EDIT_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/edit_light_theme.png");
    public static final Image EDIT_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/edit_dark_theme.png");
    public static final Image CANCEL_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/cancel_icon_light_theme.png");
    public static final Image CANCEL_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/cancel_icon_dark_theme.png");
    /**
     * Protected rather than private, so code in the same package or in subclasses can read them
     * directly. getImage returns them through HINT_ICON, OPEN_FOLDER_ICON and SSO_BLACK_DUCK_ICON.
     * The SSO image has a single variant, so its key ignores the theme.
     */
    protected static final Image HINT_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/hint_dark_theme.png");
    protected static final Image HINT_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/hint_light_theme.png");
    protected static final Image OPEN_FOLDER_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/open_folder_icon_dark_theme.png");
    protected static final Image OPEN_FOLDER_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/open_folder_icon_light_theme.png");
    protected static final Image SSO_BLACK_DUCK_ICON = UIUtils.createImageFromCore("src/main/resources/icons/black_duck_sso_icon.png");
    /**
     * Brand icons come in two sizes, each with both theme variants. BLACKDUCK_BRAND_ICON picks
     * between the 16x16 pair and BLACKDUCK_BRAND_ICON_LARGE picks between the 40x40 pair, so
     * adding a size means adding a key and a case.
     */
    private static final Image BLACKDUCK_BRAND_ICON_16x16_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/blackduck_16x16.png");
    private static final Image BLACKDUCK_BRAND_ICON_16x16_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/blackduck_16x16_dark.png");
    private static final Image BLACKDUCK_BRAND_ICON_40x40_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/blackduck_40x40.png");
    private static final Image BLACKDUCK_BRAND_ICON_40x40_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/blackduck_40x40_dark.png");
    /**
     * Status view navigation and product icons are private and reachable only through their
     * getImage keys, each of which picks by theme.
     */
    private static final Image STATUS_VIEW_NAV_PRODUCTS_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/status_view_nav_products_icon_light_theme.png");
    private static final Image STATUS_VIEW_NAV_PRODUCTS_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/status_view_nav_products_icon_dark_theme.png");
    private static final Image STATUS_VIEW_NAV_NOTIFICATIONS_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/status_view_nav_notifications_icon_light_theme.png");
    private static final Image STATUS_VIEW_NAV_NOTIFICATIONS_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/status_view_nav_notifications_icon_dark_theme.png");
    private static final Image CODE_SIGHT_PRODUCT_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/product_icon_csse_light_theme.png");
    private static final Image CODE_SIGHT_PRODUCT_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/product_icon_csse_dark_theme.png");
    private static final Image COVERITY_PRODUCT_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/product_icon_coverity_light_theme.png");
    private static final Image COVERITY_PRODUCT_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/product_icon_coverity_dark_theme.png");
    private static final Image BLACK_DUCK_PRODUCT_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/product_icon_black_duck_light_theme.png");
    private static final Image BLACK_DUCK_PRODUCT_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/product_icon_black_duck_dark_theme.png");
    private static final Image REFRESH_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/refresh_light_theme.png");
    private static final Image REFRESH_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/refresh_dark_theme.png");
    private static final Image CONFIGURE_SERVER_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/server_light_theme.png");
    private static final Image CONFIGURE_SERVER_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/server_dark_theme.png");
    private static final Image DOWNLOAD_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/download_light_theme.png");
    private static final Image DOWNLOAD_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/download_dark_theme.png");
    /**
     * Alert icons have one variant each. ERROR_MESSAGE_ICON and WARNING_MESSAGE_ICON return them
     * unchanged in either theme, and their key names differ from these field names.
     */
    private static final Image ERROR_ALERT_ICON = UIUtils.createImageFromCore("src/main/resources/icons/message_error_icon.png");
    private static final Image WARNING_ALERT_ICON = UIUtils.createImageFromCore("src/main/resources/icons/message_warn_icon.png");
    /**
     * Two check sizes, both themed: CHECK_ICON_SMALL selects the 12x12 pair and CHECK_ICON_LARGE
     * selects the 25x25 pair.
     */
    private static final Image CHECK_ICON_SMALL_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/check_12x12_light_theme.png");
    private static final Image CHECK_ICON_SMALL_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/check_12x12_dark_theme.png");
    private static final Image CHECK_ICON_LIGHT_THEME_25x25 = UIUtils.createImageFromCore("src/main/resources/icons/confirmed_check_light_25x25.png");
    private static final Image CHECK_ICON_DARK_THEME_25x25 = UIUtils.createImageFromCore("src/main/resources/icons/confirmed_check_dark_25x25.png");
    private static final Image SCAN_SOURCE_NO_SERVER_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scan_source_no_server_icon_light_theme.png");
    private static final Image SCAN_SOURCE_NO_SERVER_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scan_source_no_server_icon_dark_theme.png");
    private static final Image FULL_SCAN_SOURCE_CENTRAL_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scan_source_full_central_icon_light_theme.png");
    private static final Image FULL_SCAN_SOURCE_CENTRAL_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scan_source_full_central_icon_dark_theme.png");
    private static final Image SCAN_STATUS_AUTO_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scan_status_auto_dark_theme.png");
    private static final Image SCAN_STATUS_AUTO_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scan_status_auto_light_theme.png");
    private static final Image SCAN_RESULT_SUCCEEDED_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scan_result_succeeded_light_theme.png");
    private static final Image SCAN_RESULT_SUCCEEDED_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scan_result_succeeded_dark_theme.png");
    /**
     * Failed-scan images are the only scan results without theme variants. SCAN_RESULT_FAILED_ICON
     * gives the 16x16 image and SCAN_STATUS_FAILED_ICON gives the public 32x32 one. Cancelled has
     * both sizes and both themes, four fields in all.
     */
    private static final Image SCAN_RESULT_FAILED_ICON_16x16 = UIUtils.createImageFromCore("src/main/resources/icons/scan_status_failed_16x16.png");
    public static final Image SCAN_STATUS_FAILED_32x32 = UIUtils.createImageFromCore("src/main/resources/icons/scan_status_failed_32x32.png");
    private static final Image SCAN_RESULT_CANCELLED_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scan_status_cancelled_light_theme_16x16.png");
    private static final Image SCAN_RESULT_CANCELLED_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scan_status_cancelled_dark_theme_16x16.png");
    private static final Image SCAN_STATUS_CANCELLED_DARK_THEME_32x32 = UIUtils.createImageFromCore("src/main/resources/icons/scan_status_cancelled_dark_theme_32x32.png");
    private static final Image SCAN_STATUS_CANCELLED_LIGHT_THEME_32x32 = UIUtils.createImageFromCore("src/main/resources/icons/scan_status_cancelled_light_theme_32x32.png");
    /**
     * INSTALLED_CHECK_ICON is the key that reaches this pair, even though the fields use the
     * INSTALL_ prefix.
     */
    private static final Image INSTALL_CHECK_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/installed_check_light_theme.png");
    private static final Image INSTALL_CHECK_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/installed_check_dark_theme.png");
    /**
     * Start and cancel scan images, with an enabled and a disabled start image, have no theme
     * variants. Their keys share the field names and always return the same instance.
     */
    private static final Image START_SCAN_ICON = UIUtils.createImageFromCore("src/main/resources/icons/nav_go_icon.png");
    private static final Image START_SCAN_DISABLED_ICON = UIUtils.createImageFromCore("src/main/resources/icons/nav_go_disabled_icon.png");
    private static final Image SEARCH_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/search_icon_light_theme.png");
    private static final Image SEARCH_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/search_icon_dark_theme.png");
    /**
     * Filter icons are public. The disabled image is a single variant that getImage returns for
     * FILTER_ICON_DISABLED in both themes, while FILTER_ICON picks the dark or light enabled
     * image.
     */
    public static final Image FILTER_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/filter_icon_light_theme.png");
    public static final Image FILTER_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/filter_icon_dark_theme.png");
    public static final Image FILTER_ICON_DISABLED = UIUtils.createImageFromCore("src/main/resources/icons/filter_icon_disabled.png");
    /**
     * Scope icons are public and themed. SCOPE_SINGLE_FILE_SCAN_ICON is the key for the
     * single-file pair, so the key and field names are not the same.
     */
    public static final Image SCOPE_ALL_SCANNED_FILES_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scope_all_scanned_files_light_theme.png");
    public static final Image SCOPE_ALL_SCANNED_FILES_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scope_all_scanned_files_dark_theme.png");
    public static final Image SCOPE_SINGLE_FILE_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scope_single_file_light_theme.png");
    public static final Image SCOPE_SINGLE_FILE_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scope_single_file_dark_theme.png");
    public static final Image SCOPE_DISMISSED_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scope_dismissed_light_theme.png");
    public static final Image SCOPE_DISMISSED_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/scope_dismissed_dark_theme.png");
    private static final Image CANCEL_SCAN_ICON = UIUtils.createImageFromCore("src/main/resources/icons/nav_stop_icon.png");
    /**
     * This path names the 16x16 empty icon file; whatever
     * createImageFromCore returns for it is what EMPTY_ICON yields from getImage.
     */
    private static final Image EMPTY_ICON = UIUtils.createImageFromCore("src/main/resources/icons/empty_icon_16x16.png");
    /**
     * CLOSE_BUTTON_ICON picks between this pair by theme. The two info images below it are
     * unthemed and are told apart only by the INFO_ICON and INFO_ICON_LARGE keys.
     */
    private static final Image CLOSE_BUTTON_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/close_icon_light_theme.png");
    private static final Image CLOSE_BUTTON_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/close_icon_dark_theme.png");
    private static final Image INFO_ICON_LARGE = UIUtils.createImageFromCore("src/main/resources/icons/message_info_icon_25x25.png");
    private static final Image INFO_ICON = UIUtils.createImageFromCore("src/main/resources/icons/message_info_icon.png");
    /**
     * Public copy icons are reached through COPY_BUTTON_ICON, which picks by theme like the other
     * themed keys.
     */
    public static final Image COPY_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/copy_light_theme.png");
    public static final Image COPY_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/copy_dark_theme.png");
    /**
     * THUMBS_UP_ICON has one variant. EXTERNAL_LINK_ICON picks between the two themed images that
     * follow it.
     */
    private static final Image THUMBS_UP_ICON = UIUtils.createImageFromCore("src/main/resources/icons/thumbs_up_icon.png");
    private static final Image EXTERNAL_LINK_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/external_link_icon_light_theme.png");
    private static final Image EXTERNAL_LINK_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/external_link_icon_dark_theme.png");

    /**
     * Issue and event images here are themed and have ImageKey cases in getImage.
     * getImageForEventIcon goes through getImage for them, so they follow the current theme too.
     */
    private static final Image SELECTED_ISSUE_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/selected_issue_icon_light_theme.png");
    private static final Image SELECTED_ISSUE_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/selected_issue_icon_dark_theme.png");
    private static final Image UNSELECTED_ISSUE_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/unselected_issue_icon_light_theme.png");
    private static final Image UNSELECTED_ISSUE_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/unselected_issue_icon_dark_theme.png");
    private static final Image EVENT_ICON_LIGHT_THEME = UIUtils.createImageFromCore("src/main/resources/icons/event_icon_light_theme.png");
    private static final Image EVENT_ICON_DARK_THEME = UIUtils.createImageFromCore("src/main/resources/icons/event_icon_dark_theme.png");
    /**
     * Dismissed, path and remediation images have no case in getImage. getImageForEventIcon is the
     * only shown way to reach them, and it returns the same image in both themes.
     */
    private static final Image SELECTED_DISMISSED_ISSUE_ICON = UIUtils.createImageFromCore("src/main/resources/icons/selected_dismissed_issue_icon.png");
    private static final Image UNSELECTED_DISMISSED_ISSUE_ICON = UIUtils.createImageFromCore("src/main/resources/icons/unselected_dismissed_issue_icon.png");
    private static final Image DISMISSED_EVENT_ICON = UIUtils.createImageFromCore("src/main/resources/icons/dismissed_event_icon.png");
    private static final Image PATH_ICON = UIUtils.createImageFromCore("src/main/resources/icons/path_icon.png");
    private static final Image REMEDIATION_ICON = UIUtils.createImageFromCore("src/main/resources/icons/remediation_icon.png");

    // Welcome messages Images
    private static final Image WELCOME_MESSAGE_GETTING_STARTED_IMAGE = UIUtils.createImageFromEclipse("src/main/resources/welcome/Welcome-Getting-Started.png");
    /**
     * Welcome images load through createImageFromEclipse, while every icon uses
     * createImageFromCore. Moving one between loaders changes how its path is resolved, not just
     * its owner.
     */
    private static final Image WELCOME_MESSAGE_SCAN_MODES_IMAGE = UIUtils.createImageFromEclipse("src/main/resources/welcome/Welcome-Scan-Modes.png");

    /**
     * Resolves a key to an already-loaded image and never creates one. Themed keys return the dark
     * field when the theme equals DARK and the light field otherwise. Callers get shared
     * instances, so one caller's change to an Image is seen by every other caller.
     */
    public static Image getImage(ImageKey key) {
        // The theme is read on every call and never cached, so a theme switch shows up on the next
        // lookup. Images handed out earlier keep the old variant until the caller asks again. Any
        // theme value other than DARK selects the light variant, and a null theme would throw
        // NullPointerException at equals.
        boolean isDarkTheme = ThemeUtils.getCurrentTheme().equals(ThemeUtils.Theme.DARK);
        // Switching on an enum throws NullPointerException for a null key, so the theme lookup
        // above runs first even then. There is no default branch, so unlisted keys leave the
        // switch.
        switch (key) {
            case HINT_ICON:
                return isDarkTheme ? HINT_ICON_DARK_THEME : HINT_ICON_LIGHT_THEME;
            case OPEN_FOLDER_ICON:
                return isDarkTheme ? OPEN_FOLDER_ICON_DARK_THEME : OPEN_FOLDER_ICON_LIGHT_THEME;
            case SSO_BLACK_DUCK_ICON:
                // Untheme key: the same SSO image comes back for DARK and for any other theme.
                return SSO_BLACK_DUCK_ICON;
            case STATUS_VIEW_NAV_PRODUCTS_ICON:
                return isDarkTheme ? STATUS_VIEW_NAV_PRODUCTS_ICON_DARK_THEME : STATUS_VIEW_NAV_PRODUCTS_ICON_LIGHT_THEME;
            case STATUS_VIEW_NAV_NOTIFICATIONS_ICON:
                return isDarkTheme ? STATUS_VIEW_NAV_NOTIFICATIONS_ICON_DARK_THEME : STATUS_VIEW_NAV_NOTIFICATIONS_ICON_LIGHT_THEME;
            case BLACKDUCK_BRAND_ICON:
                // Example: with theme DARK, BLACKDUCK_BRAND_ICON returns
                // BLACKDUCK_BRAND_ICON_16x16_DARK_THEME, and with any other theme it returns
                // BLACKDUCK_BRAND_ICON_16x16_LIGHT_THEME. The LARGE key works the same way with
                // the 40x40 fields.
                return isDarkTheme ? BLACKDUCK_BRAND_ICON_16x16_DARK_THEME : BLACKDUCK_BRAND_ICON_16x16_LIGHT_THEME;
            case BLACKDUCK_BRAND_ICON_LARGE:
                return isDarkTheme ? BLACKDUCK_BRAND_ICON_40x40_DARK_THEME : BLACKDUCK_BRAND_ICON_40x40_LIGHT_THEME;
            case CONFIGURE_SERVER_ICON:
                return isDarkTheme ? CONFIGURE_SERVER_ICON_DARK_THEME : CONFIGURE_SERVER_ICON_LIGHT_THEME;
            case REFRESH_ICON:
                return isDarkTheme ? REFRESH_ICON_DARK_THEME : REFRESH_ICON_LIGHT_THEME;
            case DOWNLOAD_ICON:
                return isDarkTheme ? DOWNLOAD_DARK_THEME : DOWNLOAD_LIGHT_THEME;
            case EDIT_ICON:
                return isDarkTheme ? EDIT_ICON_DARK_THEME : EDIT_ICON_LIGHT_THEME;
            case CODE_SIGHT_PRODUCT_ICON:
                return isDarkTheme ? CODE_SIGHT_PRODUCT_ICON_DARK_THEME : CODE_SIGHT_PRODUCT_ICON_LIGHT_THEME;
            case COVERITY_PRODUCT_ICON:
                return isDarkTheme ? COVERITY_PRODUCT_ICON_DARK_THEME : COVERITY_PRODUCT_ICON_LIGHT_THEME;
            case BLACK_DUCK_PRODUCT_ICON:
                return isDarkTheme ? BLACK_DUCK_PRODUCT_ICON_DARK_THEME : BLACK_DUCK_PRODUCT_ICON_LIGHT_THEME;
            case SCAN_STATUS_AUTO_ICON:
                return isDarkTheme ? SCAN_STATUS_AUTO_ICON_DARK_THEME : SCAN_STATUS_AUTO_ICON_LIGHT_THEME;
            case SCAN_RESULT_SUCCEEDED_ICON:
                return isDarkTheme ? SCAN_RESULT_SUCCEEDED_ICON_DARK_THEME : SCAN_RESULT_SUCCEEDED_ICON_LIGHT_THEME;
            case SCAN_RESULT_FAILED_ICON:
                // Both failed keys ignore isDarkTheme. Only their size differs, so a themed failed
                // image would need new fields and a ternary here.
                return SCAN_RESULT_FAILED_ICON_16x16;
            case SCAN_STATUS_FAILED_ICON:
                return SCAN_STATUS_FAILED_32x32;
            case SCAN_RESULT_CANCELLED_ICON:
                return isDarkTheme ? SCAN_RESULT_CANCELLED_ICON_DARK_THEME : SCAN_RESULT_CANCELLED_ICON_LIGHT_THEME;
            case SCAN_STATUS_CANCELLED_ICON:
                // Status cancelled uses the 32x32 pair and result cancelled uses the 16x16 pair,
                // keeping the sizes parallel with the failed keys.
                return isDarkTheme ? SCAN_STATUS_CANCELLED_DARK_THEME_32x32 : SCAN_STATUS_CANCELLED_LIGHT_THEME_32x32;
            case INSTALLED_CHECK_ICON:
                return isDarkTheme ? INSTALL_CHECK_ICON_DARK_THEME : INSTALL_CHECK_ICON_LIGHT_THEME;
            case SEARCH_ICON:
                return isDarkTheme ? SEARCH_ICON_DARK_THEME : SEARCH_ICON_LIGHT_THEME;
            case FILTER_ICON:
                return isDarkTheme ? FILTER_ICON_DARK_THEME : FILTER_ICON_LIGHT_THEME;
            case FILTER_ICON_DISABLED:
                return FILTER_ICON_DISABLED;
            case SCOPE_ALL_SCANNED_FILES_ICON:
                return isDarkTheme ? SCOPE_ALL_SCANNED_FILES_ICON_DARK_THEME : SCOPE_ALL_SCANNED_FILES_ICON_LIGHT_THEME;
            case SCOPE_SINGLE_FILE_SCAN_ICON:
                return isDarkTheme ? SCOPE_SINGLE_FILE_ICON_DARK_THEME : SCOPE_SINGLE_FILE_ICON_LIGHT_THEME;
            case SCOPE_DISMISSED_ICON:
                return isDarkTheme ? SCOPE_DISMISSED_ICON_DARK_THEME : SCOPE_DISMISSED_ICON_LIGHT_THEME;
            case START_SCAN_ICON:
                return START_SCAN_ICON;
            case START_SCAN_DISABLED_ICON:
                return START_SCAN_DISABLED_ICON;
            case CANCEL_SCAN_ICON:
                return CANCEL_SCAN_ICON;
            case ERROR_MESSAGE_ICON:
                return ERROR_ALERT_ICON;
            case WARNING_MESSAGE_ICON:
                return WARNING_ALERT_ICON;
            case CHECK_ICON_SMALL:
                return isDarkTheme ? CHECK_ICON_SMALL_DARK_THEME : CHECK_ICON_SMALL_LIGHT_THEME;
            case CHECK_ICON_LARGE:
                return isDarkTheme ? CHECK_ICON_DARK_THEME_25x25 : CHECK_ICON_LIGHT_THEME_25x25;
            case SCAN_SOURCE_NO_SERVER_ICON:
                return isDarkTheme ? SCAN_SOURCE_NO_SERVER_ICON_DARK_THEME : SCAN_SOURCE_NO_SERVER_ICON_LIGHT_THEME;
            case FULL_SCAN_SOURCE_CENTRAL_ICON:
                return isDarkTheme ? FULL_SCAN_SOURCE_CENTRAL_ICON_DARK_THEME : FULL_SCAN_SOURCE_CENTRAL_ICON_LIGHT_THEME;
            case CANCEL_ICON:
                return isDarkTheme ? CANCEL_ICON_DARK_THEME : CANCEL_ICON_LIGHT_THEME;
            // EMPTY_ICON is a single image with no theme pair.
            case EMPTY_ICON:
                return EMPTY_ICON;
            case CLOSE_BUTTON_ICON:
                return isDarkTheme ? CLOSE_BUTTON_ICON_DARK_THEME : CLOSE_BUTTON_ICON_LIGHT_THEME;
            case COPY_BUTTON_ICON:
                return isDarkTheme ? COPY_ICON_DARK_THEME : COPY_ICON_LIGHT_THEME;
            case INFO_ICON:
                return INFO_ICON;
            case INFO_ICON_LARGE:
                return INFO_ICON_LARGE;
            case THUMBS_UP_ICON:
                return THUMBS_UP_ICON;
            case EXTERNAL_LINK_ICON:
                return isDarkTheme ? EXTERNAL_LINK_ICON_DARK_THEME : EXTERNAL_LINK_ICON_LIGHT_THEME;
            // Welcome keys return the images loaded through the Eclipse-side helper, unthemed.
            case WELCOME_SCAN_MODES:
                return WELCOME_MESSAGE_SCAN_MODES_IMAGE;
            case WELCOME_GETTING_STARTED:
                return WELCOME_MESSAGE_GETTING_STARTED_IMAGE;
            // These three keys are the targets getImageForEventIcon delegates to. Removing a case
            // here would make the matching EventIcon values resolve to null.
            case SELECTED_ISSUE_ICON:
                return isDarkTheme ? SELECTED_ISSUE_ICON_DARK_THEME : SELECTED_ISSUE_ICON_LIGHT_THEME;
            case UNSELECTED_ISSUE_ICON:
                return isDarkTheme ? UNSELECTED_ISSUE_ICON_DARK_THEME : UNSELECTED_ISSUE_ICON_LIGHT_THEME;
            case EVENT_ICON:
                return isDarkTheme ? EVENT_ICON_DARK_THEME : EVENT_ICON_LIGHT_THEME;

        }
        // Any ImageKey constant without a case above reaches this line and gets null, so callers
        // must check before drawing. Adding a key to the enum without a case here gives null, not
        // an error.
        return null;
    }

    /**
     * Maps a core EventIcon to an image. It never returns null from its own branches, because any
     * value without an explicit case gets the themed event icon. It returns null only if the
     * chosen field itself is null.
     */
    public static Image getImageForEventIcon(EventIcon icon) {
        // A null icon throws NullPointerException at the switch, since no default branch can catch
        // null.
        switch (icon) {
            case SELECTED_ISSUE_ICON:
                // Going through getImage here, instead of reading a field, is what makes the
                // selected, unselected and event icons follow the current theme.
                return getImage(ImageKey.SELECTED_ISSUE_ICON);
            case UNSELECTED_ISSUE_ICON:
                return getImage(ImageKey.UNSELECTED_ISSUE_ICON);
            case EVENT_ICON:
                return getImage(ImageKey.EVENT_ICON);
            case SELECTED_DISMISSED_ISSUE_ICON:
                // Dismissed, path and remediation values return fixed fields directly. They look
                // the same in both themes and cannot be reached through any ImageKey.
                return SELECTED_DISMISSED_ISSUE_ICON;
            case UNSELECTED_DISMISSED_ISSUE_ICON:
                return UNSELECTED_DISMISSED_ISSUE_ICON;
            case DISMISSED_EVENT_ICON:
                return DISMISSED_EVENT_ICON;
            case PATH_ICON:
                return PATH_ICON;
            case REMEDIATION_ICON:
                return REMEDIATION_ICON;
            // Catches EventIcon values with no case above. Unlike getImage, it falls back to the
            // themed event icon instead of null. For example, a newly added EventIcon value shows
            // the plain event image until it gets its own case.
            default:
                return getImage(ImageKey.EVENT_ICON);
        }
    }
}
