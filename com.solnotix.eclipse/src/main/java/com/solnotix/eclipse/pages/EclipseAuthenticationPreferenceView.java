/*
 * An SWT tab that a presenter drives through AuthenticationPreferenceView. setupView must run
 * before the other methods, because it creates the two-column grid of labelled fields, the sign-in
 * button and the status line that they read. The sign-in button only runs the presenter's
 * callback; the presenter then reports back through showSignInProgress and showSignInResult, which
 * toggle the button and update the status line. Both re-lay out the tab and then run the
 * size-change callback so the enclosing page can resize around it.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.core.models.view.AuthenticationModel;
import com.solnotix.core.models.view.AuthenticationPreferenceView;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.components.StatusComposite;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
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

/**
 * A server sign-in tab of the Authentication page (Coverity or Black Duck): server address, user
 * name (when the server needs one), password or token, a sign-in button and its status line.
 */
public class EclipseAuthenticationPreferenceView extends Composite implements AuthenticationPreferenceView {
    private static final int FIELD_WIDTH = 400;

    private Text serverUrlField;
    private Text userNameField;
    private Text secretField;
    private Button signInButton;
    private StatusComposite statusComposite;
    /**
     * Starts as a no-op so relayout can run it before setOnSizeChanged has been called.
     */
    private Runnable onSizeChanged = new EmptyRunnable();

    public EclipseAuthenticationPreferenceView(Composite parent, int style) {
        super(parent, style);
        ThemeUtils.setCssClass(this, "preferences__background");
        setLayout(new GridLayout(2, false));
    }

    @Override
    public void setModel(AuthenticationModel model) {
        // The presenter fills the fields through the setters.
    }

    @Override
    public void setupView(boolean showUserName, @NotNull String secretLabel, @NotNull Runnable onSignIn) {
        // Each addField adds a label cell and then a text cell, so every call fills exactly one
        // row of the two-column grid.
        serverUrlField = addField(Messages.getMessage("AuthenticationServerUrlLabel"), SWT.BORDER);
        if (showUserName) {
            // userNameField stays null when the server needs no user name; setUserName and
            // getUserName test for that case.
            userNameField = addField(Messages.getMessage("AuthenticationUserNameLabel"), SWT.BORDER);
        }
        secretField = addField(secretLabel, SWT.BORDER | SWT.PASSWORD);

        // Empty label fills the first column so the button lines up under the text fields.
        new Label(this, SWT.NONE);
        signInButton = new Button(this, SWT.PUSH);
        signInButton.setText(Messages.getMessage("AuthenticationSignInButton"));
        signInButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        signInButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onSignIn.run();
            }
        });

        // Another spacer, placing the status line in the field column below the button.
        new Label(this, SWT.NONE);
        statusComposite = new StatusComposite(this, "preferences__background", 16, false);
        statusComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        statusComposite.setEmptyState();
        layout(true, true);
    }

    private Text addField(String labelText, int style) {
        Label label = new Label(this, SWT.NONE);
        label.setText(labelText);
        Text field = new Text(this, style);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = FIELD_WIDTH;
        field.setLayoutData(data);
        return field;
    }

    @Override
    public void setServerUrl(@NotNull String url) {
        // The saved settings arrive asynchronously, possibly after the page was closed.
        if (!isDisposed()) {
            serverUrlField.setText(url);
        }
    }

    @NotNull
    @Override
    public String getServerUrl() {
        return serverUrlField.getText();
    }

    @Override
    public void setUserName(@NotNull String userName) {
        if (userNameField != null && !userNameField.isDisposed()) {
            userNameField.setText(userName);
        }
    }

    @NotNull
    @Override
    public String getUserName() {
        return userNameField != null ? userNameField.getText() : "";
    }

    @NotNull
    @Override
    public char[] getSecret() {
        // Read as a char array through getTextChars, as the interface's char[] return type needs.
        return secretField.getTextChars();
    }

    @Override
    public void showSignInProgress(@NotNull String message) {
        // A disabled button cannot be clicked, so no second sign-in starts while one is running;
        // showSignInResult enables it again.
        signInButton.setEnabled(false);
        statusComposite.setInProgressState(message);
        relayout();
    }

    /** Shows the outcome; a successful sign-in also empties the secret field. */
    @Override
    public void showSignInResult(boolean success, @NotNull String message) {
        // The result can arrive after the tab is gone, and SWT throws on use of disposed widgets,
        // so it returns early.
        if (isDisposed()) {
            return;
        }
        signInButton.setEnabled(true);
        if (success) {
            secretField.setText("");
        }
        // The flag picks the success or failure icon; the message text comes from the presenter.
        statusComposite.setCompletedState(ImageUtils.getImage(success ? ImageKey.SCAN_RESULT_SUCCEEDED_ICON : ImageKey.SCAN_RESULT_FAILED_ICON),
                message);
        relayout();
    }

    /**
     * Lays out with both flags set so nested sizes are recomputed after the status line changes;
     * onSizeChanged then lets the owner resize around the tab.
     */
    private void relayout() {
        layout(true, true);
        onSizeChanged.run();
    }

    @Override
    public void setOnSizeChanged(Runnable action) {
        onSizeChanged = action;
    }

    /**
     * Each call returns a new accessor bound to this view.
     */
    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /** Gives tests the fields and the status line. */
    public class TestAccessor {
        public Text getServerUrlField() {
            return serverUrlField;
        }

        public Text getUserNameField() {
            return userNameField;
        }

        public Text getSecretField() {
            return secretField;
        }

        public StatusComposite getStatusComposite() {
            return statusComposite;
        }
    }
}
