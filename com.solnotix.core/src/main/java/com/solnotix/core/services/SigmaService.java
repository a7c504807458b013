package com.solnotix.core.services;

import org.jetbrains.annotations.NotNull;

/**
 * Life cycle of the language server.
 */
public interface SigmaService {
    void start();

    /**
     * Stops the server; the overload below stops only the one for a given working directory.
     */
    void stop();

    /**
     * Stops the server started for a working directory.
     */
    void stop(@NotNull String workingDirectory);

    /**
     * Registers the server with the IDE.
     */
    void register();
}
