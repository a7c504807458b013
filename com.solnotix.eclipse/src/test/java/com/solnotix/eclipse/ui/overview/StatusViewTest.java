/*
 * Drives the overview UI inside the running workbench. Before each test, it waits for start-up to
 * complete and takes the active page. Each test opens its UI, polls with waitUntil until the
 * asynchronous updates land, and then asserts. After each test, it drains the queued UI events and
 * hides the status view. Expected refusal texts come from calling the controller directly through
 * a gRPC stub on the plug-in's own channel, so the UI is compared with whatever the controller
 * answers. The tool-row test changes shared entitlement and tool state and resets them in its
 * finally block.
 */
package com.solnotix.eclipse.ui.overview;

import static com.solnotix.eclipse.TestUi.waitUntil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.AddLicenseRequest;
import com.solnotix.controller.services.LicenseServiceGrpc;
import com.solnotix.controller.services.RegistrationRequest;
import com.solnotix.controller.services.analysis.ToolInfo;
import com.solnotix.core.controller.ControllerCalls;
import com.solnotix.core.controller.ControllerClientService;
import com.solnotix.core.license.LicenseService;
import com.solnotix.core.models.Country;
import com.solnotix.core.models.entitlement.Entitlement;
import com.solnotix.core.models.view.ProductTileEnum;
import com.solnotix.core.scan.view.AddLicensePopoverPresenter;
import com.solnotix.core.services.AnalysisContextObservationService;
import com.solnotix.core.services.AnalysisContextService;
import com.solnotix.core.services.DialogService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.events.PluginEventService;
import com.solnotix.core.services.events.types.product.EntitlementStateEvent;
import com.solnotix.core.services.events.types.product.EntitlementStateEventFilter;
import com.solnotix.core.services.impl.ToolStateService;
import com.solnotix.core.services.impl.ToolStateServiceImpl;
import com.solnotix.core.services.startup.StartupService;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.ui.AddLicensePopoverViewImpl;
import com.solnotix.eclipse.ui.DownloadScanToolsPaneView;
import com.solnotix.eclipse.ui.EclipseProductTile;
import com.solnotix.eclipse.ui.EclipseStandardEditionProductTile;
import com.solnotix.eclipse.ui.EclipseStandardEditionRegistrationDialog;
import com.solnotix.eclipse.ui.EclipseToolsDetailsView;
import com.solnotix.eclipse.ui.EclipseUpdatePopoverView;
import com.solnotix.eclipse.ui.util.StyledTextUtil;

import io.grpc.Channel;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The overview jobs through the program's own wiring, against the stand-in controller (which
 * refuses every licence and registration): the status view opened by its id, the registration
 * dialog opened by the dialog service, the add-licence popover, and the welcome popover opened from
 * the notifications tab.
 */
class StatusViewTest {
    private ServiceProvider serviceProvider;
    /**
     * This is the active workbench page, set before each test; showView and the teardown's
     * hideView both go through it.
     */
    private IWorkbenchPage page;

    @BeforeEach
    void start() {
        serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        // Polls until the start-up service reports completion, so the views opened below meet
        // fully started services.
        waitUntil(serviceProvider.getService(StartupService.class)::isStartupComplete, 10);
        page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    @AfterEach
    void closeView() {
        // Let the UI updates already queued for the view run before it closes.
        while (Display.getCurrent().readAndDispatch()) {
            // run them
        }
        IViewPart part = page.findView(StatusViewFactory.VIEW_ID);
        // findView returns null when the test never opened the view, as in the registration and
        // licence tests, and hiding is then skipped.
        if (part != null) {
            page.hideView(part);
        }
    }

    @Test
    void statusViewOpensUnlicensedWithProductsAndNotifications() throws Exception {
        // showView opens the view by its id, or activates it if already open, and returns the
        // part; the cast relies on that id belonging to StatusViewFactory.
        StatusViewFactory part = (StatusViewFactory) page.showView(StatusViewFactory.VIEW_ID);
        EclipseStatusView view = statusView(part);
        EclipseProductsTabView products = (EclipseProductsTabView) view.getProductsTabView();
        EclipseNotificationsTabView notifications = (EclipseNotificationsTabView) view.getNotificationsTabView();

        // Welcome and refused licence: two alerts, counted in the part title.
        String title = MessageFormat.format(Messages.getMessage("StatusViewTitle"), 2);
        // The part name is updated asynchronously, so it is polled first; the assertion after the
        // poll gives a readable message if the poll ran out.
        waitUntil(() -> title.equals(part.getPartName()), 5);
        assertEquals(title, part.getPartName());
        // Row 1 is the refused licence, which leaves row 0 for the welcome alert selected at the
        // end of the test.
        assertEquals(2, notifications.getTestAccessor().getRowCount());
        assertEquals(Messages.getMessage("NotificationLicenseTitle"), notifications.getTestAccessor().getRow(1).getText(1));

        // No product is ready to scan: the tiles show, with the alert over them.
        assertTrue(products.getTestAccessor().isProductTileCompositeVisibile());
        assertTrue(products.getTestAccessor().getAlertComposite().getVisible());
        Control[] tiles = products.getProductTileComposite().getChildren();
        // There are three tiles: index 0 is the standard-edition tile with a registration button,
        // and indexes 1 and 2 are tiles that show a purchase-required label.
        assertEquals(3, tiles.length);
        EclipseStandardEditionProductTile standardEdition = (EclipseStandardEditionProductTile) tiles[0];
        waitUntil(() -> Messages.getMessage("ProductTileStartFreeTrial").equals(standardEdition.getTestAccessor().getRegistrationButton().getText()), 5);
        assertEquals(Messages.getMessage("ProductTileStartFreeTrial"), standardEdition.getTestAccessor().getRegistrationButton().getText());
        // The trial button, laid out before its text was set, is as wide as its text.
        Control trialButton = standardEdition.getTestAccessor().getRegistrationButton();
        // Polling until the button is at least its preferred width allows the relayout after the
        // text change to happen; assertEquals then requires the width to match exactly, neither
        // clipped nor stretched.
        waitUntil(() -> trialButton.getSize().x >= trialButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, 5);
        assertEquals(trialButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, trialButton.getSize().x);
        // copyOfRange with the range 1 to 3 takes tiles[1] and tiles[2], because the end index is
        // exclusive.
        for (Control tile : Arrays.copyOfRange(tiles, 1, 3)) {
            assertTrue(((EclipseProductTile) tile).getTestAccessor().getPurchaseRequiredLabel().getVisible());
        }

        // The welcome alert opens the welcome popover over the list.
        view.getTestAccessor().clickNotificationsToggle();
        notifications.getTestAccessor().selectRow(0);
        waitUntil(notifications.getTestAccessor()::testIsPopoverVisible, 5);
        assertTrue(notifications.getTestAccessor().testIsPopoverVisible());
    }

    @Test
    void toolRowsOfferInstallAndUpdateAndTheDownloadIsListed() throws Exception {
        StatusViewFactory part = (StatusViewFactory) page.showView(StatusViewFactory.VIEW_ID);
        EclipseStatusView view = statusView(part);
        EclipseProductsTabView products = (EclipseProductsTabView) view.getProductsTabView();
        EclipseNotificationsTabView notifications = (EclipseNotificationsTabView) view.getNotificationsTabView();
        // This is the main tool row of tile 1, whose parts are reached by position through
        // rowPart.
        EclipseProductTile coverity = (EclipseProductTile) products.getProductTileComposite().getChildren()[1];
        EclipseToolsDetailsView row = (EclipseToolsDetailsView) coverity.getMainToolDetails();
        String coverityName = ProductTileEnum.COVERITY.getName();
        PluginEventService events = serviceProvider.getService(PluginEventService.class);
        ToolStateServiceImpl toolState = (ToolStateServiceImpl) serviceProvider.getService(ToolStateService.class);
        // A CopyOnWriteArrayList is used because the log listener can be called from whichever
        // thread logs the failure while this thread streams the list.
        List<String> log = new CopyOnWriteArrayList<>();
        ILogListener logListener = (status, plugin) -> log.add(status.getMessage());
        // The log is the only place this test can see an install fail; the listener is removed in
        // finally so it does not outlive the test.
        Platform.addLogListener(logListener);
        try {
            // The stand-in entitles nothing: the row offers nothing.
            waitUntil(() -> !rowPart(row, 4).getVisible(), 5);
            assertFalse(rowPart(row, 4).getVisible());

            // Behind the gate (the test's own event): Coverity, not installed, offers its install, which
            // asks the controller (the stand-in refuses).
            await(events.notifyPluginEventListenersAsync(new EntitlementStateEvent(new Entitlement(true, false, false)),
                    EnumSet.allOf(EntitlementStateEventFilter.class)));
            waitUntil(() -> rowPart(row, 4).getVisible(), 5);
            // Once entitled, the download icon (index 3) shows along with the link (index 4).
            assertTrue(rowPart(row, 3).getVisible());
            // The link text starts with a space, which the expected value reproduces.
            assertEquals(" " + Messages.getMessage("ProductTileInstallTool"), row.getTestAccessor().getLinkText());
            // One link id serves both install and update, as the second click below shows.
            StyledTextUtil.TestAccessor.clickLink((StyledText) rowPart(row, 4), "updateOrInstallEngineLinkId");
            // The install attempt reports its failure only through the platform log, so the log is
            // polled for the failure message.
            waitUntil(() -> log.stream().anyMatch(line -> line.contains("Installing Coverity failed")), 5);
            assertTrue(log.stream().anyMatch(line -> line.contains("Installing Coverity failed")), log.toString());

            // The controller reports a newer version of the installed tool: the update popover starts it.
            toolState.updateToolStates(List.of(ToolInfo.newBuilder().setType(LicensedToolsConfig.Type.Coverity)
                    .setInstalled(true).setVersion("1.0").setAvailableVersion("2.0").build()));
            waitUntil(() -> row.getTestAccessor().getLinkText().contains(Messages.getMessage("ProductTileUpdateAvailable")), 5);
            StyledTextUtil.TestAccessor.clickLink((StyledText) rowPart(row, 4), "updateOrInstallEngineLinkId");
            waitUntil(products::isPopoverVisible, 5);
            // The update popover is the first child of the popover container.
            EclipseUpdatePopoverView update = (EclipseUpdatePopoverView) products.getPopoverContainer().getChildren()[0];
            assertEquals(MessageFormat.format(Messages.getMessage("UpdatePopoverDetails"),
                    coverityName, "2.0"), update.getTestAccessor().getDetails());
            // Clearing the log makes sure that the failure matched below comes from the update
            // click and not from the earlier install click.
            log.clear();
            update.getTestAccessor().clickUpdateButton();
            // The popover has to close within the click itself, before any result of the update
            // arrives.
            assertFalse(products.isPopoverVisible());
            waitUntil(() -> log.stream().anyMatch(line -> line.contains("Installing Coverity failed")), 5);
            assertTrue(log.stream().anyMatch(line -> line.contains("Installing Coverity failed")), log.toString());

            // While the tool downloads, the notifications tab lists the download with its popover.
            toolState.updateToolStates(List.of(ToolInfo.newBuilder().setType(LicensedToolsConfig.Type.Coverity).setDownloading(true).build()));
            waitUntil(() -> notifications.getTestAccessor().getRowCount() == 3, 5);
            assertEquals(Messages.getMessage("NotificationDownloadTitle"), notifications.getTestAccessor().getRow(2).getText(1));
            waitUntil(() -> !rowPart(row, 4).getVisible(), 5);
            assertFalse(rowPart(row, 4).getVisible());
            // Opens the notifications tab and selects the download row; its popover is the
            // download pane, which names the tool.
            view.getTestAccessor().clickNotificationsToggle();
            notifications.getTestAccessor().selectRow(2);
            waitUntil(notifications.getTestAccessor()::testIsPopoverVisible, 5);
            DownloadScanToolsPaneView download = (DownloadScanToolsPaneView) notifications.getPopoverContainer().getChildren()[0];
            assertEquals(MessageFormat.format(Messages.getMessage("NotificationDownloadContentTitle"),
                    coverityName), download.getTestAccessor().getTitle());
        } finally {
            // Restores the shared workbench state for later tests. The entitlement goes back to
            // NONE, and the installed-tool states are refreshed from the current analysis context,
            // replacing the states injected above.
            Platform.removeLogListener(logListener);
            events.notifyPluginEventListenersAsync(new EntitlementStateEvent(Entitlement.NONE), EnumSet.allOf(EntitlementStateEventFilter.class));
            serviceProvider.getService(AnalysisContextObservationService.class)
                    .updateStateOfInstalledTools(serviceProvider.getService(AnalysisContextService.class).getContextId());
        }
    }

    /**
     * A part of a tool row: its name, "not installed", version, download icon and link (index 0 to 4).
     * The overview shows "No projects open" over the tiles here, so only the part's own visibility
     * tells.
     */
    private static Control rowPart(EclipseToolsDetailsView row, int index) {
        // The row's first child is the composite that holds the parts in display order.
        return ((Composite) row.getChildren()[0]).getChildren()[index];
    }

    @Test
    void registrationDialogShowsTheRefusal() throws Exception {
        // The dialog call below blocks this thread, so the form is driven from timerExec
        // runnables, which the display keeps running while the dialog is open.
        Display display = Display.getCurrent();
        AtomicReference<String> shownStatus = new AtomicReference<>();
        // This limit is ten seconds from now; past it the runnable closes the dialog without
        // recording a status, so the final assertEquals fails instead of the test hanging.
        long giveUp = System.currentTimeMillis() + 10_000;
        // Every 200 ms the runnable schedules itself again. It waits until the dialog shell
        // exists, then fills and submits the form once, then waits until the form is enabled
        // again, which marks the reply as shown.
        display.timerExec(200, new Runnable() {
            // This flag is set after the single submit, so later runs only watch for the reply.
            private boolean clicked;

            @Override
            public void run() {
                EclipseStandardEditionRegistrationDialog dialog = findRegistrationDialog(display);
                if (dialog == null) {
                    display.timerExec(200, this);
                    return;
                }
                EclipseStandardEditionRegistrationDialog.TestAccessor form = dialog.getTestAccessor();
                if (!clicked) {
                    form.getFirstNameField().setText("Ada");
                    form.getLastNameField().setText("Lovelace");
                    form.getCompanyField().setText("Engines");
                    form.getCountryCombo().select(0);
                    form.getEmailField().setText("ada@mail.example");
                    form.getLicenseTermsCheckbox().setSelection(true);
                    form.doClickStartTrialButton();
                    clicked = true;
                } else if (form.getStartTrialButton().isEnabled() && form.getFirstNameField().isEnabled()) {
                    shownStatus.set(form.getStatusText().getText());
                    dialog.close();
                    return;
                } else if (System.currentTimeMillis() > giveUp) {
                    dialog.close();
                    return;
                }
                display.timerExec(200, this);
            }
        });

        // This call blocks until the dialog closes, and closing it without a successful
        // registration makes it return false.
        boolean registered = serviceProvider.getService(DialogService.class).showStandardEditionRegistrationDialog();

        assertFalse(registered);
        // The request uses the same values as the form, and the country is taken from the first
        // entry of the country names to match the combo's select(0).
        RegistrationRequest request = RegistrationRequest.newBuilder().setFirstName("Ada").setLastName("Lovelace")
                .setCompany("Engines").setCountry(Country.findByDisplayName(Country.countryNamesArray[0]).getCode())
                .setEmail("ada@mail.example").build();
        // The controller is asked directly for its answer to the same request, so the expected
        // text is whatever it returns rather than a fixed string.
        String refusal = await(ControllerCalls.unary(licenseStub()::register, request)).getMessage();
        // This guards against both texts being empty and so equal for no reason.
        assertFalse(refusal.isEmpty());
        assertEquals(refusal, shownStatus.get());
    }

    @Test
    void addedLicenseFileIsShownAsRefused() throws Exception {
        // The file needs only to exist with some content, because its path is what gets sent to
        // the controller.
        File licenseFile = File.createTempFile("license", ".lic");
        licenseFile.deleteOnExit();
        Files.writeString(licenseFile.toPath(), "license");
        Shell shell = new Shell(Display.getCurrent());
        shell.setLayout(new FillLayout());
        try {
            // selectLicenseFromDialog is overridden to return the file at once, so the browse
            // click needs no native file dialog.
            AddLicensePopoverViewImpl view = new AddLicensePopoverViewImpl(shell, SWT.NONE) {
                @Override
                public String selectLicenseFromDialog() {
                    return licenseFile.getPath();
                }
            };
            // The presenter is only constructed and never kept; the test reaches it solely through
            // the view.
            new AddLicensePopoverPresenter(serviceProvider, view, () -> { });
            shell.open();

            view.onBrowseButtonClicked();
            // An enabled browse button together with a non-empty status marks the end of the
            // add-licence round trip.
            waitUntil(() -> view.getTestAcccessor().getBrowseButton().isEnabled()
                    && !view.getTestAcccessor().getStatusText().getText().isEmpty(), 5);

            String refusal = await(ControllerCalls.unary(licenseStub()::addLicense,
                    AddLicenseRequest.newBuilder().setPath(licenseFile.getPath()).build())).getMessage();
            assertEquals(refusal, view.getTestAcccessor().getStatusText().getText());
            assertFalse(view.getTestAcccessor().getContinueButton().isEnabled());
            // A refused licence must not become the cached licence.
            assertFalse(serviceProvider.getService(LicenseService.class).getCachedLicense().isValid());
        } finally {
            while (Display.getCurrent().readAndDispatch()) {
                // let the queued UI updates run before the shell closes
            }
            shell.dispose();
        }
    }

    private LicenseServiceGrpc.LicenseServiceStub licenseStub() {
        // orElseThrow fails the test when the plug-in has no controller channel; the stub is the
        // asynchronous kind, called through ControllerCalls.unary.
        Channel channel = serviceProvider.getService(ControllerClientService.class).getChannel().orElseThrow();
        return LicenseServiceGrpc.newStub(channel);
    }

    /**
     * Finds the dialog through the data attached to its shell and skips disposed shells; it
     * returns null while no dialog is open, and the caller then schedules itself again.
     */
    private static EclipseStandardEditionRegistrationDialog findRegistrationDialog(Display display) {
        for (Shell shell : display.getShells()) {
            if (!shell.isDisposed() && shell.getData() instanceof EclipseStandardEditionRegistrationDialog) {
                return (EclipseStandardEditionRegistrationDialog) shell.getData();
            }
        }
        return null;
    }

    private static EclipseStatusView statusView(StatusViewFactory part) throws Exception {
        // Reads the private view field by reflection; if the name does not match the field in
        // StatusViewFactory, getDeclaredField throws NoSuchFieldException.
        Field field = StatusViewFactory.class.getDeclaredField("view");
        field.setAccessible(true);
        return (EclipseStatusView) field.get(part);
    }


    /**
     * Waits with waitUntil until the future is done, then get, bounded to one second, returns its
     * value or throws ExecutionException if the call failed.
     */
    static <T> T await(Future<T> future) throws Exception {
        waitUntil(future::isDone, 5);
        return future.get(1, TimeUnit.SECONDS);
    }
}
