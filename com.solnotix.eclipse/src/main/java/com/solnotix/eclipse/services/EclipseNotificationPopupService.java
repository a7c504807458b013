/*
 * Shows the plugin's notification popups in the Eclipse workbench. One popup asks the user to turn
 * telemetry on or off, and the other reports a failed working directory migration. Each public
 * show method builds its popup on the main thread, sets how long it stays before closing itself,
 * and opens it; an ExecutionException from that thread hop is logged, not thrown. Both popups
 * share an abstract base that lays out a read-only description, a spacer and a row of clickable
 * links. The base then pins the shell to the bottom-right corner of the workbench window and moves
 * it again whenever that window is resized.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.models.license.StandardEditionLicense;
import com.solnotix.core.services.NotificationPopupService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.TelemetryService;
import com.solnotix.core.services.WebBrowserService;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.eclipse.jface.notifications.AbstractNotificationPopup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.jetbrains.annotations.NotNull;

public class EclipseNotificationPopupService implements NotificationPopupService
{
    private static final CSLogger logger = Logger.getLogger(EclipseNotificationPopupService.class.getName());

    /**
     * Most recent telemetry popup, replaced on each call to showTelemetryEnablementUnsetPopup.
     * TestAccessor reads this field and calls its handlers, so a popup must have been shown before
     * those calls.
     */
    private EclipseTelemetryNotificationPopup eclipseTelemetryNotificationPopup;

    @Override
    public ServiceProvider getServiceProvider() {
        return EclipseIDE.getServiceProvider();
    }

  @Override
  public void sigmaFailedToStart() {}

  @Override
    public void licenseStatusDetails(@NotNull StandardEditionLicense standardEditionLicense) {}

    @Override
    public void showTelemetryEnablementUnsetPopup() {
        try {
            // The popup is created, configured and opened inside the main-thread task because SWT
            // widgets may only be touched from the display thread.
            Threading.runOnMainThread(aVoid -> {
                eclipseTelemetryNotificationPopup = createTelemetryEnablementUnsetPopup();
                // Closes itself after 20,000 ms (20 seconds) if the user picks neither link.
                eclipseTelemetryNotificationPopup.setDelayClose(20_000);
                eclipseTelemetryNotificationPopup.open();
                return null;
            });
        } catch (ExecutionException e) {
            logger.error("Failed to show telemetry enablement popup", e);
        }
    }

    /**
     * Protected factory method so a subclass can supply its own popup; it is built on the
     * workbench display.
     */
    protected EclipseTelemetryNotificationPopup createTelemetryEnablementUnsetPopup() {
        Display display = PlatformUI.getWorkbench().getDisplay();
        return new EclipseTelemetryNotificationPopup(display);
    }

    @Override
    public void notifyWorkingDirectoryMigrationFailed() {
        Display display = PlatformUI.getWorkbench().getDisplay();
        try {
            Threading.runOnMainThread(aVoid -> {
                EclipseWorkingDirectoryMigrationFailedNotificationPopup eclipseWorkingDirectoryMigrationFailedNotificationPopup =
                        new EclipseWorkingDirectoryMigrationFailedNotificationPopup(display);
                // 600,000 ms keeps this popup up for ten minutes unless the user closes it.
                eclipseWorkingDirectoryMigrationFailedNotificationPopup.setDelayClose(600_000);
                eclipseWorkingDirectoryMigrationFailedNotificationPopup.open();
                return null;
            });
        } catch (ExecutionException e) {
            logger.error("Failed to show working directory migration failed popup", e);
        }
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Lets tests read the last telemetry popup and trigger its links without clicking; each method
     * reads the outer field at call time, not when the accessor was made.
     */
    protected class TestAccessor {
        public EclipseTelemetryNotificationPopup getTelemetryEnablementUnsetPopup() {
            return eclipseTelemetryNotificationPopup;
        }

        public void simulateEnableTelemetry() {
            eclipseTelemetryNotificationPopup.handleEnableTelemetryAction();
        }

        public void simulateDisableTelemetry() {
            eclipseTelemetryNotificationPopup.handleDisableTelemetryAction();
        }
    }

    protected class EclipseWorkingDirectoryMigrationFailedNotificationPopup extends EclipseNotificationPopup {
        public EclipseWorkingDirectoryMigrationFailedNotificationPopup(Display display) {
            super(display);
        }

        @Override
        protected String getPopupShellTitle() {
            return Messages.getMessage("notificationPopupWorkingDirectoryMigrationFailedTitle");
        }

        @Override
        protected String getDescriptionText() {
            return Messages.getMessage("notificationPopupWorkingDirectoryMigrationFailedDesc");
        }

        @Override
        protected StyledTextUtil.StyledTextContentBuilder addActionLinks(Composite parent) {
            return StyledTextUtil.StyledTextContentBuilder.newBuilder()
                    .addLink(
                            Messages.getMessage("notificationPopupWorkingDirectoryMigrationFailedLink"),
                            "viewInstructions",
                            ignore -> openViewInstructionsLink()
                    );
        }

        private void openViewInstructionsLink() {
            try {
                // Looks up the web browser service on each click; the URL is a constant, so a
                // MalformedURLException only leads to a logged warning.
                getServiceProvider()
                        .getService(WebBrowserService.class)
                        .browse(new URL("https://community.example/s/article/migration-instructions#Troubleshooting"));
            } catch (MalformedURLException e) {
                logger.warn("unable to open URL", e);
            }
        }
    }

    protected class EclipseTelemetryNotificationPopup extends EclipseNotificationPopup {
        public EclipseTelemetryNotificationPopup(Display display) {
            super(display);
        }

        @Override
        protected String getDescriptionText() {
            return Messages.getMessage("notificationPopupTelemetryEnablementUnset");
        }

        @Override
        protected StyledTextUtil.StyledTextContentBuilder addActionLinks(Composite parent) {
            // Five single-space runs put a gap between the enable and disable links on one line;
            // each link's click event argument is ignored.
            return StyledTextUtil.StyledTextContentBuilder.newBuilder()
                    .addLink(Messages.getMessage("notificationPopupEnableTelemetry"), "enableTelemetry", ignore -> handleEnableTelemetryAction())
                    .addUnstyledText(" ").addUnstyledText(" ").addUnstyledText(" ").addUnstyledText(" ").addUnstyledText(" ")
                    .addLink(Messages.getMessage("notificationPopupDisableTelemetry"), "disableTelemetry", ignore -> handleDisableTelemetryAction());

        }

        /**
         * Stores the user's choice through the telemetry service first, then closes the popup; the
         * disable handler does the same with false.
         */
        protected void handleEnableTelemetryAction() {
            getServiceProvider().getService(TelemetryService.class).updateTelemetryEnablement(true);
            close();
        }

        protected void handleDisableTelemetryAction() {
            getServiceProvider().getService(TelemetryService.class).updateTelemetryEnablement(false);
            close();
        }
    }

    /**
     * Subclasses supply only the description text and the link builder; the title and image are
     * defaults that a subclass may override, as the migration popup does for its title.
     */
    private abstract class EclipseNotificationPopup extends AbstractNotificationPopup {
        /**
         * Pixel limits used by initializeBounds: the gap from the corner, the widest allowed shell
         * and the shortest allowed shell.
         */
        private static final int PADDING_EDGE = 5;
        private static final int MAXIMUM_WIDTH = 400;
        private static final int MINIMUM_HEIGHT = 125;

        protected abstract String getDescriptionText();
        protected abstract StyledTextUtil.StyledTextContentBuilder addActionLinks(Composite parent);

        public EclipseNotificationPopup(Display display) {
            super(display);
        }

        @Override
        protected String getPopupShellTitle() {
            return Messages.getMessage("notificationPopupTitle");
        }

        @Override
        protected Image getPopupShellImage(int maximumHeight) {
            return ImageUtils.getImage(ImageKey.BLACKDUCK_BRAND_ICON);
        }

        @Override
        protected void createContentArea(Composite parent) {
            // A wrapping, read-only StyledText with no caret reads like a label but keeps the
            // builder's styling; it grabs extra horizontal space in the grid.
            StyledText description = new StyledText(parent, SWT.MULTI | SWT.WRAP);
            description.setEditable(false);
            description.setCaret(null);
            description.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
            StyledTextUtil.StyledTextContentBuilder.newBuilder()
                    .addUnstyledText(getDescriptionText())
                    .apply(description);
            ThemeUtils.setCssClass(description, "products__tab__background");

            // The empty label fills one grid cell as a blank spacer between the description and
            // the links.
            new Label(parent, SWT.NONE);

            StyledText actionLinks = new StyledText(parent, SWT.NONE);
            actionLinks.setEditable(false);
            actionLinks.setCaret(null);
            // The builder returned by the subclass is applied to the links widget, not to parent.
            addActionLinks(parent).apply(actionLinks);
            ThemeUtils.setCssClass(actionLinks, "products__tab__background");
        }

        @Override
        protected void initializeBounds() {
            try {
                Threading.runOnMainThread(aVoid -> {
                    // Skips sizing when there is no shell yet or it has been cleared.
                    if (getShell() != null) {
                        Rectangle clArea = getPrimaryClientArea();
                        Point initialSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
                        // Height is at least 125; width is capped at 400. For example, a preferred
                        // size of 520x90 becomes 400x125.
                        int height = Math.max(initialSize.y, MINIMUM_HEIGHT);
                        int width = Math.min(initialSize.x, MAXIMUM_WIDTH);
                        Point size = new Point(width, height);
                        // Puts the popup's bottom-right corner PADDING_EDGE pixels inside the
                        // client area's bottom-right corner; for example, an area at (0,0) sized
                        // 1920x1080 and a 400x125 popup give location (1920-400-5, 1080-125-5) =
                        // (1515, 950).
                        getShell().setLocation(clArea.width + clArea.x - size.x - PADDING_EDGE, clArea.height + clArea.y - size.y - PADDING_EDGE);
                        getShell().setSize(size);
                    }
                    return null;
                });
            } catch (ExecutionException e) {
                logger.error("Failed to initialize telemetry enablement popup bounds", e);
            }
        }

        @Override
        protected Rectangle getConstrainedShellBounds(Rectangle preferredSize) {
            // Ignores the preferred size and constrains the shell's current bounds instead, so the
            // size and place set in initializeBounds are what the base class fits to the display.
            return super.getConstrainedShellBounds(getShell().getBounds());
        }

        @Override
        public int open() {
            // Re-runs initializeBounds each time the workbench window is resized, so the popup
            // follows that window's corner; a new listener is added on every open call.
            getParentShell().addListener(SWT.Resize, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    EclipseNotificationPopup.this.initializeBounds();
                }
            });

            return super.open();
        }

        /**
         * Protected so a subclass can anchor the popup to a different shell.
         */
        protected Shell getParentShell() {
            return EclipseIDE.getShell();
        }

        private Rectangle getPrimaryClientArea() {
            // With a parent shell, the trim that computeTrim reports for an empty client area is
            // taken off the window bounds, leaving its inner area. Without one, the primary
            // monitor's client area is used, or the whole display's if there is no primary
            // monitor.
            Shell parentShell = getParentShell();
            if (parentShell != null) {
                Rectangle bounds = parentShell.getBounds();
                Rectangle trim = parentShell.computeTrim(0, 0, 0, 0);
                return new Rectangle(
                        bounds.x - trim.x,
                        bounds.y - trim.y,
                        bounds.width - trim.width,
                        bounds.height - trim.height
                );
            } else {
                Monitor primaryMonitor = getShell().getDisplay().getPrimaryMonitor();
                return primaryMonitor != null ? primaryMonitor.getClientArea() : getShell().getDisplay().getClientArea();
            }
        }
    }
}
