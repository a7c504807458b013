package com.solnotix.core.utils;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Starts external programs.
 */
public final class ProcessUtils {
    private ProcessUtils() {
    }

    /**
     * Starts the command (program and arguments) with its output merged and discarded, so it cannot block on
     * a full pipe.
     *
     * @throws IOException when the program cannot be started
     */
    @NotNull
    public static Process executeBinary(@NotNull String[] command) throws IOException {
        // Standard error is merged into the discarded output, so callers can only wait for the
        // process or check its exit.
        return new ProcessBuilder(command)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start();
    }
}
