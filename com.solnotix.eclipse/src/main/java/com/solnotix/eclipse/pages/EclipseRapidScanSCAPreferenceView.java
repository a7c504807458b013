/*
 * Builds the local-install preferences section for rapid SCA scanning: a fine-print paragraph with
 * an inline link, an import button, an overwrite note and a status line. The constructor lays out
 * all widgets once and creates a smaller fine-print font that a dispose listener releases.
 * Pressing import opens a native file dialog, and a chosen path goes to the consumer set through
 * setOnBDChosenFile. The owner then reports progress and outcome back through showBDLoadingSpinner
 * and updateBDStatusMessage, while setModel ignores its argument.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.core.models.view.RapidScanSCALocalBinaryView;
import com.solnotix.core.models.view.RapidScanSCAModel;
import com.solnotix.core.utils.Messages;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.components.StatusComposite;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

public class EclipseRapidScanSCAPreferenceView extends Composite implements RapidScanSCALocalBinaryView {
    /**
     * Path used to preselect a file when the import dialog opens; it is applied only when
     * non-empty and pointing at an existing regular file.
     */
    String currFilePath = "";

    Button importSCAButton;
    StatusComposite bdStatusComposite;
    /**
     * Created in constructView and owned by this composite; SWT fonts hold native resources that
     * garbage collection does not free, hence the dispose listener in the constructor.
     */
    private Font finePrintFont;

    /**
     * Callbacks start as no-op runnables, so triggering one before its setter has been called does
     * nothing instead of throwing.
     */
    private Runnable onProductAndLicensesLinkClicked = new EmptyRunnable();
    private Runnable editButtonAction = new EmptyRunnable();
    private Runnable resetButtonAction = new EmptyRunnable();

    /**
     * Has no default and stays null until setOnBDChosenFile is called, yet onBDImportClicked calls
     * it directly, so the owner must set it before the import button can be used.
     */
    Consumer<String> onBDChosenFile;

    public EclipseRapidScanSCAPreferenceView(Composite parent, int style) {
        super(parent, style);

        // constructView creates finePrintFont, and the listener added next disposes it together
        // with the composite, tying the font's lifetime to the view.
        constructView();
        addDisposeListener(e -> finePrintFont.dispose());
    }

    private void constructView() {
        ThemeUtils.setCssClass(this,"preferences__background");
        GridLayout layout = new GridLayout(1,false);
        layout.verticalSpacing = 0;
        layout.marginRight = 15;
        setLayout(layout);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,true));
        ThemeUtils.setCssClass(this,"preferences__background");

        // Takes the first FontData of the inherited font and makes a normal-style copy two points
        // smaller; for example, a 9-point bold system font yields a 7-point plain fine-print font.
        FontData fontData = this.getFont().getFontData()[0];
        this.finePrintFont = new Font(this.getDisplay(), new FontData( fontData.getName(), fontData.getHeight() - 2, SWT.NORMAL));

        addRapidScanSCASection();
    }

    private void addRapidScanSCASection() {
        UIUtils.createSeparatorWithLabel(this, Messages.getMessage("PreferencesViewScanEnginesLocalInstallText"));

        Composite bdContainerComposite = makeContainer(this);

        StyledText scaFinePrint1 = new StyledText(bdContainerComposite, 1073758272);
        GridData scaFinePrint1GD = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
        // A width hint of 400 pixels fixes the paragraph's preferred width instead of letting it
        // follow the text length.
        scaFinePrint1GD.widthHint = 400;
        scaFinePrint1.setLayoutData(scaFinePrint1GD);
        // Removing the caret and disabling editing make the StyledText behave as read-only text
        // while still hosting a clickable link.
        scaFinePrint1.setCaret(null);
        scaFinePrint1.setEditable(false);
        scaFinePrint1.setFont(finePrintFont);
        ThemeUtils.setCssClass(scaFinePrint1,"preferences__fine_print");
        // The link handler reads onProductAndLicensesLinkClicked when clicked, not when built, so
        // a callback set after construction still takes effect.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addUnstyledText(MessageFormat.format(Messages.getMessage("PreferencesViewScanEnginesLocalInstallSettingCustomLocation"), Messages.getMessage("PreferencesViewScanEnginesLocalInstallationRapidSCAText")) + " ")
                .addLink(Messages.getMessage("PreferencesViewScanEnginesLocalInstallPLTab"), "scanEnginePnLLink", aVoid -> onProductAndLicensesLinkClicked.run())
                .addUnstyledText(" " + Messages.getMessage("PreferencesViewScanEnginesLocalInstallPage"))
                .apply(scaFinePrint1);

        importSCAButton = new Button(bdContainerComposite, SWT.NONE);
        importSCAButton.setText(Messages.getMessage("FileImportLabel"));
        importSCAButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onBDImportClicked();
            }
        });

        Label scaFinePrint2 = new Label(bdContainerComposite, SWT.NONE);
        scaFinePrint2.setText(Messages.getMessage("PreferencesViewScanEnginesLocalInstallRapidSCAOverwriteText"));
        scaFinePrint2.setFont(finePrintFont);
        ThemeUtils.setCssClass(scaFinePrint2,"preferences__fine_print");

        // The status line starts empty and changes only when the owner calls showBDLoadingSpinner
        // or updateBDStatusMessage.
        bdStatusComposite = new StatusComposite(bdContainerComposite, "preferences__background",16, false);
        bdStatusComposite.setFont(finePrintFont);
        bdStatusComposite.setEmptyState();
    }

    /**
     * One-column grid with no margins except 10 pixels on the left, filling horizontally without
     * growing vertically, so the section content sits indented under its separator.
     */
    private Composite makeContainer(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gl_composite = new GridLayout(1, false);
        gl_composite.marginHeight = 0;
        gl_composite.marginWidth = 0;
        gl_composite.marginLeft = 10;
        composite.setLayout(gl_composite);

        GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, false);
        composite.setLayoutData(gd_composite);
        ThemeUtils.setCssClass(composite,"preferences__background");

        return composite;
    }

    /**
     * A null path means the dialog was cancelled, so nothing is reported to the callback.
     */
    public void onBDImportClicked() {
        String path = selectRapidSCAZipFromDialog();
        if(path == null) {
            return;
        }
        onBDChosenFile.accept(path);
    }

    /**
     * Inner class so it reads this view's own fields; the private constructor leaves
     * getTestAccessor as the only way to obtain one.
     */
    public class TestAccessor {
        private TestAccessor() {}

        public StatusComposite getBDStatusComposite() {
            return bdStatusComposite;
        }

        public void clickBDButtonAction() { onBDImportClicked(); }
    }

    @Override
    public void setModel(RapidScanSCAModel model) { }

    @Nullable
    public String selectRapidSCAZipFromDialog() {
        // Display.getCurrent returns null off the SWT UI thread, so this method must run on the UI
        // thread.
        FileDialog fileDialog = new FileDialog(new Shell(Display.getCurrent(), SWT.NONE));
        if(!currFilePath.isEmpty()) {
            File f = new File(currFilePath);
            if(f.exists() && f.isFile()) {
                fileDialog.setFileName(currFilePath);
            }
        }
        // open blocks until the dialog closes and returns the selected path, or null if it was
        // cancelled.
        return fileDialog.open();
    }

    //region Callback callers
    public void setOnBDChosenFile(Consumer<String> callback) { onBDChosenFile = callback; }

    public void setOnProductAndLicensesLinkClicked(Runnable callback) { onProductAndLicensesLinkClicked = callback; }

    /**
     * Both outcomes use the completed state and differ only in the icon: a check mark when valid,
     * a warning icon otherwise.
     */
    public void updateBDStatusMessage(boolean valid, String validationMessage) {
        if(valid) {
            bdStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL), validationMessage);
        } else {
            bdStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.WARNING_MESSAGE_ICON), validationMessage);
        }
    }

    public void showBDLoadingSpinner(String message) {
        bdStatusComposite.setInProgressState(message);
    }

    public void setEditButtonAction(Runnable callback) { editButtonAction = callback; }

    public void setResetButtonAction (Runnable callback) { resetButtonAction = callback; }
    //endregion

    public TestAccessor getTestAccessor() {
        // The accessor holds no state of its own, so a fresh instance per call behaves the same as
        // a shared one.
        return new TestAccessor();
    }
}
