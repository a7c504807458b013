/*
 * Static helpers for the plugin's SWT user interface. Most icons are loaded once, when the class
 * is initialised, from either the core bundle or this plugin's own bundle. Getters and mapping
 * methods then hand them out as shared Image instances, turning severities, scan sources, scan
 * states, event types, message severities and license states into icons. Other methods build
 * labels, composites and layouts, derive scaled fonts, allocate colours whose disposal is tied to
 * a control, and install copy-key listeners built from the workbench's key bindings. Static images
 * are shared by every caller and never disposed here, so callers must not dispose them.
 */
package com.solnotix.eclipse.ui.util;

import com.solnotix.controller.Message;
import com.solnotix.controller.services.CheckLicenseResponse;
import com.solnotix.controller.services.analysis.Event;
import com.solnotix.controller.services.analysis.FileScanInfo;
import com.solnotix.controller.services.analysis.Issue;
import com.solnotix.controller.services.analysis.ScanState;
import com.solnotix.core.models.view.ContextMenuFactory;
import com.solnotix.core.utils.Messages;

import java.util.Arrays;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.Trigger;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.preference.JFacePreferences;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;

/**
 * Holds no instance state and every member is static. The image fields are initialised in
 * declaration order when the class is first used, so a resource the image creator cannot load
 * leaves its field holding whatever the creator returned, possibly null.
 */
public class UIUtils {
    /**
     * Bundle symbolic name that createImageFromCore and createLeftPaddedImageFromCore pass to the
     * image creator; images from this plugin's own bundle use a literal bundle id instead.
     */
    public static final String CORE_BUNDLE_SYMBOLIC_NAME = "com.solnotix.core";
    
    /**
     * How far the icon is shifted to the right to allow it to be rendered in an
     * otherwise empty cell.
     */
    private static final int ISSUES_VIEW_IMPACT_COLUMN_PADDING = 4;
    
    /**
     * How far the icon is shifted to the right to allow it to be rendered in an
     * otherwise empty cell.
     */    
    private static final int ISSUES_VIEW_SCAN_SOURCE_COLUMN_PADDING = 10;
    
    /**
     * Severity icons come from this plugin's bundle and are widened by
     * ISSUES_VIEW_IMPACT_COLUMN_PADDING transparent columns on the left. For example, a
     * 16-pixel-wide icon would become 20 pixels wide, with its original pixels starting at x = 4.
     * getSeverityIcon and the impact getters return these shared instances.
     */
    private static final Image SEVERITY_CRITICAL = createLeftPaddedImageFromEclipse("src/main/resources/icons/severity/critical.png", ISSUES_VIEW_IMPACT_COLUMN_PADDING);
    private static final Image SEVERITY_HIGH = createLeftPaddedImageFromEclipse("src/main/resources/icons/severity/high.png", ISSUES_VIEW_IMPACT_COLUMN_PADDING);
    private static final Image SEVERITY_MEDIUM = createLeftPaddedImageFromEclipse("src/main/resources/icons/severity/medium.png", ISSUES_VIEW_IMPACT_COLUMN_PADDING);
    private static final Image SEVERITY_LOW = createLeftPaddedImageFromEclipse("src/main/resources/icons/severity/low.png", ISSUES_VIEW_IMPACT_COLUMN_PADDING);
    private static final Image SEVERITY_AUDIT = createLeftPaddedImageFromEclipse("src/main/resources/icons/severity/audit.png", ISSUES_VIEW_IMPACT_COLUMN_PADDING);
    private static final Image SEVERITY_INFO = createLeftPaddedImageFromEclipse("src/main/resources/icons/severity/info.png", ISSUES_VIEW_IMPACT_COLUMN_PADDING);
    private static final Image SEVERITY_UNSPECIFIED = createLeftPaddedImageFromEclipse("src/main/resources/icons/severity/unspecified.png", ISSUES_VIEW_IMPACT_COLUMN_PADDING);

    /**
     * Unpadded icons from the core bundle. The public ones are read directly by other classes; the
     * private ones are reached through the getters and mapping methods below.
     */
    private static final Image SCAN_CURRENT_STATUS_QUEUED_ICON = createImageFromCore("src/main/resources/icons/scan_current_status_queued_light_theme.png");
    public static final Image CANCEL_ICON = createImageFromCore("src/main/resources/icons/cancel_icon_light_theme.png");
    public static final Image CANCEL_ICON_DISABLED = createImageFromCore("src/main/resources/icons/cancel_icon_disabled.png");
    public static final Image RETRY_ICON = createImageFromCore("src/main/resources/icons/retry_icon_light_theme.png");
    public static final Image RETRY_ICON_DISABLED = createImageFromCore("src/main/resources/icons/retry_icon_disabled.png");
    private static final Image CANCELLED_ICON = createImageFromCore("src/main/resources/icons/cancelled_icon_light_theme.png");

    /**
     * The scan-source files are loaded twice: once padded by ten columns for
     * getScanSourceIconPadded and once unpadded for getScanTypeIcons. This gives separate Image
     * instances from the same file.
     */
    private static final Image SCAN_SOURCE_SINGLE_FILE_ICON_PADDED = createLeftPaddedImageFromCore("src/main/resources/icons/scan_source_single_file_icon_light_theme.png", ISSUES_VIEW_SCAN_SOURCE_COLUMN_PADDING);
    private static final Image SCAN_SOURCE_FULL_ICON_PADDED = createLeftPaddedImageFromCore("src/main/resources/icons/scan_source_full_icon_light_theme.png", ISSUES_VIEW_SCAN_SOURCE_COLUMN_PADDING);
    private static final Image SCAN_SOURCE_BOTH_ICON_PADDED = createLeftPaddedImageFromCore("src/main/resources/icons/scan_source_both_icon_light_theme.png", ISSUES_VIEW_SCAN_SOURCE_COLUMN_PADDING);
    private static final Image SCAN_SOURCE_SINGLE_FILE_ICON = createImageFromCore("src/main/resources/icons/scan_source_single_file_icon_light_theme.png");
    private static final Image SCAN_SOURCE_FULL_ICON = createImageFromCore("src/main/resources/icons/scan_source_full_icon_light_theme.png");
    /**
     * The full-scan local and central icons are shared by getScanSourceFullScanIcon and
     * getFullScanSourceIcons.
     */
    private static final Image FULL_SCAN_SOURCE_CENTRAL_ICON = createImageFromCore("src/main/resources/icons/scan_source_full_central_icon_light_theme.png");
    private static final Image FULL_SCAN_SOURCE_LOCAL_ICON = createImageFromCore("src/main/resources/icons/scan_source_full_local_icon_light_theme.png");

    private static final Image SELECTED_ISSUE_ICON = createImageFromCore("src/main/resources/icons/selected_issue_icon_light_theme.png");
    private static final Image UNSELECTED_DISMISSED_ISSUE_ICON = createImageFromCore("src/main/resources/icons/unselected_dismissed_issue_icon.png");
    private static final Image UNSELECTED_ISSUE_ICON = createImageFromCore("src/main/resources/icons/unselected_issue_icon_light_theme.png");
    public static final Image CONTACT_SUPPORT_ICON = createImageFromCore("src/main/resources/icons/contact_support_light_theme.png");
    public static final Image COMMUNITY_PORTAL_ICON = createImageFromCore("src/main/resources/icons/community_portal_light_theme.png");
    private static final Image EXTERNAL_LINK_ICON = createImageFromCore("src/main/resources/icons/external_link_icon_light_theme.png");
    private static final Image FILE_ICON = createImageFromCore("src/main/resources/icons/file_icon.png");
    private static final Image SELECTED_DISMISSED_ISSUE_ICON = createImageFromCore("src/main/resources/icons/selected_dismissed_issue_icon.png");
    private static final Image DISMISSED_EVENT_ICON = createImageFromCore("src/main/resources/icons/dismissed_event_icon.png");
    private static final Image PATH_ICON = createImageFromCore("src/main/resources/icons/path_icon.png");
    private static final Image REMEDIATION_ICON = createImageFromCore("src/main/resources/icons/remediation_icon.png");
    private static final Image EVENT_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/event_icon_light_theme.png");
    /**
     * Light and dark variants. The brand and event-navigation getters choose between them by
     * operating system, while the previous and next getters choose by the current theme.
     */
    private static final Image BLACKDUCK_BRAND_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/blackduck_16x16.png");
    private static final Image BLACKDUCK_BRAND_ICON_DARK_THEME = createImageFromCore("src/main/resources/icons/blackduck_16x16_dark.png");
    private static final Image PREVIOUS_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/previous_icon_light_theme.png");
    private static final Image PREVIOUS_ICON_DARK_THEME = createImageFromCore("src/main/resources/icons/previous_icon_dark_theme.png");
    private static final Image NEXT_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/next_icon_light_theme.png");
    private static final Image NEXT_ICON_DARK_THEME = createImageFromCore("src/main/resources/icons/next_icon_dark_theme.png");
    private static final Image PREVIOUS_EVENT_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/previous_event_icon_light_theme.png");
    private static final Image PREVIOUS_EVENT_ICON_DARK_THEME = createImageFromCore("src/main/resources/icons/previous_event_icon_dark_theme.png");
    private static final Image NEXT_EVENT_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/next_event_icon_light_theme.png");
    private static final Image NEXT_EVENT_ICON_DARK_THEME = createImageFromCore("src/main/resources/icons/next_event_icon_dark_theme.png");
    private static final Image THUMBS_UP_ICON = createImageFromCore("src/main/resources/icons/thumbs_up_icon.png");
    public static final Image EDIT_ICON_DISABLED = createImageFromCore("src/main/resources/icons/edit_disabled.png");
    public static final Image INFO_ALERT_ICON = createImageFromCore("src/main/resources/icons/message_info_icon.png");
    public static final Image WARN_ALERT_ICON = createImageFromCore("src/main/resources/icons/message_warn_icon.png");
    public static final Image ERROR_ALERT_ICON = createImageFromCore("src/main/resources/icons/message_error_icon.png");
    public static final Image INFO_ALERT_ICON_LARGE = createImageFromCore("src/main/resources/icons/message_info_icon_25x25.png");
    public static final Image WARN_ALERT_ICON_LARGE = createImageFromCore("src/main/resources/icons/message_warn_icon_25x25.png");
    public static final Image ERROR_ALERT_ICON_LARGE = createImageFromCore("src/main/resources/icons/message_error_icon_25x25.png");
    /**
     * Unlike its neighbours, this icon is loaded from this plugin's bundle by calling createImage
     * directly.
     */
    public static final Image ERROR_ALERT_ICON_SMALL = createImage("src/main/resources/icons/message_error_icon_12x12.png", "com.solnotix.eclipse");
    private static final Image OPEN_FOLDER_ICON = createImageFromCore("src/main/resources/icons/open_folder_icon_light_theme.png");
    private static final Image CLOSE_BUTTON_ICON = createImageFromCore("src/main/resources/icons/close_icon_light_theme.png");
    private static final Image FULL_LOGO_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/blackduck_logo.png");
    private static final Image INSTALL_CHECK_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/installed_check_light_theme.png");
    public static final Image CHECK_ICON_SMALL_LIGHT_THEME = createImageFromCore("src/main/resources/icons/check_12x12_light_theme.png");
    public static final Image AUTOMATIC_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/automatic_light_theme.png");
    public static final Image USER_ACTIVITY_ORANGE_ICON = createImageFromCore("src/main/resources/icons/user_activity_orange.png");
    public static final Image BLACK_DUCK_DIRECT_DEPENDENCY = createImageFromCore("src/main/resources/icons/theme-sensitive/reference-style/direct.png");
    public static final Image BLACK_DUCK_MAIN_DIRECT_DEPENDENCY = createImageFromCore("src/main/resources/icons/theme-sensitive/reference-style/direct_main.png");
    public static final Image BLACK_DUCK_TRANSITIVE_DEPENDENCY = createImageFromCore("src/main/resources/icons/theme-sensitive/reference-style/transitive.png");
    public static final Image BLACK_DUCK_MAIN_TRANSITIVE_DEPENDENCY = createImageFromCore("src/main/resources/icons/theme-sensitive/reference-style/transitive_main.png");
    public static final Image PASSWORD_ICON = createImageFromCore("src/main/resources/icons/password_icon.png");
    public static final Image SERVER_URL_ICON = createImageFromCore("src/main/resources/icons/link_icon.png");
    public static final Image POLARIS_LOGO_ICON_LIGHT_THEME = createImageFromCore("src/main/resources/icons/polaris_light_theme.png");
    public static final Image BLACK_DUCK_ACCESS_TOKEN_IMAGE = createImageFromCore("src/main/resources/icons/black_duck_access_token_image.png");
    public static final Image EXPANDER_COLLAPSED_ICON = createImageFromCore("src/main/resources/icons/expander_collapsed_light_theme.png");
    public static final Image EXPANDER_EXPANDED_ICON = createImageFromCore("src/main/resources/icons/expander_expanded_light_theme.png");

    /**
     * Margin of text used in order to ensure the text is not touching the
     * borders of the cells in SWT Table
     */
    public static final int CELL_TEXT_MARGIN = 3;

    /**
     * Welcome-page images are loaded from this plugin's bundle, not the core bundle.
     */
    public static final Image WELCOME_MESSAGE_BACKGROUND_PROCESS = createImageFromEclipse("src/main/resources/welcome/Welcome-Background-Processes.png");
    public static final Image WELCOME_MESSAGE_EDITOR_EXAMPLE = createImageFromEclipse("src/main/resources/welcome/Welcome-Editor-Example.png");
    public static final Image WELCOME_MESSAGE_SI_VIEW = createImageFromEclipse("src/main/resources/welcome/Welcome-Issues-View.png");

    @Deprecated
    public static final String SOLNOTIX_PURPLE_COLOR_NAME = "solnotix_purple";
    @Deprecated
    public static final String SOLNOTIX_LIGHT_PURPLE_COLOR_NAME = "solnotix_light_purple";
    
    /**
     * Colour values shared by the deprecated colour factories and the RGB getters. RGB has public
     * mutable fields, so a caller that changes a returned RGB changes it for every later caller.
     */
    private static final RGB COLOR_SUCCESS = new RGB(59,125,60);
    private static final RGB COLOR_ALERT = new RGB(214,20,37);
    private static final RGB COLOR_WARNING = new RGB(255,184,25);
    private static final RGB COLOR_PURPLE = new RGB(128,0,128);
    private static final RGB COLOR_SELECTED_PURPLE = new RGB(213,172,213);

    /**
     * Each call allocates a new Color on the current thread's display and disposes it when the
     * given composite is disposed. The colour must not be used after that composite is gone, and
     * repeated calls allocate repeated colours.
     */
    @Deprecated
    public static Color getDisabledBackgroundColor(final Composite composite) {
        final Color disabledBackgroundColor = new Color(Display.getCurrent(), 238, 238, 238);
        composite.addDisposeListener(e -> disabledBackgroundColor.dispose());
        return disabledBackgroundColor;
    }
    
    /**
     * Loads an image from this plugin's bundle; the result is whatever that bundle's image creator
     * returns for the path.
     */
    public static Image createImageFromEclipse(String filename) {
        return createImage(filename, "com.solnotix.eclipse");
    }

    public static Image createImageFromCore(final String filename) {
        return createImage(filename, CORE_BUNDLE_SYMBOLIC_NAME);
    }

    /**
     * Scales the loaded image's pixel data to exactly width by height, even if that changes the
     * aspect ratio, and builds a new Image on the current display. A path the creator cannot load
     * yields null. The returned image is a new instance, so it is not one of the shared static
     * icons.
     */
    public static Image createImageFromCore(final String filename, final int width, final int height) {
        final Image originalImage = createImage(filename, CORE_BUNDLE_SYMBOLIC_NAME);
        return originalImage == null ? null : new Image(Display.getCurrent(), originalImage.getImageData().scaledTo(width, height));
    }

    /**
     * All image loading funnels through here: the factory supplies a creator for the named bundle,
     * and the creator resolves the path within it. Callers in this class treat a null result as an
     * image that could not be loaded.
     */
    private static Image createImage(final String filename, final String bundleName) {
        return ImageCreatorFactory.imageCreatorForPlugin(bundleName).image(filename);
    }

    public static Label createHintIcon(final Composite parent, final String toolTip) {
        return createHintIcon(parent, SWT.NONE, toolTip);
    }

    /**
     * The hint image is looked up by key rather than taken from a static field. The theme listener
     * sets it again after each theme change, so the label follows the active theme.
     */
    public static Label createHintIcon(final Composite parent, final int style, final String toolTip) {
        final Label label = new Label(parent, style);
        label.setToolTipText(toolTip);
        label.setImage(ImageUtils.getImage(ImageKey.HINT_ICON));
        ThemeUtils.addListenerForControl(label, new ThemeUtils.IThemeChangeListener() {
            @Override
            public void onThemeChange() {
                label.setImage(ImageUtils.getImage(ImageKey.HINT_ICON));
            }
        });

        return label;
    }

    /**
     * Matching ignores case, so "HIGH" and "high" both give SEVERITY_HIGH. Any other text returns
     * null, and a null severity throws NullPointerException from toLowerCase.
     */
    public static Image getSeverityIcon(final String severity) {
        switch (severity.toLowerCase()) {
            case "critical":
                return SEVERITY_CRITICAL;
            case "high":
                return SEVERITY_HIGH;
            case "medium":
                return SEVERITY_MEDIUM;
            case "low":
                return SEVERITY_LOW;
            case "audit":
                return SEVERITY_AUDIT;
            case "info":
                return SEVERITY_INFO;
            case "unspecified":
                return SEVERITY_UNSPECIFIED;
            default:
                return null;
        }
    }

    /**
     * LocalFull and CentralFull get the full-scan icon, the two SingleFile...Full values get the
     * combined icon, and every other source falls to the single-file icon. A null argument throws
     * NullPointerException, as it does for every enum switch in this class.
     */
    public static Image getScanSourceIconPadded(final Issue.Source scanSource) {
        switch (scanSource) {
            case LocalFull:
            case CentralFull:
                return SCAN_SOURCE_FULL_ICON_PADDED;
            case SingleFileLocalFull:
            case SingleFileCentralFull:
                return SCAN_SOURCE_BOTH_ICON_PADDED;
            default:
                return SCAN_SOURCE_SINGLE_FILE_ICON_PADDED;
        }
    }

    /**
     * Returns the local or central full-scan icon whether or not a single-file scan also
     * contributed; sources not listed give null.
     */
    public static Image getScanSourceFullScanIcon(final Issue.Source scanSource) {
        switch (scanSource) {
            case LocalFull:
            case SingleFileLocalFull:
                return FULL_SCAN_SOURCE_LOCAL_ICON;
            case CentralFull:
            case SingleFileCentralFull:
                return FULL_SCAN_SOURCE_CENTRAL_ICON;
            default:
                return null;
        }
    }
    
    /**
     * Only File and Full have icons; any other type value returns null.
     */
    public static Image getScanTypeIcons(final FileScanInfo.Type scanType) {
    	switch (scanType) {
    	case File:
    		return SCAN_SOURCE_SINGLE_FILE_ICON;
    	case Full:
    		return SCAN_SOURCE_FULL_ICON;
    	default:
    		return null;
    	}
    }
    
    public static Image getFullScanSourceIcons(final FileScanInfo.Source scanSource) {
    	switch (scanSource) {
    	case Local:
    		return FULL_SCAN_SOURCE_LOCAL_ICON;
    	case Central:
    		return FULL_SCAN_SOURCE_CENTRAL_ICON;
		default:
			return null;
    	}
    }
    
    /**
     * Only the Queued state has a status icon; other states return null, leaving the cell without
     * an image.
     */
    public static Image getScansTableCurrentStatusIcon(final ScanState.State currentState) {
        switch (currentState) {
            case Queued:
                return SCAN_CURRENT_STATUS_QUEUED_ICON;
            default:
                return null;
        }
    }

    /**
     * A dismissed issue gets the unselected dismissed icon, and any other issue gets the selected
     * issue icon.
     */
    public static Image getEventsButtonIcon(final boolean isDismissed) {
        if (isDismissed) {
            return UNSELECTED_DISMISSED_ISSUE_ICON;
        } else {
            return SELECTED_ISSUE_ICON;
        }
    }

    public static Image getExternalLinkIcon() {
        return EXTERNAL_LINK_ICON;
    }

    public static Image getFileIcon() {
        return FILE_ICON;
    }

    public static Image getInstallCheck() {
        return INSTALL_CHECK_ICON_LIGHT_THEME;
    }

    public static Image getCancelledIcon() {
        return CANCELLED_ICON;
    }

    /**
     * Dismissal is checked first: a dismissed main event gets the selected-dismissed icon, and
     * every other dismissed event gets the generic dismissed icon, whatever its type. Only
     * non-dismissed events reach the type switch, where types other than path, main and
     * remediation fall back to the generic event icon.
     */
    public static Image getEventIcon(final Event.Type eventType, final boolean isDismissed) {
        if (isDismissed) {
            if (eventType == Event.Type.MainEvent) {
                return SELECTED_DISMISSED_ISSUE_ICON;
            }
            return DISMISSED_EVENT_ICON;
        }
        switch (eventType) {
            case PathEvent:
                return PATH_ICON;
            case MainEvent:
                return SELECTED_ISSUE_ICON;
            case RemediationAdvice:
                return REMEDIATION_ICON;
            default:
                return EVENT_ICON_LIGHT_THEME;
        }
    }

    /**
     * Comes from the workbench's shared images, so the workbench owns it and callers must not
     * dispose it.
     */
    public static Image getCopyIcon() {
        return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_COPY);
    }

    /**
     * Chooses the dark variant on Linux and the light one elsewhere, based on the operating system
     * rather than on the active theme.
     */
    public static Image getBlackDuckBrandIcon() {
        return SystemUtils.IS_OS_LINUX ? BLACKDUCK_BRAND_ICON_DARK_THEME : BLACKDUCK_BRAND_ICON_LIGHT_THEME;
    }

    /**
     * Unlike the event navigation icons, the previous and next icons consult ThemeUtils for the
     * current theme on each call.
     */
    public static Image getPreviousIcon() {
        return ThemeUtils.getCurrentTheme().equals(ThemeUtils.Theme.DARK) ? PREVIOUS_ICON_DARK_THEME : PREVIOUS_ICON_LIGHT_THEME;
    }

    public static Image getNextIcon() {
        return ThemeUtils.getCurrentTheme().equals(ThemeUtils.Theme.DARK) ? NEXT_ICON_DARK_THEME : NEXT_ICON_LIGHT_THEME;
    }

    public static Image getPreviousEventIcon() {
        return SystemUtils.IS_OS_LINUX ? PREVIOUS_EVENT_ICON_DARK_THEME : PREVIOUS_EVENT_ICON_LIGHT_THEME;
    }

    public static Image getNextEventIcon() {
        return SystemUtils.IS_OS_LINUX ? NEXT_EVENT_ICON_DARK_THEME : NEXT_EVENT_ICON_LIGHT_THEME;
    }

    public static Image getAlertSeverityIcon(final Message.Severity type) {
        return getAlertSeverityIcon(type, false);
    }

    /**
     * Error and Warning have their own icons; every other severity gets the info icon. The larger
     * flag selects between the small and 25x25 sizes.
     */
    public static Image getAlertSeverityIcon(final Message.Severity type, final boolean larger) {
        switch (type) {
            case Error:
                return larger ? ERROR_ALERT_ICON_LARGE : ERROR_ALERT_ICON;
            case Warning:
                return larger ? WARN_ALERT_ICON_LARGE : WARN_ALERT_ICON;
            default:
                return larger ? INFO_ALERT_ICON_LARGE : INFO_ALERT_ICON;
        }
    }

    /**
     * Add a copy listener (e.g CNTRL + C) on a control. Pass in a runnable
     * which represents the copy behaviour.
     *
     * @param control
     * @param copyAction
     */
    public static void addCopyListenerToControl(final Control control, final Runnable copyAction) {
        // Delegates with isTextArea false, so the copy action runs on key press.
        addCopyListenerToControl(control, copyAction, false);
    }

    /**
     * Add a key release listener on a control knowing whether ctrl + c is being
     * pressed.
     * This approach for text area to allow the key press to be released before
     * the copy occurs.
     *
     * @param control    The SWT object to add listener
     * @param copyAction The action to perform upon ctrl + c
     */
    public static void addCopyListenerToControlToKeyReleased(final Control control, final Runnable copyAction) {
        // Delegates with isTextArea true, so the copy action runs on key release, after the keys
        // have been let go.
        addCopyListenerToControl(control, copyAction, true);
    }

    /**
     * Add a key listener on a control knowing whether ctrl + c is being
     * pressed.
     *
     * @param control    The SWT object to add listener
     * @param copyAction The action to perform upon ctrl + c
     * @param isTextArea true if the control is a text area
     */
    public static void addCopyListenerToControl(final Control control, final Runnable copyAction, final boolean isTextArea) {
        // The binding service is taken from the active workbench window, so this must be called
        // while a workbench window is active. With no bindings, nothing is added.
        final IBindingService service = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IBindingService.class);
        final Binding[] bindings = service.getBindings();
        if (bindings == null) {
            return;
        }
        // Every binding is scanned, and each one that matches adds its own listener to the
        // control. Several matching bindings therefore mean several listeners, each watching only
        // its own keystroke.
        for (final Binding binding : bindings) {
            final ParameterizedCommand parameterizedCommand = binding.getParameterizedCommand();
            if (parameterizedCommand != null && parameterizedCommand.getCommand() != null) {
                // Matching is a substring test on the command id, not an exact comparison.
                if (parameterizedCommand.getCommand().getId() != null && parameterizedCommand.getCommand().getId().contains("org.eclipse.ui.edit.copy")) {
                    final Trigger[] triggers = binding.getTriggerSequence().getTriggers();
                    // Only the first stroke of a trigger sequence is used, and bindings whose
                    // first trigger is not a key stroke are skipped.
                    if (triggers.length > 0 && triggers[0] instanceof KeyStroke) {
                        final KeyStroke firstKeyStroke = (KeyStroke) triggers[0];
                        // The modifiers and key are captured once, here. Later changes to the key
                        // bindings do not reach listeners that were already added.
                        final int modifierKeys = firstKeyStroke.getModifierKeys();
                        final int naturalKey = firstKeyStroke.getNaturalKey();
                        control.addKeyListener(new KeyAdapter() {
                            @Override
                            public void keyPressed(final KeyEvent e) {
                                // isTextArea decides which event fires the action, so for a
                                // matching key exactly one of keyPressed and keyReleased runs
                                // copyAction.
                                if (!isTextArea && isCopyKeyEvent(e)) {
                                    copyAction.run();
                                }
                            }

                            @Override
                            public void keyReleased(final KeyEvent e) {
                                if (isTextArea && isCopyKeyEvent(e)) {
                                    copyAction.run();
                                }
                            }

                            boolean isCopyKeyEvent(final KeyEvent e) {
                                // The modifiers must equal the event's state mask exactly, so
                                // holding an extra modifier such as Shift does not match. The key
                                // matches either the natural key or that value plus 32, the ASCII
                                // offset from an upper-case to a lower-case letter. For example, a
                                // binding stored as 'C' (67) also matches keyCode 'c' (99), which
                                // is how SWT reports letter keys.
                                if (modifierKeys == e.stateMask && (naturalKey == e.keyCode || (naturalKey + 32) == e.keyCode)) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }

                        });
                    }
                }
            }
        }
    }

    public static Image getThumbsUpIcon() {
        return THUMBS_UP_ICON;
    }

    public static Image getErrorAlertIcon() {
        return ERROR_ALERT_ICON;
    }

    @Deprecated
    public static Image getOpenFolderIcon() {
        return OPEN_FOLDER_ICON;
    }

    public static Image getCloseButtonIcon() {
        return CLOSE_BUTTON_ICON;
    }

    public static Image getFullLogoIcon() {
        return FULL_LOGO_ICON_LIGHT_THEME;
    }

    public static Image getPasswordIcon() {
        return PASSWORD_ICON;
    }

    public static Image getServerUrlIcon() {
        return SERVER_URL_ICON;
    }

    @Deprecated
    public static Image getPolarisLogoIcon() {
        return POLARIS_LOGO_ICON_LIGHT_THEME;
    }

    private static Image createLeftPaddedImageFromCore(final String imageFile, final int pad) {
        return createLeftPaddedImage(imageFile, CORE_BUNDLE_SYMBOLIC_NAME, pad);
    }

    private static Image createLeftPaddedImageFromEclipse(final String imageFile, final int pad) {
        return createLeftPaddedImage(imageFile, "com.solnotix.eclipse", pad);
    }

    /**
     * Returns a new image from an existing image with specified left padding.
     *
     * Returns null if image could not be created.
     */
    private static Image createLeftPaddedImage(String imageFile, final String bundleName, int pad) {
        Image originalImage = createImage(imageFile, bundleName);

        // A null image is returned as it is, and a pad of zero returns the loaded image unchanged
        // without copying it.
        if (originalImage != null && pad != 0) {

            ImageData originalData = originalImage.getImageData();
            // The copy is pad columns wider, with the same height, depth and palette, so raw pixel
            // values copied from the source keep their meaning. Pixels not written below keep the
            // value 0 of a fresh ImageData.
            ImageData paddedData = new ImageData(originalData.width + pad, originalData.height, originalData.depth, originalData.palette);

            // backgroundAlphas stays all zero from Java's array default, which makes the pad
            // columns fully transparent. These row buffers are reused for every row.
            int[] backgroundBlockPixelData = new int[pad];
            byte[] backgroundAlphas = new byte[pad];
            int[] imagePixelData = new int[originalData.width];
            byte[] imageAlphas = new byte[originalData.width];

            // The display the padded image is created on; Display.getCurrent returns null when
            // called off a UI thread.
            Display currentDisplay = Display.getCurrent();

            // Pre-filled as opaque; the getAlphas call below overwrites this row buffer on each
            // row.
            Arrays.fill(imageAlphas, (byte) 255);

            // For each row: clear the pad alphas, copy the pixel values shifted right by pad, then
            // copy the row's alphas with the same shift.
            for (int i = 0; i < originalData.height; i++) {
                paddedData.setAlphas(0, i, backgroundBlockPixelData.length, backgroundAlphas, 0);
                originalData.getPixels(0, i, originalData.width, imagePixelData, 0);
                // Source column x lands at x + pad; with a pad of 4, source column 0 goes to
                // column 4 and columns 0 to 3 stay padding.
                paddedData.setPixels(pad, i, originalData.width, imagePixelData, 0);
                // Every copied pixel keeps the alpha it had in the source, and a pixel equal to the
                // source's transparent pixel value gets alpha 0, so transparent areas inside the
                // icon stay transparent in the padded copy.
                originalData.getAlphas(0, i, originalData.width, imageAlphas, 0);
                if (originalData.transparentPixel != -1) {
                    for (int j = 0; j < originalData.width; j++) {
                        if (imagePixelData[j] == originalData.transparentPixel) {
                            imageAlphas[j] = 0;
                        }
                    }
                }
                // The alphas are written after the pixels, so the transparent-pixel check above
                // reads the same row buffer that was just copied.
                paddedData.setAlphas(pad, i, originalData.width, imageAlphas, 0);
            }
            // The source image is no longer needed once its data has been copied, so it is
            // disposed and only the padded image is returned.
            originalImage.dispose();
            return new Image(currentDisplay, paddedData);
        }
        return originalImage;
    }

    /**
     * The title sizes scale the control's current font height. With a 9-point font, 1.75 gives
     * 15.75, which rounds to 16.
     */
    public static Font getFontTitle1(final Control labelControl) {
        return getFontWithSizeAndStyle(labelControl, SWT.NORMAL, 1.75);
    }

    public static Font getFontTitle1WithStyle(final Control labelControl, final int style) {
        return getFontWithSizeAndStyle(labelControl, style, 1.75);
    }

    /**
     * With a 9-point font, 1.55 gives 13.95, which rounds to 14.
     */
    public static Font getFontTitle2(final Control labelControl) {
        return getFontWithSizeAndStyle(labelControl, SWT.NORMAL, 1.55);
    }

    public static Font getFontTitle2WithStyle(final Control labelControl, final int style) {
        return getFontWithSizeAndStyle(labelControl, style, 1.55);
    }

    /**
     * With a 9-point font, 1.22 gives 10.98, which rounds to 11.
     */
    public static Font getFontTitle3WithStyle(final Control labelControl, final int style) {
        return getFontWithSizeAndStyle(labelControl, style, 1.22);
    }

    /**
     * With a 9-point font, 1.1 gives 9.9, which rounds to 10.
     */
    public static Font getFontHeaderWithStyle(final Control labelControl, final int style) {
        return getFontWithSizeAndStyle(labelControl, style, 1.1);
    }

    /**
     * A factor of 1 keeps the height and only adds the style.
     */
    public static Font getFontWithStyle(final Control labelControl, final int style) {
        return getFontWithSizeAndStyle(labelControl, style, 1);
    }

    /**
     * Only the first FontData of the control's font is used. The requested style is ORed into the
     * existing one, so it can add bold or italic but never remove them. Each call creates a new
     * Font that is disposed with the control, so the font must not be used on another widget after
     * that control is gone.
     */
    public static Font getFontWithSizeAndStyle(final Control labelControl, final int style, final double heightScaleFactor) {
        final FontData currentStyle = labelControl.getFont().getFontData()[0];
        final int newFontSize = (int) Math.round(currentStyle.getHeight() * heightScaleFactor);
        final Font font = new Font(labelControl.getDisplay(), new FontData(currentStyle.getName(), newFontSize, style | currentStyle.getStyle()));
        labelControl.addDisposeListener(e -> font.dispose());
        return font;
    }

    /**
     * The default layout data places the button at the right, vertically centred, and grabs spare
     * horizontal space; it assumes the parent uses a GridLayout.
     */
    public static Label createCloseButtonLabel(final Composite parent, final Runnable closeAction) {

        return createCloseButtonLabel(parent, new GridData(SWT.RIGHT, SWT.CENTER, true, false), closeAction);
    }

    /**
     * The label acts as a button, running closeAction on mouse-up of any mouse button. The given
     * layout data must suit the parent's layout.
     */
    public static Label createCloseButtonLabel(final Composite parent, final GridData gridData, final Runnable closeAction) {
        final Label closeButton = new Label(parent, SWT.NONE);
        closeButton.setLayoutData(gridData);
        // Copying the parent's background makes the icon sit on the same colour as its
        // surroundings.
        closeButton.setBackground(parent.getBackground());
        closeButton.setImage(ImageUtils.getImage(ImageKey.CLOSE_BUTTON_ICON));
        closeButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(final MouseEvent e) {
                closeAction.run();
            }
        });

        return closeButton;
    }

    /**
     * Builds a label that behaves like a button, with its tooltip text looked up by message key.
     * On hover, the parent's cursor becomes a hand and the label's CSS class switches to the hover
     * class. On exit, the cursor is reset and the class is set to cssClass. cssClass is applied
     * only on exit, so the caller has to set the label's initial class.
     */
    public static Label createButtonLabel(final Composite parent, final ImageKey imageKey, final String toolTipMessageKey, final String cssClass) {
        final Label button = new Label(parent, SWT.NONE);
        button.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        button.setImage(ImageUtils.getImage(imageKey));
        button.setToolTipText(Messages.getMessage(toolTipMessageKey));

        button.addListener(SWT.MouseEnter, event -> {
            // The cursor is set on the parent, not on the label, so it applies to the whole parent
            // until the mouse leaves the label.
            parent.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
            ThemeUtils.changeCssClass(button, "preferences__button_hover");
        });

        button.addListener(SWT.MouseExit, event -> {
            // Setting null restores the parent's default cursor.
            parent.setCursor(null);
            ThemeUtils.changeCssClass(button, cssClass);
        });

        return button;
    }

    /**
     * Anchor pattern with placeholder 0 for the target and placeholder 1 for the link text.
     */
    public static String getLinkPattern() {
        return "<a href=\"{0}\">{1}</a>";
    }

    /**
     * Each opening anchor tag is rewritten so its href points at '#'. The match runs from '<a',
     * over any attributes before href, through 'href=' and its value up to the first whitespace
     * character, and all of that becomes "<a href='#' ". For example, <a title="t" href="p1"
     * id="k">Go</a> becomes <a href='#' id="k">Go</a>, so the title before href is dropped too.
     */
    public static String replaceAllLinksWithPlaceholders(final String message) {
        return message.replaceAll("<a\\s+(?:[^>]*?\\s+)?href=(.*?)\\s", "<a href='#' ");
    }

    public static Image getUnSelectedIssueIcon() {
        return UNSELECTED_ISSUE_ICON;
    }

    public static Image getPathIcon() {
        return PATH_ICON;
    }

    public static Image getEventIcon() {
        return EVENT_ICON_LIGHT_THEME;
    }

    public static Image getUnselectedDismissIcon() {
        return UNSELECTED_DISMISSED_ISSUE_ICON;
    }

    /**
     * Maps each context-menu image type to its icon through the getters above, so the theme and
     * operating-system choices they make apply here too. A type without a case returns null.
     */
    public static Image getContextMenuImage(final ContextMenuFactory.ContextMenuImages contextMenuImageType) {
        switch (contextMenuImageType) {
            case PREVIOUS_ISSUE_ICON:
                return getPreviousIcon();
            case NEXT_ISSUE_ICON:
                return getNextIcon();
            case PREVIOUS_EVENT_ICON:
                return getPreviousEventIcon();
            case NEXT_EVENT_ICON:
                return getNextEventIcon();
            case BLACKDUCK_BRAND_ICON:
                return getBlackDuckBrandIcon();
            case SELECT_ISSUE_ICON:
                return getUnSelectedIssueIcon();
            case PATH_EVENT_ICON:
                return getPathIcon();
            case EVENT_ICON:
                return getEventIcon();
            case DISMISSED_EVENT_ICON:
                return DISMISSED_EVENT_ICON;
            case DISMISS_ICON:
                return getUnselectedDismissIcon();
            default:
                break;
        }
        return null;
    }

    /**
     * Builds a two-column row: the title label, sized to its text, on the left, and a horizontal
     * separator line filling the remaining width.
     */
    public static Composite createSeparatorWithLabel(final Composite parent, final String label) {
        final Composite separatorComposite = new Composite(parent, SWT.NONE);
        separatorComposite.setLayout(new GridLayout(2, false));
        separatorComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        final Label title = new Label(separatorComposite, SWT.NONE);
        title.setText(label);
        title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        final Label separator = new Label(separatorComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        ThemeUtils.setCssClass(separatorComposite, "preferences__background");
        return separatorComposite;
    }

    /**
     * Add paint listener for Scrolled composite
     *
     * @param scrolledComposite
     * @param composite
     */
    public static void addScrollPaintListener(final ScrolledComposite scrolledComposite, final Composite composite) {
        // The width is read from the scrolled composite's client area once, at registration, and
        // stays fixed for all later paints.
        addScrollPaintListener(scrolledComposite, composite, scrolledComposite.getClientArea().width);
    }

    /**
     * Add paint listener for Scrolled composite
     *
     * @param scrolledComposite
     * @param composite
     * @param width             the minimum width of scrollable composite 
     */
    public static void addScrollPaintListener(final ScrolledComposite scrolledComposite, final Composite composite, final int width) {
        // The minimum size is recomputed on every paint of the content composite, so the
        // scrollable height follows the children as they move or resize.
        composite.addListener(SWT.Paint, event -> {
            int minY = Integer.MAX_VALUE;
            int maxY = Integer.MIN_VALUE;

            // Measure the vertical extent of the children to
            // set the minimum size for the scrolledComposite
            for (final Control control : composite.getChildren()) {
                final Point location = control.getLocation();
                final Point size = control.getSize();
                if (location.y + size.y > maxY) {
                    maxY = location.y + size.y;
                }
                if (location.y < minY) {
                    minY = location.y;
                }
            }
            // The height is the span from the top of the highest child to the bottom of the
            // lowest. Children at y 5 with height 20 and at y 30 with height 40 give 70 minus 5,
            // which is 65. Space above the first child is not counted. With no children, the
            // subtraction wraps around to 1.
            scrolledComposite.setMinSize(width, maxY - minY);

        });
    }

    /**
     * Returns the JFace colour registry's shared colour; the registry owns it, so callers must not
     * dispose it.
     */
    @Deprecated
    public static Color getErrorTextColor() {
        return JFaceResources.getColorRegistry().get(JFacePreferences.ERROR_COLOR);
    }

    /**
     * This method to get the green color to be used for success
     * Includes the responsibility of disposing all colors of this type
     * Make sure to call this method everywhere the same type colors are used
     * Parameter composite - this is the parent/control where the success color is used within
     *
     * @param composite
     * @return Returns green color to be used for success text or anything
     */
    @Deprecated
    public static Color getSuccessColor(final Composite composite) {
        // Each call creates a new Color that is disposed with the given composite; the other
        // deprecated colour factories below follow the same rule.
        final Color successGreen = new Color(Display.getCurrent(), COLOR_SUCCESS);
        composite.addDisposeListener(e -> successGreen.dispose());
        return successGreen;
    }

    /**
     * This method to get the alert color to be used for alerts
     * Includes the responsibility of disposing all colors of this type
     * Make sure to call this method everywhere the same type colors are used
     * Parameter composite - this is the parent/control where the alert color is used within
     * <p>
     * 214 is the RED, 20 is the Green and 37 is the Blue
     * </p>
     *
     * @param composite
     * @return Returns red color to be used for warning/alert text or anything
     */
    @Deprecated
    public static Color getAlertColor(final Composite composite) {
        final Color alertColor = new Color(Display.getCurrent(), COLOR_ALERT);
        composite.addDisposeListener(e -> alertColor.dispose());
        return alertColor;
    }

    /**
     * This method to get the warning color to be used for warnings
     * Includes the responsibility of disposing all colors of this type
     * Make sure to call this method everywhere the same type colors are used
     * Parameter composite - this is the parent/control where the warning color is used within
     * <p>
     * 255 is the RED, 184 is the Green and 25 is the Blue
     * </p>
     *
     * @param composite
     * @return Returns orange color to be used for warning/alert text or anything
     */
    @Deprecated
    public static Color getWarningColor(final Composite composite) {
        final Color warningColor = new Color(Display.getCurrent(), COLOR_WARNING);
        composite.addDisposeListener(e -> warningColor.dispose());
        return warningColor;
    }

    /**
     * 128 is the RED, 0 is the Green and 128 is the Blue
     *
     * @param composite - this is the parent/control where the purple color is used within
     * @return Returns purple text colour
     */
    @Deprecated
    public static Color getPurpleTextColour(final Composite composite) {
        // Uses COLOR_PURPLE, the same value that getPurpleRGB returns.
        final Color chevronColor = new Color(Display.getCurrent(), COLOR_PURPLE);
        composite.addDisposeListener(e -> chevronColor.dispose());
        return chevronColor;
    }

    /**
     * 213 is the RED, 172 is the Green and 213 is the Blue
     *
     * @param composite - this is the parent/control where the purple color is used
     *              as selected text colour.
     * @return Returns light purple used for selected text
     */
    @Deprecated
    public static Color getSelectedPurpleTextColour(final Composite composite) {
        // Uses COLOR_SELECTED_PURPLE, the same value that getSelectedPurpleRGB returns.
        final Color lightPurple = new Color(Display.getCurrent(), COLOR_SELECTED_PURPLE);
        composite.addDisposeListener(e -> lightPurple.dispose());
        return lightPurple;
    }

    /**
     * 128 is the RED, 127 is the Green and 126 is the Blue
     *
     * @param composite - this is the parent/control where the light grey color is used
     *              as disabled text colour.
     * @return Returns grey used for disabled text
     */
    @Deprecated
    public static Color getDisabledTextGrey(final Composite composite) {
        // This grey is fixed here rather than held in a shared RGB field, so no RGB getter returns
        // it.
        final Color disabledTextGrey = new Color(Display.getCurrent(), 128, 127, 126);
        composite.addDisposeListener(e -> disabledTextGrey.dispose());
        return disabledTextGrey;
    }

    public static Image getMessageInfoIcon() {
        return INFO_ALERT_ICON;
    }

    public static Image getMessageInfoLargeIcon() {
        return INFO_ALERT_ICON_LARGE;
    }

    /**
     * The impact getters return the padded severity icons, the same instances that getSeverityIcon
     * returns.
     */
    public static Image getCriticalImpactIcon() {
        return SEVERITY_CRITICAL;
    }

    public static Image getLowImpactIcon() {
        return SEVERITY_LOW;
    }

    public static Image getMediumImpactIcon() {
        return SEVERITY_MEDIUM;
    }

    public static Image getHighImpactIcon() {
        return SEVERITY_HIGH;
    }

    public static Image getAuditImpactIcon() {
        return SEVERITY_AUDIT;
    }

    @Deprecated
    public static RGB getSuccessRGB() {
        // Returns the shared RGB instance itself; the other RGB getters below do the same.
        return COLOR_SUCCESS;
    }

    @Deprecated
    public static RGB getAlertRGB() {
        return COLOR_ALERT;
    }

    @Deprecated
    public static RGB getWarningRGB() {
        return COLOR_WARNING;
    }

    @Deprecated
    public static RGB getPurpleRGB() {
        return COLOR_PURPLE;
    }

    @Deprecated
    public static RGB getSelectedPurpleRGB() {
        return COLOR_SELECTED_PURPLE;
    }

    public static Image getInfoAlertLargeIcon() {
        return INFO_ALERT_ICON_LARGE;
    }

    public static Image getInfoAlertIcon() {
        return INFO_ALERT_ICON;
    }

    public static Image getWarnAlertLargeIcon() {
        return WARN_ALERT_ICON_LARGE;
    }

    public static Image getWarnAlertIcon() {
        return WARN_ALERT_ICON;
    }

    public static Image getErrorAlertLargeIcon() {
        return ERROR_ALERT_ICON_LARGE;
    }

    /**
     * Valid maps to the small check, EmailVerificationRequired to the warning icon, and every
     * other state to the error icon. All three are looked up from ImageUtils by key instead of
     * coming from static fields.
     */
    public static Image getLicenseStatusIcon(final CheckLicenseResponse.LicenseState licenseState) {
        switch (licenseState) {
            case Valid:
                return ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL);
            case EmailVerificationRequired:
                return ImageUtils.getImage(ImageKey.WARNING_MESSAGE_ICON);
            default:
                return ImageUtils.getImage(ImageKey.ERROR_MESSAGE_ICON);
        }
    }

    public static Composite createIndentedComposite(final Composite parent, final int columns) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout gl_composite = new GridLayout(columns, false);
        // Zero vertical margin keeps nested rows tight; the horizontal margin keeps GridLayout's
        // default.
        gl_composite.marginHeight = 0;
        composite.setLayout(gl_composite);
        final GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // The parent's layout data must be a GridData: another type throws ClassCastException and
        // null throws NullPointerException. The indent adds 10 to the parent's own, so nesting
        // accumulates: a parent indented 10 gives 20, and a composite nested inside that gives 30.
        gd_composite.horizontalIndent = 10 + ((GridData) parent.getLayoutData()).horizontalIndent;
        composite.setLayoutData(gd_composite);
        return composite;
    }

    /**
     * Set the text to the provided value truncating the text and setting a tool tip if doing so is necessary
     *
     * @param text       The StyledText
     * @param input      The text to set the provided StyledText
     * @param inputWidth Do not allow the input to be used and go beyond this width
     */
    public static void setAndTrimIfNecessary(final StyledText text, final String input, final int inputWidth) {
        // The GC serves only to measure text width for truncation and is disposed once the text
        // and tooltip are set.
        final GC myGC = new GC(text);
        final String trimmedString = TextUtils.rightTruncateString(input, myGC, inputWidth);
        text.setText(trimmedString);
        // The comparison is by reference: the full input becomes the tooltip whenever truncation
        // returns a different String object. Otherwise any earlier tooltip is cleared.
        if (input != trimmedString) {
            text.setToolTipText(input);
        } else {
            text.setToolTipText(null);
        }
        myGC.dispose();
    }

    public static Composite createCompositeWithColumnsAndHorizontalIndent(final Composite parent, final int numColumns, final int horizontalIndent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout gridLayout = new GridLayout(numColumns, false);
        composite.setLayout(gridLayout);
        // Fills both directions and grabs spare width but not height; the grid keeps GridLayout's
        // default margins apart from the indent.
        final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.horizontalIndent = horizontalIndent;
        composite.setLayoutData(gridData);
        return composite;
    }

    public static Composite createCompositeWithColumns(final Composite parent, final int numColumns) {
        return createCompositeWithColumnsAndHorizontalIndent(parent, numColumns, 0);
    }

    public static Composite createMarginLessCompositeWithColumns(final Composite parent, final int numColumns) {
        // Passing 0 as the margin width, together with the helper's zero margin height, removes
        // both grid margins.
        return createCompositeWithColumnsAndMarginWidth(parent, numColumns, 0);
    }

    public static Composite createCompositeWithColumnsAndMarginWidth(final Composite parent, final int numColumns, final int marginWidth) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout gridLayout = new GridLayout(numColumns, false);
        // The vertical margin is always zero here; only the horizontal margin is configurable.
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = marginWidth;
        composite.setLayout(gridLayout);
        final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        composite.setLayoutData(gridData);
        return composite;
    }

    public static Composite createCompositeWithColumnsAndTopMargin(final Composite parent, final int numColumns, final int marginTop) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout gridLayout = new GridLayout(numColumns, false);
        // Only the top margin is added; the default margins and spacing still apply around it.
        gridLayout.marginTop = marginTop;
        composite.setLayout(gridLayout);
        final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        composite.setLayoutData(gridData);
        return composite;
    }

    public static GridLayout createMarginlessLayout(final int columns, final Boolean makeColumnsEqualWidth) {
        // makeColumnsEqualWidth is unboxed here, so null throws NullPointerException. Both margins
        // are zero, while the spacing between cells stays at the defaults.
        final GridLayout gridLayout = new GridLayout(columns, makeColumnsEqualWidth);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        return gridLayout;
    }

    public static Composite getCompositeWithMarginLessRowLayout(final Composite parent) {
    	final Composite composite = new Composite(parent, SWT.NONE);
    	final RowLayout layout = new RowLayout();
        // Only the top and bottom margins are zeroed. The left and right margins and the spacing
        // keep RowLayout's defaults, and no layout data is set on the composite.
        layout.marginTop = 0;
        layout.marginBottom = 0;
        composite.setLayout(layout);
        return composite;
    }
}
