package com.solnotix.core.controller;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the controller program shipped with the IDE integration, ready to be started.
 */
public interface ControllerExtractionService {
    /**
     * Copies the controller program into the working directory (when it is not there already)
     * and returns the runnable jar.
     *
     * @throws IOException when the controller cannot be found, is not runnable or cannot be copied
     */
    @NotNull
    Path extractController() throws IOException;
}
