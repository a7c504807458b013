/*
 * Base for columns that show an issue's file path and flag paths that cannot be opened. For an
 * Issue row, the text color is the error color when the main-event or first-occurrence path is
 * non-empty but File.isFile is false, as for a missing file or a directory. An empty path or an
 * existing regular file gives null, the table default, and non-Issue rows use the inherited color.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.core.models.issues.Issue;
import com.solnotix.eclipse.ui.util.UIUtils;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.graphics.Color;

public abstract class PathColumnInfo extends ColumnInfo {
    public PathColumnInfo(String header, int minWidth) {
        super(header, minWidth);
    }

    public Color getForeground(Object element) {
        Color color;
        if (element instanceof Issue) {
            Issue issue = (Issue)element;
            String fullPath = issue.getMainEventOrFirstOccurrenceFilePath();
            if (StringUtils.isEmpty(fullPath)) {
                color = null;
            } else {
                File file = new File(fullPath);
                if (file.isFile()) {
                    color = null;
                } else {
                    color = UIUtils.getErrorTextColor();
                }
            }
        } else {
            color = super.getForeground(element);
        }

        return color;
    }
}
