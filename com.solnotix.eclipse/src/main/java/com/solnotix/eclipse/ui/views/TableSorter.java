/*
 * Keeps the column a table is sorted by and its direction, and maps the direction to the SWT arrow
 * constant. Subclasses apply the state to their table in setSortState, which runs after each
 * setSortOrder.
 */
package com.solnotix.eclipse.ui.views;

import java.util.Objects;

import org.eclipse.swt.SWT;

public abstract class TableSorter {

  // Sort column name
  protected String sortColumn = null;

  // True indicates ascending order
  protected boolean isAscending = true;

  public void toggleSortOrder(String column) {
    // Choosing the same column again flips the direction; a new column starts ascending.
    if (Objects.equals(sortColumn, column)) {
      setSortOrder(column, !isAscending);
    } else {
      setSortOrder(column, true);
    }
  }

  public void setSortOrder(String column, boolean isAscending) {
    sortColumn = column;
    this.isAscending = isAscending;
    setSortState();
  }

  protected abstract void setSortState();

  public int getDirection() {
    return (isAscending) ? SWT.UP : SWT.DOWN;
  }

  public String getSortColumn() {
    return sortColumn;
  }

  public boolean isAscending() {
    return isAscending;
  }

  public void setAscending(boolean isAscending) {
    this.isAscending = isAscending;
  }

  public void setSortColumn(String sortColumn) {
    this.sortColumn = sortColumn;
  }
}
