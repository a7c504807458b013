/*
 * Builds the email-verification popover: a fixed header with brand icon, title and close label,
 * above a scrollable body that holds an intro paragraph with a support link, a bordered trial box
 * with a refresh button, status and email, a resend-status row and a Close/Resend button pair.
 * Clicks only change widget state and then run a Runnable that the owner installs through the
 * setters. The owner reports back through the update methods. A resend click disables Resend until
 * updateResendTrialEmailStatusUI runs, and a refresh click disables Refresh until
 * updateVerificationStatusUI or updateResendTrialEmailStatusUI enables it again. Close disables
 * all three buttons, and nothing in this class turns them back on.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.controller.services.CheckLicenseResponse;
import com.solnotix.core.models.view.EmailVerificationModel;
import com.solnotix.core.models.view.EmailVerificationPopoverView;
import com.solnotix.core.services.concurrent.utils.Fluent;
import com.solnotix.core.utils.MessageUtils;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.components.AnimatedSpinner;
import com.solnotix.eclipse.ui.components.StatusComposite;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EmailVerificationPopoverViewImpl extends Composite implements EmailVerificationPopoverView {
    /**
     * Pixels of vertical indent placed above the trial box and above the button row, which
     * separates them from the section before each.
     */
    private static int VERTICAL_INDENT = 5;

    ScrolledComposite scrolledComposite;
    Composite mainComposite;
    Composite trialComposite;
    Composite trialInfoComposite;
    Composite trialStatusComposite;
    StatusComposite verificationStatusComposite;
    StatusComposite resendStatusComposite;
    Composite buttonComposite;

    Label headerIconLabel;
    Label headerTextLabel;
    Label closeLabel;

    StyledText introText;

    Label trialInfoIconLabel;
    Label trialInfoTextLabel;
    Label emailText;

    Button closeButton;
    Button resendTrialEmailButton;
    Button refreshLicenseStatusButton;

    /**
     * Every callback starts as an EmptyRunnable, so a click or link press before the owner calls a
     * setter runs nothing instead of failing on a null field.
     */
    Runnable onCloseAction = new EmptyRunnable();
    Runnable onContactSupportLinkAction = new EmptyRunnable();
    Runnable onResendTrialEmailAction = new EmptyRunnable();
    Runnable onRefreshLicenseStatusAction = new EmptyRunnable();
    Runnable onRetrieveEmailAction = new EmptyRunnable();

    /**
     * Fills its parent's grid cell in both directions and uses one column. createContent must
     * finish before layout() so that the first layout pass sees every child.
     */
    public EmailVerificationPopoverViewImpl(Composite parent, int style) {
        super(parent, style);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setLayout(new GridLayout(1, false));
        createContent();
        this.layout();
    }

    /**
     * Only the header goes outside the ScrolledComposite, so it stays in place while the body
     * scrolls. The body sections are added to mainComposite in display order: intro, trial box,
     * resend status, buttons.
     */
    private void createContent() {
        Composite baseComposite = new Composite(this, SWT.NONE);
        baseComposite.setLayout(new GridLayout(2, false));
        baseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        createHeaderSection(baseComposite);
        scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // With both expand flags set, mainComposite is stretched to fill the viewport, and
        // scrollbars appear only when the viewport is smaller than the minimum size set at the end
        // of this method.
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        mainComposite = new Composite(scrolledComposite, SWT.NONE);
        mainComposite.setLayout(new GridLayout(1, false));

        ThemeUtils.setCssClass(mainComposite, "products__tab__background");

        scrolledComposite.setContent(mainComposite);
        createIntroSection(mainComposite);
        createTrialInfoSection(mainComposite);
        createResendEmailSection(mainComposite);
        createButtonSection(mainComposite);
        // Must stay after every create*Section call. The minimum size is measured once, from the
        // content present at this moment, so a section added later would fall outside the measured
        // size and could be clipped instead of scrolled.
        scrolledComposite.setMinSize(mainComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /**
     * Uses two nested two-column grids. The outer grid pairs the title group with the close label,
     * and because the title group's cell grabs extra width, the close label is pushed to the right
     * edge.
     */
    private void createHeaderSection(Composite parent) {
        Composite topComposite = new Composite(parent, SWT.NONE);
        topComposite.setLayout(new GridLayout(2, false));
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Composite headerComposite = new Composite(topComposite, SWT.NONE);
        headerComposite.setLayout(new GridLayout(2, false));
        GridData headerCompositeLayoutData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        headerComposite.setLayoutData(headerCompositeLayoutData);

        headerIconLabel = new Label(headerComposite, SWT.NONE);
        GridData headerIconData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        headerIconData.verticalIndent = 3;
        headerIconLabel.setLayoutData(headerIconData);
        headerIconLabel.setImage(ImageUtils.getImage(ImageKey.BLACKDUCK_BRAND_ICON_LARGE));
        // The listener fetches the same image key from ImageUtils again each time it fires, so the
        // icon shows whatever image ImageUtils returns at that moment. The close label below is
        // handled the same way.
        ThemeUtils.addListenerForControl(headerIconLabel,
                () -> headerIconLabel.setImage(ImageUtils.getImage(ImageKey.BLACKDUCK_BRAND_ICON_LARGE)));

        headerTextLabel = new Label(headerComposite, SWT.NONE);
        headerTextLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        headerTextLabel.setFont(UIUtils.getFontTitle2WithStyle(headerTextLabel, SWT.BOLD));
        headerTextLabel.setText(Messages.getMessage("EmailVerificationTitle"));

        // The close label and the Close button both go through onCloseButtonClicked, so either one
        // disables the buttons before the close callback runs.
        closeLabel = UIUtils.createCloseButtonLabel(topComposite, this::onCloseButtonClicked);
        ThemeUtils.addListenerForControl(closeLabel,
                () -> closeLabel.setImage(ImageUtils.getImage(ImageKey.CLOSE_BUTTON_ICON)));
    }

    private void createIntroSection(Composite parent) {
        Composite introComposite = new Composite(parent, SWT.NONE);
        introComposite.setLayout(new GridLayout(2, false));
        introComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        ThemeUtils.setCssClass(introComposite, "products__tab__background");

        // StyledText so the embedded support link can be clicked
        introText = new StyledText(introComposite, SWT.READ_ONLY | SWT.WRAP | SWT.TRANSPARENT);
        GridData introTextGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        introText.setLayoutData(introTextGridData);
        // Removing the caret stops the read-only text from showing an insertion cursor.
        introText.setCaret(null);
        ThemeUtils.setCssClass(introText, "products__tab__background");
        // The paragraph is Desc1, a space, the support link, a space, Desc2, a blank line, then a
        // space and Desc3. The link handler reads onContactSupportLinkAction when it is clicked,
        // not when the text is built, so a callback set after construction still takes effect.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addUnstyledText(new StringBuilder(String.valueOf(Messages.getMessage("EmailVerificationDesc1")))
                        .append(" ")
                        .toString())
                .addLink(Messages.getMessage("ContactSupportLinkLabel"), "contactSupportLinkID",
                        identifier -> onContactSupportLinkAction.run())
                .addUnstyledText(
                        new StringBuilder(" ").append(Messages.getMessage("EmailVerificationDesc2")).toString())
                        .addUnstyledText("\n\n") // Text in between Desc2 and Desc3
                        .addUnstyledText(
                        new StringBuilder(" ").append(Messages.getMessage("EmailVerificationDesc3")).toString())
                        .apply(introText);

    }

    /**
     * The bordered box is a two-column grid filled row by row. The title group and the refresh
     * button share the first row, and trialStatusComposite starts the second row in the left
     * column. Its own two-column grid pairs each bold label with its value, which gives a status
     * row and an email row.
     */
    private void createTrialInfoSection(Composite parent) {
        trialComposite = new Composite(parent, SWT.BORDER);
        trialComposite.setLayout(new GridLayout(2, false));
        GridData trialCompositeData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        trialCompositeData.verticalIndent = VERTICAL_INDENT;
        trialComposite.setLayoutData(trialCompositeData);
        ThemeUtils.setCssClass(trialComposite, "products__tab__background");

        trialInfoComposite = new Composite(trialComposite, SWT.NONE);
        trialInfoComposite.setLayout(new GridLayout(2, false));
        trialInfoComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
        ThemeUtils.setCssClass(trialInfoComposite, "products__tab__background");

        trialInfoIconLabel = new Label(trialInfoComposite, SWT.NONE);
        GridData trialInfoIconData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        trialInfoIconData.verticalIndent = 3;
        trialInfoIconLabel.setLayoutData(trialInfoIconData);
        trialInfoIconLabel.setImage(ImageUtils.getImage(ImageKey.INFO_ICON_LARGE));
        ThemeUtils.addListenerForControl(trialInfoIconLabel,
                () -> trialInfoIconLabel.setImage(ImageUtils.getImage(ImageKey.INFO_ICON_LARGE)));
        ThemeUtils.setCssClass(trialInfoIconLabel, "products__tab__background");

        trialInfoTextLabel = new Label(trialInfoComposite, SWT.NONE);
        trialInfoTextLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        trialInfoTextLabel.setFont(UIUtils.getFontTitle3WithStyle(trialInfoTextLabel, SWT.BOLD));
        trialInfoTextLabel.setText(Messages.getMessage("EmailVerificationTrialTitle"));
        ThemeUtils.setCssClass(trialInfoTextLabel, "products__tab__background");

        // A refresh click goes through onRefreshLicenseStatusButtonClicked, which disables this
        // button until one of the update methods enables it again.
        refreshLicenseStatusButton = new Button(trialComposite, SWT.NONE);
        refreshLicenseStatusButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        refreshLicenseStatusButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        refreshLicenseStatusButton.setText(Messages.getMessage("EmailVerificationRefreshLicenseStatusButton"));
        refreshLicenseStatusButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onRefreshLicenseStatusButtonClicked();

            }
        });

        trialStatusComposite = new Composite(trialComposite, SWT.NONE);
        trialStatusComposite.setLayout(new GridLayout(2, false));
        trialStatusComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false));
        ThemeUtils.setCssClass(trialStatusComposite, "products__tab__background");

        // Status section
        Label verificationStatusLabel = new Label(trialStatusComposite, SWT.NONE);
        verificationStatusLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        verificationStatusLabel.setFont(UIUtils.getFontWithStyle(verificationStatusLabel, SWT.BOLD));
        verificationStatusLabel.setText(Messages.getMessage("EmailVerificationStatusLabel"));
        ThemeUtils.setCssClass(verificationStatusLabel, "products__tab__background");

        // Takes the second column next to the status label. onRefreshLicenseStatusButtonClicked
        // puts it into an in-progress state, and updateVerificationStatusUI sets the final icon
        // and message.
        verificationStatusComposite = new StatusComposite(trialStatusComposite, "products__tab__background",
                16, false);

        // Email section
        Label emailLabel = new Label(trialStatusComposite, SWT.NONE);
        emailLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        emailLabel.setFont(UIUtils.getFontWithStyle(emailLabel, SWT.BOLD));
        emailLabel.setText(Messages.getMessage("EmailVerificationEmailLabel"));
        ThemeUtils.setCssClass(emailLabel, "products__tab__background");

        // Starts with no text until updateEmail fills it. Its cell fills and grabs the remaining
        // width, so its width is not held to the size measured while the label was empty.
        emailText = new Label(trialStatusComposite, SWT.NONE);
        emailText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ThemeUtils.setCssClass(emailText, "products__tab__background");
    }

    /**
     * A StatusComposite placed directly in the body between the trial box and the buttons. The
     * resend click, the resend result and the refresh click all write to it.
     */
    private void createResendEmailSection(Composite parent) {
        resendStatusComposite = new StatusComposite(parent, "products__tab__background",
                16, false);
    }

    private void createButtonSection(Composite parent) {
        buttonComposite = new Composite(parent, SWT.NONE);
        // The second argument makes both columns equal width, and each button fills its cell, so
        // Close and Resend come out the same size.
        buttonComposite.setLayout(new GridLayout(2, true));
        GridData buttonCompositeData = new GridData(SWT.LEFT, SWT.FILL, false, false);
        buttonCompositeData.verticalIndent = VERTICAL_INDENT;
        buttonComposite.setLayoutData(buttonCompositeData);
        ThemeUtils.setCssClass(buttonComposite, "products__tab__background");

        closeButton = new Button(buttonComposite, SWT.NONE);
        closeButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        closeButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        closeButton.setText(Messages.getMessage("EmailVerificationCloseButton"));
        closeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onCloseButtonClicked();

            }
        });

        resendTrialEmailButton = new Button(buttonComposite, SWT.NONE);
        resendTrialEmailButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        resendTrialEmailButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        resendTrialEmailButton.setText(Messages.getMessage("EmailVerificationResendTrialEmailButton"));
        resendTrialEmailButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onResendTrialEmailButtonClicked();

            }
        });
    }

    // === Configuration methods ===
    public void setOnCloseAction(Runnable onCloseAction) {
        this.onCloseAction = onCloseAction;
    }

    public void setCloseButtonVisible(boolean isVisible) {
        // No-op, there is always a close button in this implementation
    }

    @Override
    public void setModel(EmailVerificationModel model) {
        // No-op, we don't use the model for this implementation
    }

    public void setOnContactSupportClicked(Runnable callback) {
        this.onContactSupportLinkAction = callback;
    }

    public void setOnResendTrialEmailAction(Runnable callback) {
        this.onResendTrialEmailAction = callback;
    }

    public void setOnRefreshLicenseStatusAction(Runnable callback) {
        this.onRefreshLicenseStatusAction = callback;
    }

    public void setOnRetrieveEmailAction(Runnable callback) {
        this.onRetrieveEmailAction = callback;
    }

    // === UI Update Helpers ===

    public void updateResendTrialEmailStatusUI(boolean isValid, String message) {
        // Both outcomes show the given message, with a check icon on success and an error icon
        // otherwise. Resend is enabled again after a resend click, and so is Refresh, which a
        // refresh click disables.
        Fluent.beginOnMainThread().then(() -> {
            if (isValid) {
                resendStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL), message);
            }
            else {
                resendStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.ERROR_MESSAGE_ICON), message);
            }

            resendTrialEmailButton.setEnabled(true);
            refreshLicenseStatusButton.setEnabled(true);
        });

    }

    /**
     * The icon and the message both come from the license state, through UIUtils and MessageUtils.
     * Only Refresh is enabled again, which matches the one button that
     * onRefreshLicenseStatusButtonClicked disabled.
     */
    public void updateVerificationStatusUI(CheckLicenseResponse.LicenseState licenseState) {
        Fluent.beginOnMainThread().then(() -> {
            verificationStatusComposite
                    .setCompletedState(UIUtils.getLicenseStatusIcon(licenseState),
                            MessageUtils.getLicenseStatusMessage(licenseState));
            refreshLicenseStatusButton.setEnabled(true);
        });

    }

    public void updateEmail(String emailAddress) {
        Fluent.beginOnMainThread().then(() -> {
            emailText.setText(emailAddress);
            // requestLayout makes the parent grid lay the label out again, because the new text
            // can be wider than the size the layout computed before.
            emailText.requestLayout();
        });

    }

    /**
     * Disables every button before running the callback, so further button clicks have no effect
     * while the owner handles the close. The close label has no disable step here.
     */
    public void onCloseButtonClicked() {
        closeButton.setEnabled(false);
        resendTrialEmailButton.setEnabled(false);
        refreshLicenseStatusButton.setEnabled(false);
        onCloseAction.run();
    }

    /**
     * Disables only Resend, so Refresh stays usable. The resend row is set to in progress before
     * the callback runs, so a result that updateResendTrialEmailStatusUI delivers afterwards
     * replaces it.
     */
    public void onResendTrialEmailButtonClicked() {
        resendTrialEmailButton.setEnabled(false);
        resendStatusComposite.setInProgressState(Messages.getMessage("EmailVerificationEmailResend"));
        onResendTrialEmailAction.run();

    }

    /**
     * Resets both status rows before running the callback. The verification row goes to in
     * progress with an empty message, and the resend row is cleared so that an earlier resend
     * result is not shown next to the new license state.
     */
    public void onRefreshLicenseStatusButtonClicked() {
        refreshLicenseStatusButton.setEnabled(false);
        verificationStatusComposite.setInProgressState("");
        resendStatusComposite.setEmptyState();
        onRefreshLicenseStatusAction.run();
    }

    public void onRetrieveEmailAction() {
        onRetrieveEmailAction.run();
    }

    // === Test accessor methods ===

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    /**
     * Has a private constructor, so instances come only from getTestAccessor. Its getters return
     * the live widgets, including the spinner, icon and text inside both StatusComposites, reached
     * through their own test accessors.
     */
    public class TestAccessor {
        private TestAccessor() {

        }

        public StyledText getIntroText() {
            return introText;
        }

        public Button getRefreshLicenseStatusButton() {
            return refreshLicenseStatusButton;
        }

        public Label getEmailText() {
            return emailText;
        }

        public AnimatedSpinner getVerificationStatusSpinner() {
            return verificationStatusComposite.getTestAcccessor().getStatusSpinner();
        }

        public Label getVerificationStatusIcon() {
            return verificationStatusComposite.getTestAcccessor().getStatusIcon();
        }

        public StyledText getVerificationStatusText() {
            return verificationStatusComposite.getTestAcccessor().getStatusText();
        }

        public AnimatedSpinner getResendStatusSpinner() {
            return resendStatusComposite.getTestAcccessor().getStatusSpinner();
        }

        public Label getResendStatusIcon() {
            return resendStatusComposite.getTestAcccessor().getStatusIcon();
        }

        public StyledText getResendStatusText() {
            return resendStatusComposite.getTestAcccessor().getStatusText();
        }

        public Button getCloseButton() {
            return closeButton;
        }

        public Button getResendTrialEmailButton() {
            return resendTrialEmailButton;
        }
    }

}
