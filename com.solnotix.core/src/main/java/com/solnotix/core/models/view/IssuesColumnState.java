package com.solnotix.core.models.view;

import org.jetbrains.annotations.NotNull;

/**
 * State of one column of an issue table: its name (the header text), width and position.
 */
public class IssuesColumnState {
    /**
     * Final, because stored layouts find the column by this header text.
     */
    private final String name;
    private int width;
    private int order;

    /**
     * A column whose position is not known yet (order 0).
     */
    public IssuesColumnState(@NotNull String name, int width) {
        // Order 0 is also the first position, so an unplaced column sorts with the first one.
        this(name, width, 0);
    }

    public IssuesColumnState(@NotNull String name, int width, int order) {
        this.name = name;
        this.width = width;
        this.order = order;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public String toString() {
        // For logs, e.g. "Type(120, 2)" for width 120 at position 2.
        return name + "(" + width + ", " + order + ")";
    }
}
