package com.solnotix.core.models.view;

import org.jetbrains.annotations.NotNull;

/**
 * Definition of an issue-table column offered by the IDE's
 * {@link com.solnotix.core.models.issues.tabs.strategies.TableColumnsProvider}.
 */
public class ColumnModel {
    /**
     * All fields are final; a column definition never changes once offered.
     */
    private final boolean resizable;
    private final boolean fixedWidth;
    private final int width;
    private final String headerValue;
    /**
     * Columns are matched by this identifier, not by the header text, which may differ by
     * language.
     */
    private final String identifier;
    private final boolean supportsSorting;

    /**
     * @param resizable       whether the user may resize the column
     * @param fixedWidth      whether the column keeps its width when the table is resized
     * @param width           initial width in pixels
     * @param headerValue     header text
     * @param identifier      stable identifier of the column
     * @param supportsSorting whether clicking the header sorts by the column
     */
    public ColumnModel(boolean resizable, boolean fixedWidth, int width, @NotNull String headerValue,
                       @NotNull String identifier, boolean supportsSorting) {
        this.resizable = resizable;
        this.fixedWidth = fixedWidth;
        this.width = width;
        this.headerValue = headerValue;
        this.identifier = identifier;
        this.supportsSorting = supportsSorting;
    }

    public boolean isResizable() {
        return resizable;
    }

    public boolean isFixedWidth() {
        return fixedWidth;
    }

    /**
     * Initial width only; this model has no setter, so it never reflects later resizing.
     */
    public int getWidth() {
        return width;
    }

    @NotNull
    public String getHeaderValue() {
        return headerValue;
    }

    @NotNull
    public String getIdentifier() {
        return identifier;
    }

    /**
     * When false, clicking the header must leave the sort order unchanged.
     */
    public boolean supportsSorting() {
        return supportsSorting;
    }
}
