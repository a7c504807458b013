/*
 * An SWT preference page that a presenter drives through ProxyPreferenceView. The constructor
 * builds every widget and then shows the NONE mode with empty fields. The presenter pushes saved
 * settings in with showSettings and refusals with showError, and reads the user's input through
 * the getters. Selecting a radio button or editing any text field runs the onChanged callback. The
 * manual fields are enabled only while the manual radio button is selected. No password is ever
 * passed in, so the password field is emptied each time settings are shown and displays a hint
 * message instead.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.core.models.view.ProxyModel;
import com.solnotix.core.models.view.ProxyPreferenceView;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The proxy preference page: no proxy, the system's proxies, or manual HTTP/HTTPS proxies with
 * optional credentials and hosts reached directly. An error line shows why settings were refused.
 */
public class EclipseProxySettingsPreferenceView extends Composite implements ProxyPreferenceView {
    private static final int FIELD_WIDTH = 350;

    /**
     * All widgets are created once in the constructor, so every getter and setter can use them
     * without null checks.
     */
    private final Button noProxyButton;
    private final Button systemProxyButton;
    private final Button manualProxyButton;
    private final Text httpUrlField;
    private final Text httpsUrlField;
    private final Text userNameField;
    private final Text passwordField;
    private final Text noProxyForField;
    private final Label errorLabel;
    /**
     * Starts as a no-op so the listeners can run before setOnChanged is called, including during
     * the constructor.
     */
    private Runnable onChanged = new EmptyRunnable();

    public EclipseProxySettingsPreferenceView(Composite parent, int style) {
        super(parent, style);
        ThemeUtils.setCssClass(this, "preferences__background");
        setLayout(new GridLayout(1, false));
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label description = new Label(this, SWT.WRAP);
        description.setText(Messages.getMessage("ProxyPreferenceDescription"));

        // The three radio buttons share this composite as parent, so SWT keeps only one selected
        // when the user clicks.
        noProxyButton = addModeButton(Messages.getMessage("ProxyModeNone"));
        systemProxyButton = addModeButton(Messages.getMessage("ProxyModeSystem"));
        manualProxyButton = addModeButton(Messages.getMessage("ProxyModeManual"));

        // The manual fields sit in their own two-column composite, indented 16 pixels under the
        // radio buttons.
        Composite manualComposite = new Composite(this, SWT.NONE);
        GridLayout manualLayout = new GridLayout(2, false);
        manualLayout.marginLeft = 16;
        manualComposite.setLayout(manualLayout);
        ThemeUtils.setCssClass(manualComposite, "preferences__background");
        httpUrlField = addField(manualComposite, Messages.getMessage("ProxyHttpUrlLabel"), SWT.BORDER);
        httpsUrlField = addField(manualComposite, Messages.getMessage("ProxyHttpsUrlLabel"), SWT.BORDER);
        userNameField = addField(manualComposite, Messages.getMessage("ProxyUserNameLabel"), SWT.BORDER);
        passwordField = addField(manualComposite, Messages.getMessage("ProxyPasswordLabel"), SWT.BORDER | SWT.PASSWORD);
        passwordField.setMessage(Messages.getMessage("ProxyPasswordStoredPlaceholder"));
        noProxyForField = addField(manualComposite, Messages.getMessage("ProxyNoProxyForLabel"), SWT.BORDER);
        noProxyForField.setMessage(Messages.getMessage("ProxyNoProxyForHint"));

        errorLabel = new Label(this, SWT.WRAP);
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        errorLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));

        // Starts in NONE mode with empty fields, which also disables the manual fields until the
        // presenter's settings arrive.
        showSettings(ProxyModel.Mode.NONE, "", "", "", "");
    }

    private Button addModeButton(String text) {
        Button button = new Button(this, SWT.RADIO);
        button.setText(text);
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // SWT also fires a selection event on the radio button losing its selection; this
                // check reacts only to the newly selected one, so each switch runs onChanged once.
                if (button.getSelection()) {
                    updateFieldEnablement();
                    onChanged.run();
                }
            }
        });
        return button;
    }

    private Text addField(Composite parent, String labelText, int style) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(labelText);
        Text field = new Text(parent, style);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = FIELD_WIDTH;
        field.setLayoutData(data);
        // The lambda reads the onChanged field when it fires, so a callback installed later
        // through setOnChanged is the one used.
        field.addModifyListener(e -> onChanged.run());
        return field;
    }

    private void updateFieldEnablement() {
        boolean manual = manualProxyButton.getSelection();
        // Credentials and the hosts reached directly follow the same rule as the URLs: editable
        // only in manual mode.
        for (Text field : new Text[]{httpUrlField, httpsUrlField, userNameField, passwordField, noProxyForField}) {
            field.setEnabled(manual);
        }
    }

    @Override
    public void setModel(ProxyModel model) {
        // The presenter fills the page through showSettings.
    }

    @Override
    public void setOnChanged(@NotNull Runnable onChanged) {
        this.onChanged = onChanged;
    }

    @Override
    public void showSettings(@NotNull ProxyModel.Mode mode, @NotNull String httpUrl, @NotNull String httpsUrl,
                             @NotNull String userName, @NotNull String noProxyFor) {
        // The settings arrive asynchronously, possibly after the page was closed.
        if (isDisposed()) {
            return;
        }
        // Programmatic setSelection does not clear the other radio buttons, so each of the three
        // is set explicitly, leaving exactly one selected for any mode.
        noProxyButton.setSelection(mode == ProxyModel.Mode.NONE);
        systemProxyButton.setSelection(mode == ProxyModel.Mode.SYSTEM);
        manualProxyButton.setSelection(mode == ProxyModel.Mode.MANUAL);
        httpUrlField.setText(httpUrl);
        httpsUrlField.setText(httpsUrl);
        userNameField.setText(userName);
        // The stored password is never passed in, so the field is emptied; getPassword then
        // returns an empty array unless the user types a new one.
        passwordField.setText("");
        noProxyForField.setText(noProxyFor);
        // setSelection fires no selection event, so the enablement that the radio listener would
        // update is updated here directly.
        updateFieldEnablement();
    }

    @NotNull
    @Override
    public ProxyModel.Mode getMode() {
        // Manual is checked first; with no button selected the result is NONE.
        if (manualProxyButton.getSelection()) {
            return ProxyModel.Mode.MANUAL;
        }
        return systemProxyButton.getSelection() ? ProxyModel.Mode.SYSTEM : ProxyModel.Mode.NONE;
    }

    @NotNull
    @Override
    public String getHttpUrl() {
        return httpUrlField.getText();
    }

    @NotNull
    @Override
    public String getHttpsUrl() {
        return httpsUrlField.getText();
    }

    @NotNull
    @Override
    public String getUserName() {
        return userNameField.getText();
    }

    @NotNull
    @Override
    public char[] getPassword() {
        // Read as a char array through getTextChars, matching the char[] return type.
        return passwordField.getTextChars();
    }

    @NotNull
    @Override
    public String getNoProxyFor() {
        return noProxyForField.getText();
    }

    @Override
    public void showError(@Nullable String message) {
        if (isDisposed()) {
            return;
        }
        // Null clears the error line; the layout call then re-measures the wrapping label for its
        // new text.
        errorLabel.setText(message != null ? message : "");
        layout(true, true);
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /** Lets tests fill the page as a user would and read the error line. */
    public class TestAccessor {
        public void selectMode(ProxyModel.Mode mode) {
            // Mirrors a user click: all three buttons are cleared, the chosen one is selected, and
            // a Selection event is sent by hand because setSelection sends none; the listener then
            // updates enablement and runs onChanged.
            Button button = mode == ProxyModel.Mode.MANUAL ? manualProxyButton
                    : mode == ProxyModel.Mode.SYSTEM ? systemProxyButton : noProxyButton;
            noProxyButton.setSelection(false);
            systemProxyButton.setSelection(false);
            manualProxyButton.setSelection(false);
            button.setSelection(true);
            button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
        }

        public Text getHttpUrlField() {
            return httpUrlField;
        }

        public Text getHttpsUrlField() {
            return httpsUrlField;
        }

        public Text getUserNameField() {
            return userNameField;
        }

        public Text getPasswordField() {
            return passwordField;
        }

        public Text getNoProxyForField() {
            return noProxyForField;
        }

        /**
         * Empty when no error is shown or after showError(null).
         */
        public String getErrorText() {
            return errorLabel.getText();
        }
    }
}
