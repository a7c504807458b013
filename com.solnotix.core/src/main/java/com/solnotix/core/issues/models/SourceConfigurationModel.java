package com.solnotix.core.issues.models;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.solnotix.controller.RemoteReference;
import com.solnotix.core.models.view.Model;

/**
 * Model of the sources preference page: one row per signed-in server with the source chosen for
 * it (a reference without project while none is chosen). Edits stay here until applied.
 */
public class SourceConfigurationModel implements Model {
    private final List<RemoteReference> rows = new ArrayList<>();
    private boolean modified;

    @NotNull
    public List<RemoteReference> getRows() {
        // List.copyOf throws on null elements, so the rows must never hold null.
        return List.copyOf(rows);
    }

    /** Replaces the rows with freshly loaded ones; the model is unmodified afterwards. */
    public void setRows(@NotNull List<RemoteReference> newRows) {
        rows.clear();
        rows.addAll(newRows);
        // The flag is cleared even when the new rows equal the old ones.
        modified = false;
    }

    /** Replaces the source of one row, marking the model modified. */
    public void setRow(int index, @NotNull RemoteReference source) {
        // The index must lie within the current rows. Otherwise set throws before the model is
        // marked modified.
        rows.set(index, source);
        modified = true;
    }

    public boolean isModified() {
        return modified;
    }
}
