/*
 * Implements the plugin's dialog service on Eclipse by pairing each core presenter with an Eclipse
 * dialog view and returning the presenter's result. Every method builds a fresh view and presenter
 * per call, so no dialog state is kept between calls. The registration and untrusted-certificate
 * message dialogs run inside Threading.runOnMainThread, and they log an ExecutionException rather
 * than throw it. The other methods build their dialogs on the calling thread. A successful
 * Standard Edition registration also broadcasts a license state event to plugin listeners.
 */
package com.solnotix.eclipse.services;

import com.solnotix.controller.RemoteReference;
import com.solnotix.core.issues.models.SourceSelectionContextInfo;
import com.solnotix.core.issues.models.SourceSelectionDialogModel;
import com.solnotix.core.issues.presenters.SourceSelectionDialogPresenter;
import com.solnotix.core.models.issues.Issue;
import com.solnotix.core.models.messages.NotificationMessage;
import com.solnotix.core.scan.configuration.ScanConfigurationsDialogModel;
import com.solnotix.core.scan.configuration.ScanConfigurationsDialogPresenter;
import com.solnotix.core.scan.configuration.ScanConfigurationsDialogResult;
import com.solnotix.core.scan.view.DismissDialogPresenter;
import com.solnotix.core.scan.view.StandardEditionRegistrationDialogPresenter;
import com.solnotix.core.scan.view.WarnUntrustedCertificateDialogPresenter;
import com.solnotix.core.services.DialogService;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.UrlService;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.services.events.PluginEventService;
import com.solnotix.core.services.events.types.license.LicenseStateEvent;
import com.solnotix.core.services.events.types.license.LicenseStateEventFilter;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.pages.EclipseSourceSelectionDialogImpl;
import com.solnotix.eclipse.ui.DismissDialogImpl;
import com.solnotix.eclipse.ui.EclipseScanConfigurationDialogImpl;
import com.solnotix.eclipse.ui.EclipseStandardEditionRegistrationDialog;
import com.solnotix.eclipse.ui.EclipseWarnUntrustedCertificateDialog;
import com.solnotix.eclipse.ui.SimpleMessageDialog;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;

import java.util.EnumSet;
import java.util.concurrent.ExecutionException;

import org.jetbrains.annotations.NotNull;

public class DialogServiceImpl extends ProviderBase implements DialogService {

	private static final CSLogger logger = Logger.getLogger(DialogServiceImpl.class);

	public DialogServiceImpl(@NotNull ServiceProvider serviceProvider) {
		super(serviceProvider);
	}

	@Override
	public void showDismissDialog(Issue issue) {
		DismissDialogPresenter presenter = new DismissDialogPresenter(getServiceProvider(),
				new DismissDialogImpl(), issue);
		presenter.showDialog();
	}

	@Override
	public boolean showStandardEditionRegistrationDialog() {
		// Stays false when the main-thread call throws, so a dialog that failed to open is
		// reported as an unsuccessful registration.
		boolean success = false;
		try {
			success = Threading.runOnMainThread(input -> {
				EclipseStandardEditionRegistrationDialog dialog =
						new EclipseStandardEditionRegistrationDialog();
				StandardEditionRegistrationDialogPresenter presenter =
						new StandardEditionRegistrationDialogPresenter(getServiceProvider(), dialog, null);
				return presenter.showDialog();
			});
			// The license event fires only when the presenter returns true, and it is filtered to
			// the successful-registration case. Listeners are notified asynchronously, so this
			// method returns without waiting for them.
			if (success) {
				getServiceProvider().getService(PluginEventService.class)
						.notifyPluginEventListenersAsync(new LicenseStateEvent(),
								EnumSet.of(LicenseStateEventFilter.SUCCESSFUL_STANDARD_EDITION_REGISTRATION));
			}
		} catch (ExecutionException e) {
			logger.error("Could not open up the Standard Edition registration dialog: ", e);
		}
		return success;
	}

	@Override
	public RemoteReference showSourceSelectionDialog(String title, RemoteReference source,
	                                                 SourceSelectionContextInfo context) {
		// Unlike the registration and certificate message dialogs, this one is built and shown on
		// the caller's thread, and the presenter's reference is passed straight back.
		EclipseSourceSelectionDialogImpl dialog = new EclipseSourceSelectionDialogImpl(title);
		SourceSelectionDialogModel model = new SourceSelectionDialogModel(source);
		SourceSelectionDialogPresenter presenter =
				new SourceSelectionDialogPresenter(getServiceProvider(), dialog, model, context);
		return presenter.showDialog();
	}

	@Override
	public void showUntrustedCertificateMessageDialog(NotificationMessage message,
	                                                  Runnable runOnClose) {
		try {
			Threading.runOnMainThread(input -> {
				EclipseWarnUntrustedCertificateDialog dialog =
						new EclipseWarnUntrustedCertificateDialog();
				WarnUntrustedCertificateDialogPresenter presenter =
						new WarnUntrustedCertificateDialogPresenter(getServiceProvider(), dialog);
				// The notification is pushed into the view before showing it, so the dialog opens
				// with the message's content.
				presenter.updateUI(message);
				presenter.showDialog();
				// runOnClose runs on the main thread after showDialog returns. It is skipped if
				// any earlier step in this lambda throws.
				runOnClose.run();
				// The main-thread callable must return a value, and this method discards it.
				return null;
			});
		} catch (ExecutionException e) {
			logger.error("Could not open up the Untrusted Certificate dialog: ", e);
		}
	}

	@Override
	public void showUntrustedCertificateErrorDialog(String errorMessage) {
		// An anonymous subclass supplies the body: the localized details in bold, a line break,
		// then the raw error text passed in.
		SimpleMessageDialog dialog = new SimpleMessageDialog(
				Messages.getMessage("TrustUntrustedCertFailedTitle"),
				ImageUtils.getImage(ImageKey.WARNING_MESSAGE_ICON), 4) {
			@Override
			public void updateMessage() {
				getMessageBuilder().addBoldText(Messages.getMessage("TrustUntrustedCertFailedDetails"))
						.addUnstyledText("\n")
						.addUnstyledText(errorMessage);
			}
		};

		dialog.updateMessageAndShow();
	}

	@Override
	public ScanConfigurationsDialogResult showScanConfigurationsDialog(String selectedScanConfig) {
		// The view gets the shell and two callbacks. One opens the troubleshooting preference page
		// by its id. The other looks up the contact-support action from UrlService each time it is
		// invoked.
		EclipseScanConfigurationDialogImpl dialog = new EclipseScanConfigurationDialogImpl(
				EclipseIDE.getShell(),
				() -> {
					EclipseOpenPreferencePageService.openPreferencePage(
							"com.solnotix.eclipse.pages.EclipseTroubleshootingPreferencePage");
				},
				() -> getServiceProvider().getService(UrlService.class).getContactSupportAction());

		ScanConfigurationsDialogModel model = new ScanConfigurationsDialogModel();
		// Preselects the caller's configuration in the model before the presenter shows the
		// dialog.
		model.setSelectedScanConfig(selectedScanConfig);

		ScanConfigurationsDialogPresenter presenter =
				new ScanConfigurationsDialogPresenter(getServiceProvider(), dialog, model);

		return presenter.showDialog();
	}
}
