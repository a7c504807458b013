/*
 * Renders an IssueDetailsInfo as one wrapping, read-only StyledText, with one text line for each
 * entry in its line list. Bold entries are drawn in bold with no indent. Plain and link entries
 * are indented, and every link runs the same onInstalledVersionClicked callback, whatever its
 * identifier.
 */
package com.solnotix.eclipse.ui;

import com.solnotix.core.models.issues.IssueDetailsInfo;
import com.solnotix.core.utils.adapters.EmptyRunnable;
import com.solnotix.eclipse.ui.util.StyledTextUtil;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class IssueDetailsInfoComponent extends Composite {
    private StyledTextUtil.StyledTextContentBuilder infoStyledTextBuilder;
    private StyledText infoStyledText;
    private Runnable onInstalledVersionClicked = new EmptyRunnable();

    /**
     * Pixels of indent for plain and link lines; lineSpacing below is the pixels of extra space
     * between lines.
     */
    private final static int contentIndent = 10;
    private final static int lineSpacing = 5;

    public IssueDetailsInfoComponent(Composite parent, int style, IssueDetailsInfo info, Color backgroundColor) {
        super(parent, style);
        infoStyledTextBuilder = StyledTextUtil.StyledTextContentBuilder.newBuilder();
        GridData infoData = new GridData(SWT.FILL, SWT.FILL, true, false);
        setLayoutData(infoData);

        GridLayout infoLayout = new GridLayout(1, false);
        infoLayout.marginHeight = 0;
        setLayout(infoLayout);
        setBackground(backgroundColor);
        setInfoContents(this, info);
    }

    public void setInfoContents(Composite parent, IssueDetailsInfo info) {
        infoStyledText = new StyledText(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
        infoStyledText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        infoStyledText.setCaret(null);
        infoStyledText.setBackground(getBackground());

        int currentLine = 0;
        ArrayList<Integer> indentedLines = new ArrayList<>(); // to add different line indents
        for (IssueDetailsInfo.LineData lineData : info.getLineDataList()) {
            if (lineData.isLink()) {
                // The separator goes after the link text, so the plain content and the clickable
                // link share one line.
                String linkText = lineData.getLink() + System.lineSeparator();
                infoStyledTextBuilder.addUnstyledText(lineData.getContent());
                infoStyledTextBuilder.addLink(linkText, lineData.getLinkIdentifier(),
                        identifier -> onInstalledVersionClicked.run());
                indentedLines.add(currentLine);
            } else {
                String line = lineData.getContent() + System.lineSeparator();

                if (lineData.isBold()) {
                    infoStyledTextBuilder.addBoldText(line);
                } else {
                    infoStyledTextBuilder.addUnstyledText(line);
                    indentedLines.add(currentLine);
                }
            }
            currentLine++;
        }

        infoStyledTextBuilder.apply(infoStyledText);
        // Spacing and indents are set after apply, once the lines exist; each setLineIndent(line,
        // 1, ...) call indents that one line only.
        infoStyledText.setLineSpacing(lineSpacing); // to add lineSpacing between lines
        // to add indentation for lines specified by the indentedLines
        for (int line : indentedLines) {
            infoStyledText.setLineIndent(line, 1, contentIndent);
        }
    }

    public void setOnInstalledVersionClicked(Runnable onInstalledVersionClicked) {
        this.onInstalledVersionClicked = onInstalledVersionClicked;
    }

    public TestAccessor getTestAccessor() {
        return new TestAccessor();
    }

    public class TestAccessor {
        public String getInfoText() {
            return infoStyledText.getText();
        }

        public StyledText getInfoStyledText() {
            return infoStyledText;
        }
    }
}
