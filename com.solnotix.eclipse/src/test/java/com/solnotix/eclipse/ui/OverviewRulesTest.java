/*
 * Drives the overview's SWT widgets and presenter helpers with licences and entitlements built by
 * hand, then reads the resulting state back through each widget's test accessor instead of
 * inspecting pixels. Each test gets a fresh shell from openShell and loses it in disposeShell, so
 * no widget state carries over between tests. Much of the widget work is posted to the display's
 * event queue rather than done at once, so assertions only run after pump (or show) has drained
 * that queue. Shared services come from the running workbench, so these tests need a live
 * workbench on the UI thread.
 */
package com.solnotix.eclipse.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.controller.LicensedToolsConfig;
import com.solnotix.controller.services.CheckLicenseResponse.LicenseState;
import com.solnotix.core.models.entitlement.Entitlement;
import com.solnotix.core.models.license.StandardEditionLicense;
import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.models.tools.InstalledToolInfo;
import com.solnotix.core.models.tools.ToolDetailsModel;
import com.solnotix.core.models.view.ProductTileEnum;
import com.solnotix.core.models.view.ProductTileModel;
import com.solnotix.core.scan.view.NotificationsTabPresenter;
import com.solnotix.core.scan.view.ProductsTabPresenter;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UiComponentFactory;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.validators.ValidationInfo;
import com.solnotix.eclipse.services.EclipseStandardEditionValidationService;
import com.solnotix.eclipse.ui.overview.EclipseNotificationsTabView;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Rules of the overview with models the test builds: tiles for each licence and tool state, the
 * alert count, and the registration form's validation.
 */
class OverviewRulesTest {
    /**
     * Parent for every widget a test builds; recreated before each test and disposed, with all its
     * children, after it.
     */
    private Shell shell;

    @BeforeEach
    void openShell() {
        // Display.getCurrent returns the display owned by the calling thread, or null on any other
        // thread, so the tests must run on the UI thread.
        shell = new Shell(Display.getCurrent());
        // FillLayout stretches each child over the shell, so a tile or row gets real bounds once
        // the shell is opened.
        shell.setLayout(new FillLayout());
        shell.setSize(500, 700);
    }

    @AfterEach
    void disposeShell() {
        while (Display.getCurrent().readAndDispatch()) {
            // let the UI updates queued for the tiles run before they close
        }
        shell.dispose();
    }

    @Test
    void standardEditionTileFollowsEachLicenceState() {
        // One tile is reused for all four models, so each step also checks that updateTile
        // replaces what the previous licence state showed.
        EclipseStandardEditionProductTile tile = new EclipseStandardEditionProductTile(shell, SWT.NONE, ProductTileEnum.STANDARD_EDITION, 324);
        shell.open();
        EclipseStandardEditionProductTile.TestAccessor accessor = tile.getTestAccessor();

        show(tile, new ProductTileModel(ProductTileEnum.STANDARD_EDITION, true, license(LicenseState.NoLicense, null)));
        assertEquals(Messages.getMessage("ProductTileStartFreeTrial"), accessor.getRegistrationButton().getText());
        assertEquals(ProductTileEnum.STANDARD_EDITION.getDescription(), accessor.getProductDescriptionLabel().getText());

        show(tile, new ProductTileModel(ProductTileEnum.STANDARD_EDITION, true, license(LicenseState.EmailVerificationRequired, null)));
        assertTrue(accessor.getLicenseStatus().getText().contains(Messages.getMessage("ProductTileEmailVerificationRequiredLicense")));
        assertEquals(Messages.getMessage("AddLicenseDescription"), accessor.getRegistrationButton().getText());

        // The expiry value only has to be non-null here; the assertion below does not depend on
        // how it is formatted.
        show(tile, new ProductTileModel(ProductTileEnum.STANDARD_EDITION, true, license(LicenseState.Expired, LocalDateTime.of(2026, 1, 15, 12, 0))));
        // The expired text is a template; splitting on "{" keeps only the part before the first
        // placeholder, so a template such as "Expired {0}" is checked against "Expired " whatever
        // the date renders as.
        assertTrue(accessor.getLicenseStatus().getText().startsWith(Messages.getMessage("ProductTileExpiredLicense").split("\\{")[0]));

        // With a Valid licence the status must match the enabled text exactly, and the extra
        // customer element checked next must be shown.
        show(tile, new ProductTileModel(ProductTileEnum.STANDARD_EDITION, false, license(LicenseState.Valid, null)));
        assertEquals(Messages.getMessage("ProductTileStandardEditionEnabled"), accessor.getLicenseStatus().getText());
        assertTrue(accessor.isCoverityBDCustomerVisible());
    }

    @Test
    void standardEditionIsOfferedOnlyWithoutAServerProduct() {
        StandardEditionLicense refused = license(LicenseState.NoLicense, null);
        // Entitlement takes three flags; with none set the standard edition stays available.
        assertTrue(ProductsTabPresenter.buildStandardEditionModel(refused, Entitlement.NONE).isAvailable());
        // Setting either the first or the third flag withdraws the offer.
        assertFalse(ProductsTabPresenter.buildStandardEditionModel(refused, new Entitlement(true, false, false)).isAvailable());
        assertFalse(ProductsTabPresenter.buildStandardEditionModel(refused, new Entitlement(false, false, true)).isAvailable());
        // The licence must reach the model as the same instance, not a copy.
        assertSame(refused, ProductsTabPresenter.buildStandardEditionModel(refused, Entitlement.NONE).getLicense());
        assertFalse(ProductsTabPresenter.isAnyProductReadyToScan(Entitlement.NONE));
        // Only the second flag makes a product ready to scan.
        assertTrue(ProductsTabPresenter.isAnyProductReadyToScan(new Entitlement(false, true, false)));
    }

    @Test
    void toolRowShowsVersionOrNotInstalled() {
        // The row is reused for an installed tool and then for a missing one, so the second call
        // must hide what the first one showed.
        EclipseToolsDetailsView row = new EclipseToolsDetailsView(shell, 300);
        shell.open();
        ProductsTabPresenter.showTool(row, new ToolDetailsModel("Static",
                new InstalledToolInfo(LicensedToolsConfig.Type.Sigma, true, "/opt/sigma", "1.2.3")), null, null);
        assertTrue(row.getTestAccessor().isVersionVisible());
        assertFalse(row.getTestAccessor().isNotInstalledVisible());
        // The version is wrapped in parentheses, so "1.2.3" is shown as "(1.2.3)".
        assertEquals("(1.2.3)", row.getTestAccessor().getVersion());
        // The name, now bold, is measured again: it is not cut off.
        pump();
        // Preferred width equal to actual width means the row was laid out again after the font
        // change; measuring before pump would compare against the old size.
        assertEquals(row.nameLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, row.nameLabel.getSize().x);

        ProductsTabPresenter.showTool(row, new ToolDetailsModel("Static", InstalledToolInfo.notInstalled(LicensedToolsConfig.Type.Sigma)), null, null);
        assertFalse(row.getTestAccessor().isVersionVisible());
        assertTrue(row.getTestAccessor().isNotInstalledVisible());
        // The tool name stays visible when the tool is not installed.
        assertEquals("Static", row.getTestAccessor().getToolName());
    }

    @Test
    void alertCountFollowsTheLicence() {
        EclipseNotificationsTabView tab = new EclipseNotificationsTabView(shell);
        List<Integer> counts = new ArrayList<>();
        // counts::add records every reported count in the order the view reports it.
        tab.setOnAlertsCountChanged(counts::add);
        // Looking the service up through the workbench gives the presenter the same services the
        // plugin uses.
        ServiceProvider serviceProvider = PlatformUI.getWorkbench().getService(ServiceProvider.class);
        NotificationsTabPresenter presenter = new NotificationsTabPresenter(serviceProvider, tab);

        presenter.updateAlerts(license(LicenseState.NoLicense, null));
        presenter.updateAlerts(license(LicenseState.Valid, null));

        // Two updates give three callbacks: the count rises to two while the NoLicense alerts are
        // shown and falls back to one for the Valid licence, which the row count confirms.
        assertEquals(List.of(1, 2, 1), counts);
        assertEquals(1, tab.getTestAccessor().getRowCount());
    }

    @Test
    void popoversShowWhatTheyAreGiven() {
        EclipseNotificationsTabView tab = new EclipseNotificationsTabView(shell);
        shell.open();
        UiComponentFactory factory = PlatformUI.getWorkbench().getService(ServiceProvider.class).getService(UiComponentFactory.class);

        // Index 1 is the second NoLicense alert; its details come from the licence helper, which
        // is why the expected text is "answer for NoLicense".
        NotificationMessage alert = NotificationsTabPresenter.buildAlerts(license(LicenseState.NoLicense, null)).get(1);
        factory.showDefaultPopover(tab, alert);
        tab.showPopover();
        pump();
        // The popover is the first child of the container, and exists only after pump has run the
        // queued work.
        DefaultPopoverViewImpl defaultPopover = (DefaultPopoverViewImpl) tab.getPopoverContainer().getChildren()[0];
        assertEquals(Messages.getMessage("NotificationLicenseTitle"), defaultPopover.getTestAccessor().getTitle());
        assertEquals("answer for NoLicense", defaultPopover.getTestAccessor().getDetails());
        defaultPopover.getTestAccessor().clickCloseButton();
        // Closing from inside the popover must hide the tab's popover area, not only the popover
        // itself.
        assertFalse(tab.isPopoverVisible());

        List<String> confirmed = new ArrayList<>();
        // The callback records the confirmation, so the test can check that it runs exactly once.
        factory.showWorkingDirectoryPopover(tab, "/tmp/work", "The default folder is not writable.", () -> confirmed.add("yes"));
        tab.showPopover();
        pump();
        WorkingDirectoryPopoverViewImpl workingDirectory = (WorkingDirectoryPopoverViewImpl) tab.getPopoverContainer().getChildren()[0];
        assertEquals("/tmp/work", workingDirectory.getTestAccessor().getPath());
        assertEquals("The default folder is not writable.", workingDirectory.getTestAccessor().getReason());
        // The close button is hidden, which leaves confirm as the way out of this popover.
        assertFalse(workingDirectory.getTestAccessor().isCloseVisible());
        workingDirectory.getTestAccessor().clickConfirmButton();
        assertEquals(List.of("yes"), confirmed);
        assertFalse(tab.isPopoverVisible());

        // Built directly rather than through the factory, since only its button text is checked.
        SolnoTixConfigurationMessagePopoverViewImpl configuration = new SolnoTixConfigurationMessagePopoverViewImpl(shell, SWT.NONE);
        assertEquals(Messages.getMessage("SolnoTixConfigurationExitButton"), configuration.getTestAccessor().getButtonTextIfVisible());
    }

    @Test
    void registrationFormValidatesEachField() {
        EclipseStandardEditionRegistrationDialog dialog = new EclipseStandardEditionRegistrationDialog();
        // Without this, open would run its own event loop and block until the dialog closed.
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            EclipseStandardEditionRegistrationDialog.TestAccessor form = dialog.getTestAccessor();
            EclipseStandardEditionValidationService validation = form.getValidationService();
            // The empty form gives five errors.
            assertEquals(5, validation.doValidateAll().size());

            form.getFirstNameField().setText("Ada");
            form.getLastNameField().setText("Lovelace");
            // Selecting index 0 picks the first country in the combo.
            form.getCountryCombo().select(0);
            form.getEmailField().setText("not an address");
            form.getLicenseTermsCheckbox().setSelection(true);
            List<ValidationInfo> errors = validation.doValidateAll();
            // With four fields valid, only the malformed email is left failing.
            assertEquals(1, errors.size());
            assertFalse(validation.doValidate(form.getEmailField()).getIsValid());
            // Validation also shows a decoration next to the failing email field.
            assertTrue(validation.getTestAccessor().getDecorationForControl(form.getEmailField()).isVisible());

            form.getEmailField().setText("ada@mail.example");
            assertTrue(validation.doValidateAll().isEmpty());
            // The decoration is hidden again once the email passes.
            assertFalse(validation.getTestAccessor().getDecorationForControl(form.getEmailField()).isVisible());
        } finally {
            // Closing in finally keeps a failed assertion from leaving the dialog open for later
            // tests.
            dialog.close();
        }
    }

    private static StandardEditionLicense license(LicenseState state, LocalDateTime expiry) {
        // The last value is built from the state name, so each licence carries its own text, for
        // example "answer for NoLicense" for NoLicense.
        return new StandardEditionLicense(state, expiry, false, "answer for " + state);
    }

    /** Hands the tile a model and lets its UI update run. */
    private static void show(EclipseStandardEditionProductTile tile, ProductTileModel model) {
        // updateTile may queue its changes on the display, so pump runs before any caller reads
        // the tile.
        tile.updateTile(model);
        pump();
    }

    /** Runs the UI updates queued on the main thread. */
    private static void pump() {
        Display display = Display.getCurrent();
        // readAndDispatch returns false once nothing is queued and never waits, so this loop
        // drains the queue, including work posted while it runs, and then returns.
        while (display.readAndDispatch()) {
            // run the queued UI updates
        }
    }
}
