package com.solnotix.core.models.code;

/**
 * Range of a code event spanning several lines; lines and columns are one-based.
 *
 * @param startLine   first line
 * @param startColumn column of the first character on the first line
 * @param endLine     last line
 * @param endColumn   column after the last character on the last line
 */
public record MultiLineRange(int startLine, int startColumn, int endLine, int endColumn) {

    /**
     * These getters return the same values as the record's own accessors.
     */
    public int getStartLine() {
        return startLine;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndLine() {
        return endLine;
    }

    /**
     * This column is exclusive: columns 5 to 9 of a single line give startColumn 5 and endColumn
     * 10.
     */
    public int getEndColumn() {
        return endColumn;
    }
}
