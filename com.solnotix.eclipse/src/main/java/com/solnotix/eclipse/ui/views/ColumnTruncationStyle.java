package com.solnotix.eclipse.ui.views;

/**
 * The side on which a column shortens text that does not fit.
 */
public enum ColumnTruncationStyle {
    /**
     * Only LEFT gets special handling in the label provider.
     */
    LEFT, RIGHT, CENTER
}
