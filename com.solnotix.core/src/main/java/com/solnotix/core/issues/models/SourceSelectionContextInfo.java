package com.solnotix.core.issues.models;

import org.jetbrains.annotations.Nullable;

import com.solnotix.controller.ServerType;

/**
 * Context of a source-selection dialog: the kind of server whose sources may be picked.
 */
public final class SourceSelectionContextInfo {
    private final ServerType serverType;

    /**
     * @param serverType only sources of this server kind are offered; null offers every signed-in
     *                   server
     */
    public SourceSelectionContextInfo(@Nullable ServerType serverType) {
        this.serverType = serverType;
    }

    @Nullable
    public ServerType getServerType() {
        return serverType;
    }

    /** Whether a server of the given kind may be offered. */
    public boolean accepts(ServerType type) {
        // With no kind set, every kind passes, including a null type. With a kind set, only that
        // kind passes.
        return serverType == null || serverType == type;
    }
}
