/*
 * Builds an SWT panel with two stacked layers: a warning message and a horizontal sash that holds
 * a navigation pane beside a stacked view area with the products tab view and the notifications
 * tab view. Clicking a navigation label passes its tab to the registered consumer and highlights
 * that label, but the shown click handler does not change which pane is on top. Only
 * showProductsTabView and showNotificationsTabView change the visible pane, and showWarningMessage
 * and hideWarningMessage switch between the two outer layers. These methods and
 * updateWarningMessage run their widget work through Threading.runOnMainThread and log any
 * ExecutionException. The warning text draws an info icon in a placeholder character, using a
 * paint-object listener.
 */
package com.solnotix.eclipse.ui.overview;

import com.solnotix.core.models.view.ErrorStateEnum;
import com.solnotix.core.models.view.Model;
import com.solnotix.core.models.view.NotificationsTabView;
import com.solnotix.core.models.view.ProductsTabView;
import com.solnotix.core.models.view.StatusView;
import com.solnotix.core.models.view.StatusViewTabEnum;
import com.solnotix.core.services.MessageService;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.EclipseIDE;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public class EclipseStatusView extends Composite implements StatusView {

	private static final CSLogger logger = Logger.getLogger(EclipseStatusView.class.getName());
	/**
	 * Starts as an EmptyConsumer, so a click before setOnNavigationPanelSelectionAction runs still
	 * has a non-null target.
	 */
	@NotNull
	private Consumer<StatusViewTabEnum> onNavigationPanelSelection = new EmptyConsumer();
	private CLabel productsAndLicensesNavigationToggle;
	private CLabel notificationsNavigationToggle;
	private Composite productsAndLicensesPaneViewArea;
	private Composite notificationsPaneViewArea;
	private Composite warningMessageComposite;
	private StyledText warningText;
	private EclipseProductsTabView productsAndLicensesTabView;
	private EclipseNotificationsTabView notificationsTabView;
	private StackLayout viewAreaLayout;
	private Composite viewArea;
	/**
	 * Records which label was highlighted last. Only TestAccessor reads it.
	 */
	private CLabel selectedToggle;
	/**
	 * Chooses between warningMessageComposite and sashForm. It is created with the field so the
	 * constructor can install it before any child exists. The constructor never sets its
	 * topControl, so one of showWarningMessage or hideWarningMessage must run before either layer
	 * appears.
	 */
	private StackLayout statusViewLayout = new StackLayout();
	private SashForm sashForm;

	/**
	 * Created in the constructor and owned by this view. The dispose listener releases it.
	 */
	private Font navFont;

	/**
	 * Create the composite.
	 */
	public EclipseStatusView(final Composite parent) {
		super(parent, SWT.NONE);
		setLayout(statusViewLayout);
		createWarningMessageComposite();

		sashForm = new SashForm(this, SWT.HORIZONTAL);
		sashForm.setLayout(new GridLayout(1, false));
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final Composite navigationPane = new Composite(sashForm, SWT.NONE);
		navigationPane.setLayout(new GridLayout(1, false));
		navigationPane.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

		// The view area must exist before the two setup calls below, because each setup parents
		// its pane composite on viewArea.
		viewArea = new Composite(sashForm, SWT.NONE);
		viewAreaLayout = new StackLayout();
		viewArea.setLayout(viewAreaLayout);

		setupProductsAndLicensesTab(navigationPane);
		setupNotificationsTab(navigationPane);

		// Takes the first FontData of the current font and keeps its name, adds 2 to its height
		// and uses normal style. For example, a 9-point font gives 11-point navigation labels.
		final FontData fontData = getFont().getFontData()[0];
		navFont = new Font(getDisplay(), new FontData(fontData.getName(), fontData.getHeight() + 2, SWT.NORMAL));
		notificationsNavigationToggle.setFont(navFont);
		productsAndLicensesNavigationToggle.setFont(navFont);

		// Splits the sash 1:5, so the navigation pane gets one sixth of the width.
		sashForm.setWeights(new int[] { 1, 5 });

		showProductsTabView();

		// Fetches both navigation icons from ImageUtils again on every theme change, so the labels
		// show whatever image it returns for the new theme.
		ThemeUtils.addListenerForControl(this, new ThemeUtils.IThemeChangeListener() {
			@Override
			public void onThemeChange() {
				EclipseStatusView.this.productsAndLicensesNavigationToggle
						.setImage(ImageUtils.getImage(ImageKey.STATUS_VIEW_NAV_PRODUCTS_ICON));
				EclipseStatusView.this.notificationsNavigationToggle
						.setImage(ImageUtils.getImage(ImageKey.STATUS_VIEW_NAV_NOTIFICATIONS_ICON));
			}
		});

		// A Font built with new Font is an operating-system resource that SWT does not free when
		// its owner is disposed, so it is released here.
		addDisposeListener(e -> navFont.dispose());
	}

	/**
	 * Builds the warning layer and installs the icon painter. It then fills the layer with the
	 * no-projects text, so the layer has content before any state is reported.
	 */
	private Composite createWarningMessageComposite() {
		warningMessageComposite = new Composite(this, SWT.NONE);
		warningMessageComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		warningMessageComposite.setLayout(new GridLayout(1, false));

		warningText = new StyledText(warningMessageComposite, SWT.WRAP | SWT.READ_ONLY);
		warningText.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
		// Removes the caret so the read-only text shows no blinking cursor.
		warningText.setCaret(null);

		// SWT calls this listener for style ranges that carry GlyphMetrics. The only such range
		// set here is the image range, so event.style.data always holds an Image.
		warningText.addPaintObjectListener(event -> {
			final StyleRange imageStyle = event.style;
			final Image image = (Image) imageStyle.data;

			// Don't draw if the image is already disposed
			if (image.isDisposed()) {
				return;
			}

			final int x = event.x;
			// Cancel out the existing ascent to position our image at the top of the line
			final int y = event.y + event.ascent - imageStyle.metrics.ascent;
			event.gc.drawImage(image, x, y);
		});

		warningText.setSize(warningMessageComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT, false));

		// NoProjectOpen falls into the default branch and selects the no-projects messages.
		updateWarningMessage(ErrorStateEnum.NoProjectOpen);

		return warningMessageComposite;
	}

	/**
	 * Creates the products label and its pane. The label text comes from MessageService, while the
	 * notifications label uses StatusViewTabEnum.getComponentName instead. The margins are left 5,
	 * top 13, right 0 and bottom 13.
	 */
	private void setupProductsAndLicensesTab(final Composite navigationPane) {
		productsAndLicensesNavigationToggle = new CLabel(navigationPane, SWT.NONE);
		productsAndLicensesNavigationToggle.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		productsAndLicensesNavigationToggle.setMargins(5, 13, 0, 13);
		final MessageService messageService = EclipseIDE.getServiceProvider().getService(MessageService.class);
		productsAndLicensesNavigationToggle.setText(messageService.getMessage("StatusViewTabEnumProducts"));
		productsAndLicensesNavigationToggle.setImage(ImageUtils.getImage(ImageKey.STATUS_VIEW_NAV_PRODUCTS_ICON));
		productsAndLicensesNavigationToggle.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(final MouseEvent e) {
				// The consumer runs first, and the highlight follows whatever the consumer does.
				// TestAccessor.clickProductsAndLicenseToggle fires this same handler.
				onNavigationPanelSelection.accept(StatusViewTabEnum.PRODUCTS);
				selectProductsAndLicensesTab();
			}
		});

		// The pane has zero margins so the tab view fills it. TestAccessor expects the tab view to
		// be the pane's first child.
		productsAndLicensesPaneViewArea = new Composite(viewArea, SWT.NONE);
		productsAndLicensesPaneViewArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final GridLayout gl_productsAndLicensesPaneViewArea = new GridLayout(1, false);
		gl_productsAndLicensesPaneViewArea.marginHeight = 0;
		gl_productsAndLicensesPaneViewArea.marginWidth = 0;
		productsAndLicensesPaneViewArea.setLayout(gl_productsAndLicensesPaneViewArea);
		productsAndLicensesTabView = new EclipseProductsTabView(productsAndLicensesPaneViewArea);
	}

	private void setupNotificationsTab(final Composite navigationPane) {
		notificationsNavigationToggle = new CLabel(navigationPane, SWT.NONE);
		notificationsNavigationToggle.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		notificationsNavigationToggle.setMargins(5, 13, 0, 13);
		notificationsNavigationToggle.setText(StatusViewTabEnum.NOTIFICATIONS.getComponentName());
		notificationsNavigationToggle.setImage(ImageUtils.getImage(ImageKey.STATUS_VIEW_NAV_NOTIFICATIONS_ICON));
		notificationsNavigationToggle.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(final MouseEvent e) {

				onNavigationPanelSelection.accept(StatusViewTabEnum.NOTIFICATIONS);
				selectNotificationsTab();

			}
		});

		notificationsPaneViewArea = new Composite(viewArea, SWT.NONE);
		notificationsPaneViewArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final GridLayout gl_notificationsPaneViewArea = new GridLayout(1, false);
		gl_notificationsPaneViewArea.marginHeight = 0;
		gl_notificationsPaneViewArea.marginWidth = 0;
		notificationsPaneViewArea.setLayout(gl_notificationsPaneViewArea);
		notificationsTabView = new EclipseNotificationsTabView(notificationsPaneViewArea);
	}

	/**
	 * Gives the chosen label white text on the list-selection color and resets the other label to
	 * the widget defaults. These calls touch widgets directly, so callers must already be on the
	 * UI thread, as the mouse handlers and the runOnMainThread lambdas are.
	 */
	private void selectProductsAndLicensesTab() {
		selectedToggle = productsAndLicensesNavigationToggle;
		productsAndLicensesNavigationToggle.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		productsAndLicensesNavigationToggle.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		notificationsNavigationToggle.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		notificationsNavigationToggle.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	}

	private void selectNotificationsTab() {
		selectedToggle = notificationsNavigationToggle;
		notificationsNavigationToggle.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		notificationsNavigationToggle.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		productsAndLicensesNavigationToggle.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		productsAndLicensesNavigationToggle.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
	}

	@Override
	public void setModel(final Model model) {
	}

	public void showProductsTabView() {
		try {
			Threading.runOnMainThread(unused -> {
				selectProductsAndLicensesTab();
				viewAreaLayout.topControl = productsAndLicensesPaneViewArea;
				// Setting topControl alone does not move anything, so layout() makes the
				// StackLayout show the new pane.
				viewArea.layout();
				return null;
			});
		} catch (final ExecutionException e) {
			logger.warn("Unable to open Notifications tab", e);
		}
	}

	public ProductsTabView getProductsTabView() {

		return productsAndLicensesTabView;
	}

	public NotificationsTabView getNotificationsTabView() {
		return notificationsTabView;
	}

	public void showNotificationsTabView() {
		try {
			Threading.runOnMainThread(unused -> {
				selectNotificationsTab();
				viewAreaLayout.topControl = notificationsPaneViewArea;
				viewArea.layout();
				return null;
			});
		} catch (final ExecutionException e) {
			logger.warn("Unable to open Notifications tab", e);
		}
	}

	/**
	 * Replaces any earlier callback. The mouse handlers call accept without a null check, so the
	 * argument must not be null.
	 */
	public void setOnNavigationPanelSelectionAction(@NotNull final Consumer<StatusViewTabEnum> callback) {
		onNavigationPanelSelection = callback;
	}

	/**
	 * Only use for testing.
	 *
	 * @return the test accessor
	 */
	public TestAccessor getTestAccessor() {
		return new TestAccessor();
	}

	public void showWarningMessage() {
		try {
			Threading.runOnMainThread(unused -> {
				// Returns early when the warning is already on top, which skips a redundant layout
				// pass.
				if (statusViewLayout.topControl == warningMessageComposite) {
					return null;
				}

				statusViewLayout.topControl = warningMessageComposite;
				layout();
				return null;
			});
		} catch (final ExecutionException e) {
			logger.warn("Unable to show warning message", e);
		}
	}

	public void hideWarningMessage() {
		try {
			Threading.runOnMainThread(unused -> {
				if (statusViewLayout.topControl == sashForm) {
					return null;
				}

				statusViewLayout.topControl = sashForm;
				layout();
				return null;
			});
		} catch (final ExecutionException e) {
			logger.warn("Unable to show sashForm message", e);
		}
	}

	/**
	 * Looks up the header and body on the caller's thread, then builds the styled text on the main
	 * thread. Only RestartRequired has its own messages, and every other value uses the
	 * no-projects text. A null argument makes the switch throw NullPointerException.
	 */
	public void updateWarningMessage(final ErrorStateEnum errorStateEnum) {
		final MessageService messageService = EclipseIDE.getServiceProvider().getService(MessageService.class);
		String header;
		String body;

		switch (errorStateEnum) {
		case RestartRequired:
			header = messageService.getMessage("StatusViewRestartRequiredWarningHeader");
			body = messageService.getMessage("StatusViewRestartRequiredWarningBody");
			break;
		default:
			header = messageService.getMessage("StatusViewNoProjectsWarningHeader");
			body = messageService.getMessage("StatusViewNoProjectsWarningBody");
			break;
		}

		try {
			Threading.runOnMainThread(unused -> {
				final StringBuilder content = new StringBuilder();

				// Append first char as placeholder for image
				final StyleRange imageStyle = new StyleRange();
				final Image image = UIUtils.getMessageInfoIcon();
				// Start 0 and length 1 cover the leading space that the painter replaces with the
				// icon.
				final int[] imageRange = { 0, 1 };

				imageStyle.data = image;
				final Rectangle rect = image.getBounds();
				// Gives the placeholder the image's height as its ascent, a descent of 0 and the
				// image's width as its width, so the line reserves exactly the icon's space.
				imageStyle.metrics = new GlyphMetrics(rect.height, 0, rect.width);

				// Header
				final Font headerFont = UIUtils.getFontTitle2WithStyle(warningText, SWT.BOLD);
				final StyleRange headerStyle = new StyleRange();

				headerStyle.fontStyle = SWT.BOLD;
				headerStyle.font = headerFont;

				content.append(" ");
				content.append(" ");
				// Index 0 holds the icon placeholder and index 1 a gap, so the header starts at
				// index 2. A 12-character header gives headerRange {2, 12}. Two line separators, a
				// space and the body follow it.
				final int[] headerRange = { content.length(), header.length() };
				content.append(header);
				content.append(System.lineSeparator());
				content.append(System.lineSeparator());
				content.append(" ");
				content.append(body);

				warningText.setText(content.toString());
				// The ranges come as start and length pairs that line up one-to-one with the
				// styles array, so the image range is listed before the later header range.
				warningText.setStyleRanges(
						new int[] { imageRange[0], imageRange[1], headerRange[0], headerRange[1] },
						new StyleRange[] { imageStyle, headerStyle });

				// Re-layout is needed after the text changes so the wrapped height and the parent
				// composite resize.
				warningText.layout();
				warningMessageComposite.layout();
				return null;
			});
		} catch (final ExecutionException e) {
			logger.warn("Unable to show warning message", e);
		}
	}

	/**
	 * For testing only.
	 */
	public class TestAccessor {

		public boolean isNotificationsTopControlPlugin() {
			// Needs topControl to be one of the pane composites with at least one child. It
			// compares the exact class of that first child.
			if (((Composite) viewAreaLayout.topControl).getChildren()[0].getClass() == EclipseNotificationsTabView.class) {
				return true;
			} else {
				return false;
			}
		}

		public boolean isProductsTopControlPlugin() {
			if (((Composite) viewAreaLayout.topControl).getChildren()[0].getClass() == EclipseProductsTabView.class) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Compares by identity with the label that was last highlighted, not by color.
		 */
		public boolean isProductsAndLicensesNavigationToggled() {
			if (selectedToggle == productsAndLicensesNavigationToggle) {
				return true;
			} else {
				return false;
			}
		}

		public String getProductsAndLicenseNavigationToggleText() {
			return productsAndLicensesNavigationToggle.getText();
		}

		public Image getProductsAndLicenseNavigationToggleIcon() {
			return productsAndLicensesNavigationToggle.getImage();
		}

		public void clickProductsAndLicenseToggle() {
			// Sends a synthetic MouseUp, so the real listener runs: first the registered consumer,
			// then the highlight.
			productsAndLicensesNavigationToggle.notifyListeners(SWT.MouseUp, new Event());
		}

		public boolean isNotificationsNavigationToggled() {
			if (selectedToggle == notificationsNavigationToggle) {
				return true;
			} else {
				return false;
			}
		}

		public String getNotificationsNavigationToggleText() {
			return notificationsNavigationToggle.getText();
		}

		public Image getNotificationsNavigationToggleIcon() {
			return notificationsNavigationToggle.getImage();
		}

		public void clickNotificationsToggle() {
			notificationsNavigationToggle.notifyListeners(SWT.MouseUp, new Event());
		}

	}

}
