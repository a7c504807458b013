/*
 * Describes one column of the issues table and how its cells are drawn from a RemoteIssue. Each
 * column holds a ColumnInfoExtractor whose three functions give the cell text, tooltip and image.
 * The get methods apply the matching function only when the row element is a RemoteIssue, and
 * return null for anything else. Two static factories build the default list of IssuesColumnState
 * entries (label, width, position) that the view starts from, one keyed by scan type and one by
 * server type.
 */
package com.solnotix.eclipse.ui.views;

import com.solnotix.controller.ServerType;
import com.solnotix.core.models.issues.RemoteIssue;
import com.solnotix.core.models.scan.ScanType;
import com.solnotix.core.models.view.IssuesColumnState;
import com.solnotix.core.models.view.IssuesModelImpl;
import com.google.common.collect.ImmutableList;

import java.util.function.Function;

import org.eclipse.swt.graphics.Image;

public class IssuesViewColumnInfo extends ColumnInfo {
    /**
     * Set only by the four-argument constructor; the two constructors that take no extractor leave
     * it null, so such columns must not be asked to render a RemoteIssue row.
     */
    private final IssuesViewColumnInfo.ColumnInfoExtractor extractor;

    public IssuesViewColumnInfo(String label, int minWidth) {
        this(label, minWidth, ColumnTruncationStyle.RIGHT, null);
    }

    public IssuesViewColumnInfo(String label, int minWidth, ColumnTruncationStyle columnTruncationStyle) {
        this(label, minWidth, columnTruncationStyle, null);
    }

    public IssuesViewColumnInfo(String label, int minWidth, IssuesViewColumnInfo.ColumnInfoExtractor extractor) {
        this(label, minWidth, ColumnTruncationStyle.RIGHT, extractor);
    }

    public IssuesViewColumnInfo(String label, int minWidth, ColumnTruncationStyle columnTruncationStyle, IssuesViewColumnInfo.ColumnInfoExtractor extractor) {
        super(label, minWidth, columnTruncationStyle);
        this.extractor = extractor;
    }

    /**
     * Rows of any other type, including null, fail the instanceof test and give null, so the table
     * shows an empty cell.
     */
    public String getColumnText(Object element) {
        return element instanceof RemoteIssue ? this.extractor.getTextExtractor().apply((RemoteIssue)element) : null;
    }

    public String getToolTipText(Object element) {
        return element instanceof RemoteIssue ? this.extractor.getTooltipExtractor().apply((RemoteIssue)element) : null;
    }

    public Image getImage(Object element) {
        return element instanceof RemoteIssue ? this.extractor.getImageExtractor().apply((RemoteIssue)element) : null;
    }

    /**
     * Gives the same four columns for every scan type: an unlabeled 35-pixel severity column at
     * position 0, then type, location and first-detected columns at positions 1 to 3 with widths
     * 240, 250 and 240.
     */
    public static ImmutableList<IssuesColumnState> getDefaultColumnState(ScanType scanType) {
        IssuesColumnState severityColumn = new IssuesColumnState("", 35, 0);
        IssuesColumnState issueType = new IssuesColumnState(IssuesModelImpl.REMOTE_COLUMN_TYPE, 240, 1);
        IssuesColumnState location = new IssuesColumnState(IssuesModelImpl.COLUMN_LOCATION, 250, 2);
        IssuesColumnState firstDetected = new IssuesColumnState(IssuesModelImpl.COLUMN_FIRST_DETECTED, 240, 3);
        return ImmutableList.of(severityColumn, issueType, location, firstDetected);
    }

    /**
     * Picks a layout per server type; the first int is the width and the second the column
     * position. List order and stored positions can differ: in the second case the CID state is
     * third in the list but carries position 1.
     */
    public static ImmutableList<IssuesColumnState> getDefaultColumnState(ServerType serverType) {
        IssuesColumnState location;
        IssuesColumnState toolType;
        IssuesColumnState issueType;
        IssuesColumnState cid;
        IssuesColumnState severityColumn;
        // A null serverType makes this switch throw NullPointerException before any case is tried.
        switch(serverType) {
        case UnknownServerType:
            severityColumn = new IssuesColumnState("", 35, 0);
            issueType = new IssuesColumnState(IssuesModelImpl.REMOTE_COLUMN_TYPE, 240, 1);
            location = new IssuesColumnState(IssuesModelImpl.COLUMN_LOCATION, 240, 2);
            toolType = new IssuesColumnState(IssuesModelImpl.TOOL_TYPE, 250, 3);
            return ImmutableList.of(severityColumn, issueType, location, toolType);
        case CoverityConnect:
            severityColumn = new IssuesColumnState("", 35, 0);
            cid = new IssuesColumnState(IssuesModelImpl.COLUMN_CID, 240, 1);
            issueType = new IssuesColumnState(IssuesModelImpl.REMOTE_COLUMN_TYPE, 240, 2);
            location = new IssuesColumnState(IssuesModelImpl.COLUMN_LOCATION, 250, 3);
            return ImmutableList.of(severityColumn, issueType, cid, location);
        case CoverityOnPolaris:
            severityColumn = new IssuesColumnState("", 35, 0);
            issueType = new IssuesColumnState(IssuesModelImpl.REMOTE_COLUMN_TYPE, 360, 1);
            location = new IssuesColumnState(IssuesModelImpl.COLUMN_LOCATION, 370, 2);
            return ImmutableList.of(severityColumn, issueType, location);
        case Polaris:
            severityColumn = new IssuesColumnState("", 35, 0);
            issueType = new IssuesColumnState(IssuesModelImpl.REMOTE_COLUMN_TYPE, 240, 1);
            location = new IssuesColumnState(IssuesModelImpl.COLUMN_LOCATION, 240, 2);
            toolType = new IssuesColumnState(IssuesModelImpl.TOOL_TYPE, 250, 3);
            return ImmutableList.of(severityColumn,issueType, location, toolType);
        default:
            if (serverType.compareTo(ServerType.Polaris) != 0
                    && serverType.compareTo(ServerType.CoverityConnect) != 0) {
                serverType.compareTo(ServerType.CoverityOnPolaris);
            }
            // Other server types have no default column layout
            return null;
        }
    }

    /**
     * Bundles the three per-row functions a column applies; each is stored as given and returned
     * unchanged by its getter, so a column's rendering is fixed once the extractor is built.
     */
    public static class ColumnInfoExtractor {
        private final Function<RemoteIssue, String> textExtractor;
        private final Function<RemoteIssue, String> tooltipExtractor;
        private final Function<RemoteIssue, Image> imageExtractor;

        public ColumnInfoExtractor(Function<RemoteIssue, String> textExtractor, Function<RemoteIssue, String> tooltipExtractor, Function<RemoteIssue, Image> imageExtractor) {
            this.textExtractor = textExtractor;
            this.tooltipExtractor = tooltipExtractor;
            this.imageExtractor = imageExtractor;
        }

        public Function<RemoteIssue, String> getTextExtractor() {
            return this.textExtractor;
        }

        public Function<RemoteIssue, String> getTooltipExtractor() {
            return this.tooltipExtractor;
        }

        public Function<RemoteIssue, Image> getImageExtractor() {
            return this.imageExtractor;
        }
    }
}
