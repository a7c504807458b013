/*
 * A popover for choosing a license file, with a themed header, a read-only path field and Browse
 * button, a status line, a row of Close and Continue buttons with a spinner, and a footer with
 * contact links. Picking a file fills the field, locks the buttons, sets the status to
 * in-progress, and hands the path to the onLicenseSelected callback. The owner then reports the
 * result through updateLicenseStatusUI, which unlocks Browse and enables either Continue or Close.
 * Continue passes the field's text to onContinueClicked. Most widget changes are sent to the main
 * thread through Fluent or Threading.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.view.AddLicenseModel;
import com.solnotix.core.models.view.AddLicensePopoverView;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.ui.components.AnimatedSpinner;
import com.solnotix.eclipse.ui.components.StatusComposite;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;
import com.google.common.base.Function;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.Nullable;

public class AddLicensePopoverViewImpl extends Composite implements AddLicensePopoverView {
	/**
	 * Used only to record an ExecutionException thrown by updateLicenseStatusUI.
	 */
	private static final CSLogger logger = Logger.getLogger(AddLicensePopoverViewImpl.class);

	/**
	 * The close control in the header. Only setCloseButtonVisible shows or hides it, and clicking
	 * it runs the same handler as the Close button.
	 */
	private Label closeLabel;

	private ScrolledComposite scrolledComposite;
	private Composite mainComposite;
	private Label headerIconLabel;
	private Label headerLabel;

	private Text licenseTextField;

	private Composite buttonComposite;
	private Button browseButton;
	private Button closeButton;
	private Button continueButton;
	private AnimatedSpinner continueButtonSpinner;
	private StatusComposite statusComposite;

	/**
	 * Every callback field starts as a non-null EmptyRunnable or EmptyConsumer instance, so a
	 * click before its setter is called never dereferences null.
	 */
	private Runnable onCloseAction = new EmptyRunnable();
	private Consumer<String> onContinueClicked = new EmptyConsumer();
	private Consumer<String> onLicenseSelected = new EmptyConsumer();
	private Runnable onContactSalesLinkClicked = new EmptyRunnable();
	private Runnable onContactSupportLinkClicked = new EmptyRunnable();

	public AddLicensePopoverViewImpl(Composite parent, int style) {
		super(parent, style);

		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.setLayout(new GridLayout(1, false));

		createContent();
		layout();
	}

	private void createContent() {
		// This row holds the header. createHeaderSection nests its own two-column composite inside
		// it.
		Composite topComposite = new Composite(this, SWT.NONE);
		topComposite.setLayout(new GridLayout(2, false));
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		createHeaderSection(topComposite);

		this.scrolledComposite = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		this.scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.scrolledComposite.setExpandHorizontal(true);
		this.scrolledComposite.setExpandVertical(true);

		this.mainComposite = new Composite(scrolledComposite, SWT.NONE);
		this.mainComposite.setLayout(new GridLayout(1, false));
		ThemeUtils.setCssClass(mainComposite, "products__tab__background");
		this.scrolledComposite.setContent(this.mainComposite);

		// Add our content sections
		createLicenseSection(mainComposite);
		createStatusSection(mainComposite);
		createButtonSection(mainComposite);
		createFooterSection(mainComposite);

		// Now that the content has been added, set the scrollable area so the
		// content becomes scrollable
		this.scrolledComposite.setMinSize(this.mainComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	private void createHeaderSection(Composite parent) {
		Composite topComposite = new Composite(parent, SWT.NONE);
		topComposite.setLayout(new GridLayout(2, false));
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Composite headerComposite = new Composite(topComposite, SWT.NONE);
		headerComposite.setLayout(new GridLayout(2, false));
		final GridData headerCompositeLayoutData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		headerComposite.setLayoutData(headerCompositeLayoutData);

		headerIconLabel = new Label(headerComposite, SWT.NONE);
		final GridData headerIconData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		// Moves the header icon down 3 pixels to line it up with the title.
		headerIconData.verticalIndent = 3;
		headerIconLabel.setLayoutData(headerIconData);
		headerIconLabel.setImage(ImageUtils.getImage(ImageKey.BLACKDUCK_BRAND_ICON_LARGE));
		// When ThemeUtils calls this listener, the image is loaded again from the same key.
		ThemeUtils.addListenerForControl(headerIconLabel,
				() -> headerIconLabel.setImage(ImageUtils.getImage(ImageKey.BLACKDUCK_BRAND_ICON_LARGE)));

		headerLabel = new Label(headerComposite, SWT.NONE);
		headerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		headerLabel.setFont(UIUtils.getFontTitle2WithStyle(headerLabel, SWT.BOLD));
		headerLabel.setText(Messages.getMessage("AddLicenseTitle"));

		closeLabel = UIUtils.createCloseButtonLabel(topComposite, this::onCloseButtonClicked);
		ThemeUtils.addListenerForControl(closeLabel,
				() -> closeLabel.setImage(ImageUtils.getImage(ImageKey.CLOSE_BUTTON_ICON)));
	}

	private void createLicenseSection(Composite parent) {
		Composite pathComposite = new Composite(parent, SWT.NONE);
		pathComposite.setLayout(new GridLayout(1, false));
		ThemeUtils.setCssClass(pathComposite, "products__tab__background");

		final Label licenseLabel = new Label(pathComposite, SWT.NONE);
		licenseLabel.setFont(UIUtils.getFontTitle3WithStyle(licenseLabel, SWT.BOLD));
		licenseLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		licenseLabel.setText(Messages.getMessage("AddLicenseCurrentPath"));
		ThemeUtils.setCssClass(licenseLabel, "products__tab__background");

		Composite fileInputComposite = new Composite(pathComposite, SWT.NONE);
		fileInputComposite.setLayout(new GridLayout(2, false));
		fileInputComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		fileInputComposite.setBackground(getBackground());
		ThemeUtils.setCssClass(fileInputComposite, "products__tab__background");

		licenseTextField = new Text(fileInputComposite, SWT.BORDER | SWT.SINGLE);
		// Users cannot type here. Only the Browse dialog and setModel change the text.
		licenseTextField.setEditable(false);
		final GridData fileInputTextGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		fileInputTextGridData.widthHint = 500;
		licenseTextField.setLayoutData(fileInputTextGridData);

		browseButton = new Button(fileInputComposite, SWT.NONE);
		browseButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		browseButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		browseButton.setText(Messages.getMessage("BrowseButton"));
		// Reacts to mouse-down rather than selection, so it fires on press and is not triggered by
		// keyboard activation of the button.
		browseButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				onBrowseButtonClicked();
			}
		});
	}

	private void createStatusSection(Composite parent) {
		statusComposite = new StatusComposite(parent, "products__tab__background", 16, false);
	}

	private void createButtonSection(Composite parent) {
		this.buttonComposite = new Composite(parent, SWT.NONE);
		// Three equal columns, holding in order the Close button, the Continue button and the
		// spinner.
		this.buttonComposite.setLayout(new GridLayout(3, true));
		ThemeUtils.setCssClass(this.buttonComposite, "products__tab__background");

		closeButton = new Button(buttonComposite, SWT.NONE);
		closeButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		closeButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		closeButton.setText(Messages.getMessage("AddLicenseCloseButton"));
		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onCloseButtonClicked();
			}
		});

		continueButton = new Button(buttonComposite, SWT.NONE);
		continueButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		continueButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		continueButton.setText(Messages.getMessage("AddLicenseContinueButton"));
		continueButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onContinueButtonClicked();
			}
		});

		// The spinner is 16 by 16, and its width and height hints match so the grid cell keeps
		// that size.
		continueButtonSpinner = new AnimatedSpinner(buttonComposite, SWT.TRANSPARENT, false, 16, 16);
		final GridData continueSpinnerGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		continueSpinnerGridData.widthHint = 16;
		continueSpinnerGridData.heightHint = 16;
		continueButtonSpinner.setLayoutData(continueSpinnerGridData);
		ThemeUtils.setCssClass(continueButtonSpinner, "products__tab__background");

		// Disable the continue button by default and only enable it if a license was
		// successfully selected
		continueButton.setEnabled(false);

		// Hide the continue spinner by default
		continueButtonSpinner.hide();
	}

	private void createFooterSection(Composite parent) {
		StyledText footerText = new StyledText(mainComposite, SWT.READ_ONLY | SWT.WRAP);
		GridData footerTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		footerText.setLayoutData(footerTextGridData);
		footerText.setCaret(null);
		ThemeUtils.setCssClass(footerText, "products__tab__background");

		// The link handlers read the callback fields when a link is clicked, so setters called
		// after construction still take effect.
		StyledTextUtil.StyledTextContentBuilder
				.newBuilder()
				.addUnstyledText(Messages.getMessage("AddLicenseLinks1") + " ")
				.addLink(Messages.getMessage("AddLicenseContactSales"),
						"contactSalesLinkId",
						(v) -> onContactSalesLinkClicked.run())
				.addUnstyledText(" " + Messages.getMessage("AddLicenseLinks2") + " ")
				.addLink(Messages.getMessage("AddLicenseContactSupport"),
						"contactSupportLinkId",
						(v) -> onContactSupportLinkClicked.run())
				.addUnstyledText(Messages.getMessage("AddLicenseLinks3"))
				.apply(footerText);
	}

	/**
	 * Replaces the handler that onCloseButtonClicked runs. Passing null makes a later close click
	 * throw NullPointerException.
	 */
	public void setOnCloseAction(Runnable onCloseAction) {
		this.onCloseAction = onCloseAction;
	}

	public void setCloseButtonVisible(boolean isVisible) {
		closeLabel.setVisible(isVisible);
	}

	@Override
	public void setModel(AddLicenseModel model) {
		// The text field is updated on the main thread, and the path comes from model.getPath when
		// that block runs.
		Fluent
				.beginOnMainThread()
				.then(() -> this.licenseTextField.setText(model.getPath()));
	}

	public void setOnLicenseSelected(Consumer<String> callback) {
		this.onLicenseSelected = callback;
	}

	public void setOnContinueClicked(Consumer<String> callback) {
		this.onContinueClicked = callback;
	}

	public void setOnContactSupportClicked(Runnable callback) {
		this.onContactSupportLinkClicked = callback;
	}

	public void setOnContactSalesClicked(Runnable callback) {
		this.onContactSalesLinkClicked = callback;
	}

	/**
	 * Runs the update on the main thread. A valid license shows the check icon, enables Continue,
	 * disables Close and shows the spinner. An invalid one shows the error icon, enables only
	 * Close and hides the spinner. Browse is re-enabled in both cases. If an ExecutionException is
	 * thrown, it is only logged.
	 */
	public void updateLicenseStatusUI(boolean isValid, String message) {
		try {
			Threading.runOnMainThread(new Function<Void, Void>() {
				@Nullable
				@Override
				public Void apply(@Nullable Void aVoid) {
					if (isValid) {
						statusComposite.setCompletedState(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL), message);
						continueButton.setEnabled(true);
						closeButton.setEnabled(false);
						continueButtonSpinner.show();
					} else {
						statusComposite.setCompletedState(ImageUtils.getImage(ImageKey.ERROR_MESSAGE_ICON), message);
						continueButton.setEnabled(false);
						closeButton.setEnabled(true);
						continueButtonSpinner.hide();
					}

					buttonComposite.requestLayout();
					statusComposite.requestLayout();
					browseButton.setEnabled(true);

					return null;
				}
			});
		} catch (ExecutionException ex) {
			logger.warn("Error occurred attempting to update add license UI", ex);
		}
	}

	public void onBrowseButtonClicked() {
		String path = selectLicenseFromDialog();

		// A null path means the dialog was cancelled, and the view is left unchanged.
		if (path == null)
			return;

		// Continue and Browse stay disabled until updateLicenseStatusUI is called. The callback
		// runs inside the main-thread block, after the field and status have been updated.
		Fluent
				.beginOnMainThread()
				.then(() -> {
					licenseTextField.setText(path);
					continueButton.setEnabled(false);
					browseButton.setEnabled(false);
					statusComposite.setInProgressState("");
					continueButtonSpinner.hide();
					statusComposite.requestLayout();
					doOnLicenseSelected(path);
				});
	}

	/**
	 * A protected hook so that subclasses can change how a chosen path reaches the
	 * onLicenseSelected callback.
	 */
	protected void doOnLicenseSelected(String path) {
		onLicenseSelected.accept(path);
	}

	public void onCloseButtonClicked() {
		// Disables all three buttons, and nothing in this class re-enables Close or Continue
		// afterwards. onCloseAction is called straight after this block is sent to the main
		// thread.
		Fluent
				.beginOnMainThread()
				.then(() -> {
					closeButton.setEnabled(false);
					continueButton.setEnabled(false);
					browseButton.setEnabled(false);
					continueButtonSpinner.hide();
					statusComposite.requestLayout();
				});

		onCloseAction.run();
	}

	public void onContinueButtonClicked() {
		// Handoff from the main-thread block to the callback. If that block has not run by the
		// onContinueClicked.accept call below, the callback receives null rather than the field text.
		AtomicReference<String> licensePath = new AtomicReference<>();

		Fluent
				.beginOnMainThread()
				.then(() -> {
					continueButton.setEnabled(false);
					browseButton.setEnabled(false);
					continueButtonSpinner.show();
					buttonComposite.requestLayout();
					licensePath.set(licenseTextField.getText());
				});

		onContinueClicked.accept(licensePath.get());
	}

	/**
	 * Return the file path selected by the user.
	 *
	 * @return The file path selected by user or null if user cancelled operation.
	 */
	public String selectLicenseFromDialog() {
		// Display.getCurrent returns a display only on the UI thread, so this method has to be
		// called from that thread.
		FileDialog fileDialog = new FileDialog(new Shell(Display.getCurrent(), SWT.NONE));

		// Preselect the current license file if it still exists
		String currFilePath = licenseTextField.getText();
		// Preselects the current path only when the field is not empty and the path names an
		// existing regular file.
		if (!currFilePath.isEmpty()) {
			File f = new File(currFilePath);
			if (f.exists() && f.isFile()) {
				fileDialog.setFileName(currFilePath);
			}
		}

		fileDialog.setText(Messages.getMessage("AddLicenseDialogTitle"));

		// FileDialog.open returns the chosen path, or null if the user cancels.
		return fileDialog.open();
	}

	/**
	 * Creates a new accessor on every call. The accessor holds no state of its own.
	 */
	public TestAccessor getTestAcccessor() {
		return new TestAccessor();
	}

	/**
	 * An inner class, so it reads the live widget fields of its enclosing view. Its private
	 * constructor means only getTestAcccessor can create it.
	 */
	public class TestAccessor {
		private TestAccessor() {
		}

		public Button getBrowseButton() {
			return browseButton;
		}

		public Label getStatusIconLabel() {
			// The status widgets belong to statusComposite, so these getters pass through its own
			// test accessor.
			return statusComposite.getTestAcccessor().getStatusIcon();
		}

		public AnimatedSpinner getStatusSpinner() {
			return statusComposite.getTestAcccessor().getStatusSpinner();
		}

		public StyledText getStatusText() {
			return statusComposite.getTestAcccessor().getStatusText();
		}

		public Button getCloseButton() {
			return closeButton;
		}

		public Button getContinueButton() {
			return continueButton;
		}

		public AnimatedSpinner getContinueButtonSpinner() {
			return continueButtonSpinner;
		}
	}
}
