/*
 * Builds one row of a product tile that shows a tool's name, a "not installed" note, a version in
 * parentheses, a download icon and an install or update link, in a five-column row indented 20 px.
 * Callers fill it through setToolName, setLink and setVersion and switch parts on and off with the
 * visibility setters. The version is cut to fit the width left after the name, the icon and the
 * link are measured, so name and link should be set before the version. A shared bold flag is
 * reapplied to the version label whenever the name or version changes. The two fonts the view
 * creates are released when it is disposed.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.tools.ToolDetailsModel;
import com.solnotix.core.models.view.ToolDetailsView;
import com.solnotix.core.utils.Messages;
import com.solnotix.eclipse.ui.util.GridDataUtils;
import com.solnotix.eclipse.ui.util.ImageKey;
import com.solnotix.eclipse.ui.util.ImageUtils;
import com.solnotix.eclipse.ui.util.StyledTextUtil;
import com.solnotix.eclipse.ui.util.TextUtils;
import com.solnotix.eclipse.ui.util.ThemeUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class EclipseToolsDetailsView extends Composite implements ToolDetailsView {

    Composite mainComposite;
    Label downloadIconLabel;
    Label nameLabel;
    Label notInstalledLabel;
    Label versionLabel;
    StyledText installLinkStyledText;
    Font boldFont;
    Font defaultFont;
    /**
     * Last flag passed to makeBold; setVersion and setToolName reapply it to versionLabel so a
     * newly set version keeps the current style.
     */
    boolean bold = false;
    String versionText;
    /**
     * Untruncated version from the last setVersion call; setLinkVisibility passes it through
     * setVersion again to redo the truncation.
     */
    String fullVersion;
    /**
     * Horizontal budget for the row: the tool width less mainComposite's 20 px left margin, so a
     * toolWidth of 300 gives 280.
     */
    int width;

    public EclipseToolsDetailsView(Composite parent, int toolWidth) {
        super(parent, SWT.NONE);

        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        layout.marginWidth = 0;

        setLayout(layout);
        setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false));

        mainComposite = new Composite(this, SWT.NONE);
        // Five columns, one for each child created below in this order: name, not-installed note,
        // version, download icon, link.
        GridLayout mainComposite_gl = new GridLayout(5, false);
        mainComposite_gl.marginHeight = 0;
        mainComposite_gl.marginLeft = 20;
        mainComposite_gl.verticalSpacing = 0;
        mainComposite_gl.horizontalSpacing = 0;
        this.mainComposite.setLayout(mainComposite_gl);
        this.mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        this.width = toolWidth - mainComposite_gl.marginLeft;

        this.nameLabel = new Label(this.mainComposite, SWT.NONE);
        this.nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        this.notInstalledLabel = new Label(this.mainComposite, SWT.NONE);
        this.notInstalledLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        this.versionLabel = new Label(this.mainComposite, SWT.NONE);
        GridData versionLabelGridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        versionLabelGridData.horizontalIndent = 1;
        this.versionLabel.setLayoutData(versionLabelGridData);

        this.downloadIconLabel = new Label(this.mainComposite, SWT.NONE);
        GridData downloadIconLabelGridData = new GridData(SWT.LEFT, SWT.TOP, false, false);
        downloadIconLabelGridData.horizontalIndent = 1;
        this.downloadIconLabel.setLayoutData(downloadIconLabelGridData);

        // Read-only, wrapping and transparent so the link sits like inline text; the caret is
        // removed below so the control shows no text cursor.
        this.installLinkStyledText = new StyledText(this.mainComposite, SWT.READ_ONLY | SWT.WRAP | SWT.TRANSPARENT);
        GridData installLinkStyledTextGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        installLinkStyledTextGridData.horizontalIndent = 1;
        this.installLinkStyledText.setLayoutData(installLinkStyledTextGridData);
        this.installLinkStyledText.setCaret(null);

        // setIcon uses downloadIconLabel and mainComposite, so it can only run after every child
        // exists.
        this.setIcon();
        this.notInstalledLabel.setText(Messages.getMessage("ProductTileToolNotInstalled"));

        // Both fonts copy the face and height of the label's first FontData and differ only in
        // style; because this view creates them, it must also dispose them.
        FontData fontData = this.notInstalledLabel.getFont().getFontData()[0];
        this.defaultFont = new Font(this.getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.NONE));
        fontData = this.notInstalledLabel.getFont().getFontData()[0];
        this.boldFont = new Font(this.getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD));

        ThemeUtils.setCssClass(this, "products__tab__background");
        ThemeUtils.setCssClass(this.mainComposite, "products__tab__background");
        ThemeUtils.setCssClass(this.nameLabel, "products__tab__background");
        ThemeUtils.setCssClass(this.notInstalledLabel, "products__tab__background");
        ThemeUtils.setCssClass(this.versionLabel, "products__tab__background");
        ThemeUtils.setCssClass(this.downloadIconLabel, "products__tab__background");

        // Releases the two fonts created above when this composite is disposed.
        addDisposeListener(e -> {
            this.boldFont.dispose();
            this.defaultFont.dispose();
        });

        // On a theme change the download image is fetched again from ImageUtils, so the label
        // shows what ImageUtils returns for the new theme.
        ThemeUtils.addListenerForControl(this, new ThemeUtils.IThemeChangeListener() {
            @Override
            public void onThemeChange() {
                EclipseToolsDetailsView.this.downloadIconLabel.setImage(ImageUtils.getImage(ImageKey.DOWNLOAD_ICON));
            }
        });

        this.layout();
        this.pack();
    }

    /**
     * The model is ignored; content arrives only through the setters below.
     */
    @Override
    public void setModel(ToolDetailsModel detailsToolModel) {
    }

    /**
     * Each visibility setter passes mainComposite along with the control to GridDataUtils.
     */
    public void setVersionVisibility(boolean isVisible) {
        GridDataUtils.setVisibility(versionLabel, isVisible, this.mainComposite);
    }

    public void setNotInstalledVisibility(boolean isVisible) {
        GridDataUtils.setVisibility(notInstalledLabel, isVisible, this.mainComposite);
    }

    public void setIconVisibility(boolean isVisible) {
        GridDataUtils.setVisibility(downloadIconLabel, isVisible, this.mainComposite);
    }

    /**
     * Showing the link changes the row's layout, so the version is cut again from the stored full
     * version.
     */
    public void setLinkVisibility(boolean isVisible) {
        GridDataUtils.setVisibility(installLinkStyledText, isVisible, this.mainComposite);
        if (isVisible) {
            setVersion(this.fullVersion);
        }
    }

    public void setTextBoldness(boolean isBold) {
        makeBold(nameLabel, isBold);
        makeBold(versionLabel, isBold);
        makeBold(notInstalledLabel, isBold);
    }

    /**
     * Besides setting the font, stores the flag in the shared bold field, so the last call decides
     * what setVersion and setToolName reapply.
     */
    private void makeBold(Label label, Boolean makeBold) {
        this.bold = makeBold;
        if (makeBold) {
            label.setFont(boldFont);
        } else {
            label.setFont(defaultFont);
        }
        // The label was measured in its former font: it is measured again.
        label.requestLayout();
    }

    public void setVersion(String version) {
        this.fullVersion = version;
        makeBold(versionLabel, this.bold);

        // When the version does not fit, truncatedVersion is shorter than version, and only then
        // does the tooltip get the full string.
        String truncatedVersion = getVersionText(version);
        this.versionText = "(" + truncatedVersion + ")";
        this.versionLabel.setText(this.versionText);
        if (!version.equals(truncatedVersion)) {
            this.versionLabel.setToolTipText(version);
        }
        // The link is laid out again as well, because the version's new width moves the link in
        // the following column.
        this.versionLabel.requestLayout();
        this.installLinkStyledText.requestLayout();
    }

    /*
     * Returns the version text, right-truncated so that it fits beside the tool name
     * and, when shown, the install/update link.
     */
    private String getVersionText(String version) {
        // The GC measures in versionLabel's font and is disposed before the method returns.
        GC gc = new GC(versionLabel);

        int installOrUpdateWidth = 0;
        if (this.downloadIconLabel.getVisible()) {
            // The icon is counted as 16 px plus the rendered width of the link text, and only
            // while the icon is visible.
            int downloadIconWidth = 16;
            installOrUpdateWidth = downloadIconWidth + TextUtils.getStringWidth(installLinkStyledText.getText(), installLinkStyledText);
        }

        // Worked budget: width 280, icon visible with a 60 px link gives 76; a 100 px name and a
        // 30 px padding string leave 280 - 76 - 100 - 30 = 74 px for the version text.
        String truncatedString = TextUtils.rightTruncateString(version, gc, this.width - installOrUpdateWidth - TextUtils.getStringWidth(nameLabel.getText(), this.nameLabel)
                - TextUtils.getStringWidth("v()   ", this.versionLabel));
        gc.dispose();
        return truncatedString;
    }

    public void setToolName(String toolDisplayNameForTile) {
        // A trailing space separates the name from the next column; TestAccessor.getToolName trims
        // it off again.
        toolDisplayNameForTile = toolDisplayNameForTile + " ";
        this.nameLabel.setText(toolDisplayNameForTile);
        // Reapplies the stored boldness to versionLabel, the same step setVersion takes.
        makeBold(versionLabel, this.bold);
    }

    public void setLink(String installLinkText, Runnable updateOrInstallAction) {
        // A leading space comes before the link, and a click runs updateOrInstallAction with the
        // callback argument ignored. Because getVersionText measures this text, the link should be
        // set before setVersion.
        StyledTextUtil.StyledTextContentBuilder.newBuilder()
                .addUnstyledText(" ")
                .addLink(installLinkText, "updateOrInstallEngineLinkId", theVoid -> updateOrInstallAction.run())
                .apply(this.installLinkStyledText);
    }

    /**
     * Also called from the constructor; mainComposite is laid out before the view itself so the
     * icon's size reaches the outer layout.
     */
    public void setIcon() {
        this.downloadIconLabel.setImage(ImageUtils.getImage(ImageKey.DOWNLOAD_ICON));
        this.mainComposite.layout();
        this.layout();
    }

    /**
     * Each call returns a new accessor bound to this view.
     */
    public EclipseToolsDetailsView.TestAccessor getTestAccessor() {
        return new EclipseToolsDetailsView.TestAccessor();
    }

    /**
     * Reads the widgets directly for tests; its private constructor makes getTestAccessor the only
     * way to obtain one.
     */
    public class TestAccessor {

        private TestAccessor() { }

        public String getToolName() {
            return EclipseToolsDetailsView.this.nameLabel.getText().trim();
        }

        public String getVersion() {
            return EclipseToolsDetailsView.this.versionLabel.getText();
        }

        public String getNotInstalled() {
            return EclipseToolsDetailsView.this.notInstalledLabel.getText();
        }

        public boolean isVersionVisible() {
            return EclipseToolsDetailsView.this.versionLabel.isVisible();
        }

        public boolean isNotInstalledVisible() {
            return EclipseToolsDetailsView.this.notInstalledLabel.isVisible();
        }

        public boolean isIconVisible() {
            return EclipseToolsDetailsView.this.downloadIconLabel.isVisible();
        }

        public String getLinkText() {
            return EclipseToolsDetailsView.this.installLinkStyledText.getText();
        }

        public boolean isLinkVisible() {
            return EclipseToolsDetailsView.this.installLinkStyledText.isVisible();
        }

        public String getVersionToolTipText() {
            return EclipseToolsDetailsView.this.versionLabel.getToolTipText();
        }
    }
}
