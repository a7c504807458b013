/*
 * Builds the local-install preferences section for rapid static scanning: a fine-print note, a
 * read-only path box with a chooser button, and a status line. Choosing a file hands the path to
 * the consumer set through setOnSigmaChosenFile; the text box changes only through
 * updateSigmaInput, so the owner decides what is shown. Progress and results come back through
 * showSigmaLoadingSpinner, updateSigmaStatusMessage and resetSigmaStatus. A smaller fine-print
 * font is created at construction and disposed with the composite.
 */
package com.solnotix.eclipse.pages;

import com.solnotix.core.models.view.RapidScanStaticLocalBinaryModel;
import com.solnotix.core.models.view.RapidScanStaticLocalBinaryView;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.ui.components.StatusComposite;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.Nullable;

public class EclipseRapidScanStaticPreferenceView extends Composite implements RapidScanStaticLocalBinaryView {
    /**
     * Owned by this composite and released by the dispose listener added in the constructor.
     */
    private Font finePrintFont;

    Text fileTextBox;
    Button chooseFileButton;
    StatusComposite sigmaStatusComposite;
    /**
     * Stays null until setOnSigmaChosenFile is called; onSigmaButtonClicked calls it without a
     * check, so it must be set before the chooser button is used.
     */
    Consumer<String> onSigmaChosenFile;

    public EclipseRapidScanStaticPreferenceView(Composite parent, int style) {
        super(parent, style);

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

        // Derives a normal-style font two points below the inherited one; an 11-point base font,
        // for example, becomes a 9-point fine-print font.
        FontData fontData = this.getFont().getFontData()[0];
        this.finePrintFont = new Font(this.getDisplay(), new FontData( fontData.getName(), fontData.getHeight() - 2, SWT.NORMAL));

        addRapidScanStaticSection();
    }

    private void addRapidScanStaticSection() {
        UIUtils.createSeparatorWithLabel(this, Messages.getMessage("PreferencesViewScanEnginesLocalInstallText"));

        Composite sigmaContainerComposite = makeContainer(this);

        Label sigmaInstallFinePrint1 = new Label(sigmaContainerComposite, SWT.NONE);
        sigmaInstallFinePrint1.setText(MessageFormat.format(Messages.getMessage("PreferencesViewScanEnginesLocalInstallSettingSigmaCustomLocation"), Messages.getMessage("PreferencesViewScanEnginesLocalInstallationRapidStaticText")));
        sigmaInstallFinePrint1.setFont(finePrintFont);
        ThemeUtils.setCssClass(sigmaInstallFinePrint1,"preferences__fine_print");

        // Two-column grid with zero margins and spacing keeps the text box and button flush on one
        // row; left alignment without grabbing keeps the row at its preferred width.
        Composite fileInputComposite = new Composite(sigmaContainerComposite, SWT.NONE);
        GridLayout fileInputGL = new GridLayout(2,false);
        fileInputGL.marginHeight = 0;
        fileInputGL.marginWidth = 0;
        fileInputGL.horizontalSpacing = 0;
        fileInputComposite.setLayout(fileInputGL);
        fileInputComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL,false,false ));
        fileInputComposite.setBackground(this.getBackground());
        ThemeUtils.setCssClass(fileInputComposite,"preferences__background");

        fileTextBox = new Text(fileInputComposite, SWT.BORDER | SWT.SINGLE);
        // Read-only so the shown path changes only through updateSigmaInput, after the owner has
        // handled a chosen file.
        fileTextBox.setEditable(false);
        GridData fileInputTextGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        // A width hint of 400 pixels gives the path box a fixed preferred width whatever the path
        // length.
        fileInputTextGridData.widthHint = 400;
        fileTextBox.setLayoutData(fileInputTextGridData);

        chooseFileButton = new Button(fileInputComposite, SWT.NONE);
        chooseFileButton.setText(Messages.getMessage("FileChooserLabel"));
        chooseFileButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                onSigmaButtonClicked();
            }
        });

        // Starts empty until the owner reports progress or a validation result.
        sigmaStatusComposite = new StatusComposite(sigmaContainerComposite, "preferences__background",16, false);
        sigmaStatusComposite.setFont(finePrintFont);
        sigmaStatusComposite.setEmptyState();
    }

    /**
     * One-column grid indented 10 pixels on the left with no other margin, filling horizontally
     * but not vertically.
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

    @Nullable
    public String selectSigmaExecutableFromDialog() {
        FileDialog fileDialog = new FileDialog(new Shell(Display.getCurrent(), SWT.NONE));
        // Preselects the path currently shown in the text box, and only if it still names an
        // existing regular file; otherwise the dialog opens at its default location.
        String currFilePath = fileTextBox.getText();
        if(!currFilePath.isEmpty()) {
            File f = new File(currFilePath);
            if(f.exists() && f.isFile()) {
                fileDialog.setFileName(currFilePath);
            }
        }
        // Blocks until the dialog closes; returns the chosen path, or null on cancel.
        return fileDialog.open();
    }

    @Override
    public void setModel(RapidScanStaticLocalBinaryModel model) { }

    public void setOnSigmaChosenFile(Consumer<String> callback) {
        onSigmaChosenFile = callback;
    }

    public void updateSigmaInput(String filePath) {
        // Also sets the path the next dialog starts from, since selectSigmaExecutableFromDialog
        // reads it from this text box.
        fileTextBox.setText(filePath);
    }

    public void updateSigmaStatusMessage(boolean valid, String validationMessage) {
        // The icon alone distinguishes the outcomes: a check mark when valid, a warning icon
        // otherwise, both in the completed state.
        if (valid) {
            sigmaStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.CHECK_ICON_SMALL), validationMessage);
        } else {
            sigmaStatusComposite.setCompletedState(ImageUtils.getImage(ImageKey.WARNING_MESSAGE_ICON), validationMessage);
        }
    }

    public void showSigmaLoadingSpinner(String message) {
        sigmaStatusComposite.setInProgressState(message);
    }

    /**
     * Returns the status line to the empty state it had right after construction.
     */
    public void resetSigmaStatus() { sigmaStatusComposite.setEmptyState(); }

    /**
     * Lets tests read the widgets and press the chooser without a real click; only getTestAccessor
     * can create one.
     */
    public class TestAccessor {
        private TestAccessor() {}

        public Text getSigmaFileTextBox() { return fileTextBox; }

        public StatusComposite getSigmaStatusComposite() {
            return sigmaStatusComposite;
        }

        public void clickSigmaButtonAction() { onSigmaButtonClicked(); }
    }

    public void onSigmaButtonClicked() {
        // On cancel the method returns without calling the callback; on a selection it passes the
        // path on and leaves the text box unchanged.
        String path = selectSigmaExecutableFromDialog();
        if(path == null) {
            return;
        }
        onSigmaChosenFile.accept(path);
    }

    public TestAccessor getTestAccessor() {
        // The accessor keeps no state, so a new one per call is equivalent to reusing one.
        return new TestAccessor();
    }

}
