/*
 * Builds the SWT panel for authenticating against a server. It has a URL field with a use-default
 * checkbox, a masked token field, and a proxy status row with a button to the proxy preference
 * page. Below those sit a test-connection button with its status area and a link to the sources
 * page with a hidden warning. setupView must run once before any other method, since it stores the
 * callbacks and creates every widget that the setters and getters touch. User edits flow out
 * through the stored callbacks, while callers push state back in through the public setters and
 * status update methods.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.core.issues.models.ServerAuthenticationModel;
import com.solnotix.core.issues.presenters.ServerAuthenticationPresenterImpl;
import com.solnotix.core.issues.views.ServerAuthenticationView;
import com.solnotix.core.services.concurrent.Threading;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyConsumer;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;
import com.solnotix.eclipse.services.EclipseOpenPreferencePageService;
import com.solnotix.eclipse.ui.components.AnimatedSpinner;
import com.solnotix.eclipse.ui.components.StatusComposite;
import com.solnotix.eclipse.ui.util.GridDataUtils;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The view is itself the container: setupView installs a grid layout on this composite and adds
 * every section as its child, while the parent is kept only to re-run its layout afterwards.
 */
public class EclipseServerAuthenticationView extends Composite implements ServerAuthenticationView {
    private static final CSLogger logger = Logger.getLogger(EclipseServerAuthenticationView.class.getName());

    /**
     * Horizontal indent in pixels applied to each section and fields container; instruction labels
     * use it plus 2, that is 14 pixels.
     */
    private static final int INDENT_COMPOSITE = 12;

    private Composite parent;

    // UI Elements
    private Label urlLabel;
    /**
     * Null until setupView creates it; setUrl, getUrl and enableUrlTextField dereference it
     * directly.
     */
    private Text urlTextField;
    private Button defaultUrlCheckBox;
    /**
     * Stays null when setupView receives empty URL instructions, because addUrlSection only
     * creates it for non-empty text.
     */
    private Label urlInstructionLabel;
    /**
     * Masked with SWT.PASSWORD and read back as a char array through getToken.
     */
    private Text tokenPasswordField;
    private Label tokenInstructionLabel;

    /**
     * Shows the test-connection result; in this view only updateConnectionStatus changes its
     * state.
     */
    private StatusComposite statusComposite;
    private Composite proxyStatusComposite;
    private StyledText proxyStatusText;
    private Button testConnectionButton;
    private Text sourcesDescriptionText;
    /**
     * Filled with a warning icon and text at build time but hidden; updateConfigureSourceWarning
     * only toggles its visibility.
     */
    private StatusComposite sourcesWarnComposite;

    // callback functions
    private Consumer<Boolean> urlSettingChangedAction = new EmptyConsumer<>();
    /**
     * Callback fields start as no-op adapters so they hold something callable before setupView
     * replaces them with the supplied actions.
     */
    private Runnable urlOrTokenChangedAction = new EmptyRunnable();
    private Runnable openServerAction = new EmptyRunnable();
    private Runnable testConnectionAction = new EmptyRunnable();

    public EclipseServerAuthenticationView(final Composite parent, final int style) {
        super(parent, style);
        this.parent = parent;
    }

    @Override
    public void setModel(ServerAuthenticationModel model) {

    }

    /**
     * Call once after construction. The four callbacks are recorded first, then the authentication
     * rows (URL, token, proxy, test connection) and the sources rows are appended to one-column
     * grids, so creation order is display order. The listeners read the callback fields when an
     * event fires rather than capturing them, so a callback only has to be assigned before the
     * user interacts.
     */
    public void setupView(
        final Consumer<Boolean> urlSettingChangedAction,
        final Runnable urlOrTokenChangedAction,
        final Runnable testConnectionAction,
        final Runnable openServerAction,
        final String urlLabelText,
        final String defaultUrlCheckBoxText,
        final String configureSourcesDescription,
        final String tokenGenerationInstructionsText,
        final String configureSourcesLinkText,
        final String urlInstructionsText) {
        // store the callback functions if any
        this.urlSettingChangedAction = urlSettingChangedAction;
        this.urlOrTokenChangedAction = urlOrTokenChangedAction;
        this.testConnectionAction = testConnectionAction;
        this.openServerAction = openServerAction;

        // One column with zero spacing so separators and containers stack flush; the view grabs
        // horizontal space but not vertical.
        GridLayout authCompositeGridLayout = new GridLayout(1, true);
        authCompositeGridLayout.horizontalSpacing = 0;
        authCompositeGridLayout.verticalSpacing = 0;
        this.setLayout(authCompositeGridLayout);
        this.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));

        UIUtils.createSeparatorWithLabel(this, Messages.getMessage("ServerAuthenticationAuthenticateLabel"));

        Composite authFieldsContainer = createFieldsContainer(this);
        addUrlSection(authFieldsContainer, urlLabelText, defaultUrlCheckBoxText, urlInstructionsText);
        // The checkbox text is passed on only to size the hidden spacer checkbox in the token row.
        addTokenSection(authFieldsContainer, tokenGenerationInstructionsText, defaultUrlCheckBoxText);
        addProxySection(authFieldsContainer);
        addTestConnection(authFieldsContainer);

        UIUtils.createSeparatorWithLabel(this, Messages.getMessage("ServerAuthenticationConfigureSourceLabel"));

        Composite sourceContainer = createFieldsContainer(this);
        addConfigurationSection(sourceContainer, configureSourcesDescription);

        // Re-lays out the parent so it accounts for the children just added to this view.
        parent.layout();
    }

    private void addUrlSection(
        final Composite parent,
        final String urlLabelText,
        final String defaultUrlCheckBoxText,
        final String urlInstructionsText) {

        // URL block: label on top, then a two-column row holding the text field and checkbox, then
        // optional instructions.
        Composite urlLabelComposite = UIUtils.createCompositeWithColumnsAndHorizontalIndent(parent, 1, INDENT_COMPOSITE);
        ThemeUtils.setCssClass(urlLabelComposite, "preferences__background");

        urlLabel = new Label(urlLabelComposite, SWT.NONE);
        urlLabel.setText(urlLabelText);

        Composite urlComposite = UIUtils.createCompositeWithColumns(urlLabelComposite, 2);
        ThemeUtils.setCssClass(urlComposite, "preferences__background");
        urlTextField = new Text(urlComposite, SWT.BORDER);

        GridData urlTextGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        urlTextGridData.widthHint = GridDataUtils.TEXT_INPUT_BOX_LENGTH;
        urlTextField.setLayoutData(urlTextGridData);
        // Fires on every edit, including setText from setUrl, since SWT sends Modify events for
        // programmatic changes too.
        urlTextField.addModifyListener(e -> urlOrTokenChangedAction.run());

        defaultUrlCheckBox = createCheckBox(urlComposite, defaultUrlCheckBoxText);
        defaultUrlCheckBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Passes the checkbox's new state, true when it is ticked.
                urlSettingChangedAction.accept(defaultUrlCheckBox.getSelection());
            }
        });

        if (!urlInstructionsText.isEmpty()) {
            Composite urlInstructionComposite = UIUtils.createCompositeWithColumns(urlLabelComposite, 1);
            ThemeUtils.setCssClass(urlInstructionComposite, "preferences__background");
            urlInstructionLabel = addInstructionText(urlInstructionComposite, urlInstructionsText);
        }
    }

    private void addTokenSection(
            final Composite parent,
            final String tokenGenerationInstructionsText,
            final String defaultUrlCheckBoxText) {
        Composite tokenLabelComposite = UIUtils.createCompositeWithColumnsAndHorizontalIndent(parent, 1, INDENT_COMPOSITE);
        ThemeUtils.setCssClass(tokenLabelComposite, "preferences__background");

        Label label = new Label(tokenLabelComposite, SWT.NONE);
        label.setText(Messages.getMessage("ServerAuthenticationTokenLabel"));

        Composite tokenComposite = UIUtils.createCompositeWithColumns(tokenLabelComposite, 2);
        ThemeUtils.setCssClass(tokenComposite, "preferences__background");

        tokenPasswordField = new Text(tokenComposite, SWT.BORDER | SWT.PASSWORD);
        GridData tokenFieldGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        tokenFieldGridData.widthHint = GridDataUtils.TEXT_INPUT_BOX_LENGTH;
        tokenPasswordField.setLayoutData(tokenFieldGridData);

        // Any token edit, typed or from clearToken, notifies the same callback as URL edits.
        tokenPasswordField.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                urlOrTokenChangedAction.run();
            }
        });

        // Hidden checkbox keeps the token row aligned with the URL row
        Button tokenCheckBox = createCheckBox(tokenComposite, defaultUrlCheckBoxText);
        tokenCheckBox.setVisible(false);

        Composite tokenInstructionComposite = UIUtils.createCompositeWithColumns(tokenLabelComposite, 1);
        ThemeUtils.setCssClass(tokenInstructionComposite, "preferences__background");
        tokenInstructionLabel = addInstructionText(tokenInstructionComposite, tokenGenerationInstructionsText);
    }

    private void addProxySection(final Composite parent) {
        // Proxy header row: label and hint icon side by side in two columns.
        Composite proxyComposite = UIUtils.createCompositeWithColumnsAndHorizontalIndent(parent, 2, INDENT_COMPOSITE);
        ThemeUtils.setCssClass(proxyComposite, "preferences__background");

        Label proxyHeaderText = new Label(proxyComposite, SWT.NONE);
        proxyHeaderText.setText(Messages.getMessage("AuthenticationProxyLabel"));

        Label proxyToolTip =
            UIUtils.createHintIcon(proxyComposite, Messages.getMessage("AuthenticationProxyTooltip"));
        proxyToolTip.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

        // Compose another structure here for the status text and button, indent everything in.
        proxyStatusComposite = UIUtils.createCompositeWithColumnsAndHorizontalIndent(parent, 2, INDENT_COMPOSITE);
        ThemeUtils.setCssClass(proxyStatusComposite, "preferences__background");

        Button configureProxyButton = new Button(proxyStatusComposite, SWT.PUSH);
        configureProxyButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        configureProxyButton.setText(Messages.getMessage("AuthenticationProxySettingsButton"));
        configureProxyButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Opens the proxy settings preference page by its id.
                EclipseOpenPreferencePageService.openPreferencePage(
                    "com.solnotix.eclipse.pages.EclipseProxySettingsPreferencePage");
            }
        });

        // Read-only text left empty here and filled later by setProxyStatus.
        proxyStatusText = new StyledText(proxyStatusComposite, SWT.READ_ONLY);
        proxyStatusText.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true));
        ThemeUtils.setCssClass(proxyStatusText, "preferences__background");
    }

    /**
     * Button in the left column and the status composite in the right, sharing one row.
     */
    private void addTestConnection(final Composite parent) {
        Composite testConnectionComposite = UIUtils.createCompositeWithColumnsAndHorizontalIndent(parent, 2, INDENT_COMPOSITE);
        ThemeUtils.setCssClass(testConnectionComposite, "preferences__background");

        testConnectionButton = new Button(testConnectionComposite, SWT.PUSH);
        testConnectionButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true));

        testConnectionButton.setText(Messages.getMessage("ServerAuthenticationTestConnectionButtonText"));
        testConnectionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                testConnectionAction.run();
            }
        });

        statusComposite =
            new StatusComposite(testConnectionComposite, "preferences__background", 16, false);
    }

    private void addConfigurationSection(final Composite parent, final String configureSourcesDescription) {
        Composite configurationComposite = UIUtils.createCompositeWithColumnsAndHorizontalIndent(parent, 1, INDENT_COMPOSITE);
        ThemeUtils.setCssClass(configurationComposite, "preferences__background");

        // Wrapping read-only text with a 400-pixel width hint, so long descriptions wrap instead
        // of widening the page.
        sourcesDescriptionText = new Text(configurationComposite, SWT.WRAP | SWT.READ_ONLY);
        sourcesDescriptionText.setText(configureSourcesDescription);
        GridData textGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        textGridData.widthHint = 400;
        sourcesDescriptionText.setLayoutData(textGridData);
        ThemeUtils.setCssClass(sourcesDescriptionText, "preferences__background");

        Composite sourcesLinkComposite = UIUtils.createCompositeWithColumns(configurationComposite, 2);
        ThemeUtils.setCssClass(sourcesLinkComposite, "preferences__background");

        // Set up link to redirect to another page here
        Consumer<String> openSourcesPageConsumer =
            id -> EclipseOpenPreferencePageService.openPreferencePage(id);

        // Made non-editable and caret-less so it reads as a link rather than an input; the
        // consumer below receives a page id and opens that preference page.
        StyledText configureSourceLink = new StyledText(sourcesLinkComposite, SWT.NONE);
        configureSourceLink.setEditable(false);
        configureSourceLink.setCaret(null);

        StyledTextUtil.StyledTextContentBuilder.newBuilder()
            .addLink(
                Messages.getMessage("ServerAuthenticationConfigureSourceLink"),
                "com.solnotix.eclipse.pages.EclipseSourcesPreferencePage",
                openSourcesPageConsumer)
            .apply(configureSourceLink);
        ThemeUtils.setCssClass(configureSourceLink, "preferences__background");

        sourcesWarnComposite =
            new StatusComposite(
                sourcesLinkComposite, "preferences__background", 16, false);
        // The warning content is set once here; afterwards only its visibility changes.
        sourcesWarnComposite.setCompletedState(
            ImageUtils.getImage(ImageKey.WARNING_MESSAGE_ICON),
            Messages.getMessage("ServerAuthenticationConfigureSourceWarningText"));
        sourcesWarnComposite.setVisible(false);
    }

    /**
     * Zero margins and a horizontal indent of INDENT_COMPOSITE; fills the width but stays pinned
     * to the top.
     */
    private Composite createFieldsContainer(final Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout compositeGridLayout = new GridLayout(1, false);
        compositeGridLayout.marginHeight = 0;
        compositeGridLayout.marginWidth = 0;
        composite.setLayout(compositeGridLayout);
        GridData compositeGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        compositeGridData.horizontalIndent = INDENT_COMPOSITE;
        composite.setLayoutData(compositeGridData);
        ThemeUtils.setCssClass(composite, "preferences__background");
        return composite;
    }

    /**
     * Every checkbox starts selected, so the default URL option is on until the user or
     * checkDefaultUrlCheckbox clears it.
     */
    private Button createCheckBox(final Composite urlComposite, final String defaultUrlCheckBoxText) {
        Button checkBox = new Button(urlComposite, SWT.CHECK);
        GridData defaultUrlCheckBoxGridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        checkBox.setLayoutData(defaultUrlCheckBoxGridData);
        checkBox.setText(defaultUrlCheckBoxText);
        checkBox.setSelection(true);
        return checkBox;
    }

    /**
     * Wrapping label with a 400-pixel width hint, indented INDENT_COMPOSITE + 2 = 14 pixels so it
     * sits slightly inside the field above it.
     */
    private Label addInstructionText(final Composite parentComposite, final String instructionsText) {
        Label instructionLabel = new Label(parentComposite, SWT.WRAP);
        instructionLabel.setText(instructionsText);
        instructionLabel.setFont(UIUtils.getFontWithSizeAndStyle(parentComposite, SWT.WRAP, 0.9));
        GridData instructionLabelGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        instructionLabelGridData.widthHint = 400;
        instructionLabelGridData.horizontalIndent = INDENT_COMPOSITE + 2;
        instructionLabel.setLayoutData(instructionLabelGridData);
        return instructionLabel;
    }

    /**
     * SWT fires a Modify event on setText, so this also runs urlOrTokenChangedAction.
     */
    public void setUrl(final String url) {
        urlTextField.setText(url);
    }

    public void enableUrlTextField(final boolean enable) {
        urlTextField.setEnabled(enable);
    }

    public void checkDefaultUrlCheckbox(final boolean check) {
        defaultUrlCheckBox.setSelection(check);
    }

    /**
     * When a token is stored, the field is emptied and shows a placeholder message instead;
     * otherwise the placeholder is removed and any typed text is left as is.
     */
    public void setTokenIsStored(final boolean stored) {
        if (stored) {
            tokenPasswordField.setMessage(
                Messages.getMessage("AuthenticationTokenHiddenPlaceholder"));
            clearToken();
        } else {
            tokenPasswordField.setMessage("");
        }
    }

    public String getUrl() {
        return urlTextField.getText();
    }

    /**
     * Maps each status onto the status composite: HIDDEN and any unlisted value clear it, WAITING
     * shows progress with the message, and SUCCESS and FAILURE show the message beside a matching
     * icon.
     */
    public void updateConnectionStatus(ServerAuthenticationPresenterImpl.TestConnectionStatus status, String message) {
        switch (status) {
        case HIDDEN:
            statusComposite.setEmptyState();
            break;
        case WAITING:
            statusComposite.setInProgressState(message);
            break;
        case SUCCESS:
            statusComposite.setCompletedState(
                ImageUtils.getImage(ImageKey.SCAN_RESULT_SUCCEEDED_ICON), message);
            break;
        case FAILURE:
            statusComposite.setCompletedState(
                ImageUtils.getImage(ImageKey.SCAN_RESULT_FAILED_ICON), message);
            break;
        default:
            statusComposite.setEmptyState();
            break;
        }
    }

    public void updateConfigureSourceWarning(boolean isModified) {
        sourcesWarnComposite.setVisible(isModified);
    }

    public boolean getUseDefaultUrlSetting() {
        return defaultUrlCheckBox.getSelection();
    }

    public char[] getToken() {
        return this.tokenPasswordField.getTextChars();
    }

    /**
     * Writes only when the field has text, so clearing an already empty field raises no Modify
     * event and does not call urlOrTokenChangedAction.
     */
    public void clearToken() {
        if (StringUtils.isNotEmpty(tokenPasswordField.getText())) {
            tokenPasswordField.setText("");
        }
    }

    public void setFocusToTestConnectionButton() {
        this.testConnectionButton.setFocus();
    }

    public void setDefaultUrlCheckBoxVisible(boolean visible) {
        this.defaultUrlCheckBox.setVisible(visible);
    }

    /**
     * The widget update is handed to Threading.runOnMainThread. The text is trimmed to fit
     * MAX_PROXY_WIDTH_WITH_LABELS and the composite is laid out again so it fits the new text. An
     * ExecutionException is logged and not rethrown, so callers are never told of the failure.
     */
    public void setProxyStatus(String proxyStatus) {
        try {
            Threading.runOnMainThread(
                ignored -> {
                    UIUtils.setAndTrimIfNecessary(proxyStatusText, proxyStatus, GridDataUtils.MAX_PROXY_WIDTH_WITH_LABELS);
                    proxyStatusComposite.layout();
                    return null;
                });
        } catch (ExecutionException e) {
            logger.error(
                "Error occurred while attempting to display proxy status.",
                e);
        }
    }

    /** Accessor exposing the view's widgets and callbacks for tests. */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Inner class that reads the enclosing view's fields on each call, so it reflects widgets
     * created after it was obtained; it holds no state of its own.
     */
    public class TestAccessor {
        public Label getUrlLabel() {
            return urlLabel;
        }

        public String getDefaultUrlLabel() {
            return defaultUrlCheckBox.getText();
        }

        public Text getSourcesDescriptionLabel() {
            return sourcesDescriptionText;
        }

        public Label getTokenDescriptionLabel() {
            return tokenInstructionLabel;
        }

        public Button getDefaultUrlCheckBox() {
            return defaultUrlCheckBox;
        }
        public Text getUrlField() {
            return urlTextField;
        }
        public Text getTokenField() {
            return tokenPasswordField;
        }
        /**
         * Dispatches a synthetic KeyUp event to the token field, with the field as the event item,
         * without changing its text.
         */
        public void modifyTokenField() {
            Event tokenEvent = new Event();
            tokenEvent.item = tokenPasswordField;
            tokenPasswordField.notifyListeners(SWT.KeyUp, tokenEvent);
        }

        public Button getTestConnectionButton() {
            return testConnectionButton;
        }

        /**
         * Runs the stored openServerAction directly, without going through any widget.
         */
        public void fakeClickOnOpenServerLink() {
            openServerAction.run();
        }

        /**
         * Reads through StatusComposite's own test accessor, as do the spinner and icon getters
         * below.
         */
        public StyledText getConnectionStatusTextLabel() {
            return statusComposite.getTestAcccessor().getStatusText();
        }

        public AnimatedSpinner getTestConnectionSpinner() {
            return statusComposite.getTestAcccessor().getStatusSpinner();
        }

        public Label getConnectionToolTip() {
            return statusComposite.getTestAcccessor().getStatusIcon();
        }

        public StyledText getProxyStatusText() {
            return proxyStatusText;
        }

        public Label getUrlInstructionLabel() {
            return urlInstructionLabel;
        }
    }
}
