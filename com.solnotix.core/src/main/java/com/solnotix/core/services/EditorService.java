package com.solnotix.core.services;

import com.solnotix.core.models.issues.CodeEvent;
import com.solnotix.core.models.resources.Resource;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Editors of the IDE and the issue markers shown in them.
 */
public interface EditorService {
    /**
     * Opens a file in a text editor at a line.
     *
     * @return true when the editor was opened
     */
    @NotNull
    ListenableFuture<Boolean> openTextEditorAsync(@NotNull String path, int lineNumber, boolean focus);

    /**
     * Closes the editors of a file.
     */
    @NotNull
    ListenableFuture<Void> closeEditorAsync(@NotNull String path);

    /**
     * Shows the issue markers of a file.
     */
    @NotNull
    ListenableFuture<Void> showMarkersAsync(@NotNull String file);

    /**
     * Hides the issue markers of a file.
     */
    @NotNull
    ListenableFuture<Void> hideMarkersAsync(@NotNull String file);

    /**
     * Shows markers for the given events in a file.
     */
    @NotNull
    ListenableFuture<Void> showMarkersAsync(@NotNull List<CodeEvent> events, @NotNull String file);

    /**
     * Hides the markers of the given events in a file.
     */
    @NotNull
    ListenableFuture<Void> hideMarkersAsync(@NotNull List<CodeEvent> events, @NotNull String file);

    /**
     * Returns the path of the file in the active editor, or null.
     */
    @Nullable
    String getCurrentEditorFile();

    /**
     * Reloads the file of the active editor from disk.
     */
    void reloadCurrentEditorFile();

    /**
     * Returns the resource of the file in the active editor, or null.
     */
    @Nullable
    Resource getCurrentEditorFileResource();

    /**
     * Tells whether a project is open in the workspace.
     */
    @NotNull
    Boolean isProjectOpen();
}
