package com.solnotix.core.models.lsp;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The command line of the Sigma language server: the program, started in language-server mode,
 * attached to the controller and the analysis context, writing to a log file.
 */
public final class LSPCommandOptions {
    private final String contextId;
    private final String binaryLocation;
    private final String logFile;
    private final String controllerAddress;

    /**
     * @param contextId         the analysis context id
     * @param binaryLocation    the language server program
     * @param logFile           the log file, or empty/null for none
     * @param controllerAddress the controller's {@code host:port}
     */
    public LSPCommandOptions(@NotNull String contextId, @Nullable String binaryLocation,
                             @Nullable String logFile, @NotNull String controllerAddress) {
        this.contextId = contextId;
        this.binaryLocation = binaryLocation;
        this.logFile = logFile;
        this.controllerAddress = controllerAddress;
    }

    /**
     * Returns the command line; the program comes first (empty when it is unknown).
     */
    @NotNull
    public List<String> toCommandList() {
        final List<String> commands = new ArrayList<>();
        // Always the first element, even when unknown, so the options always start at index 1.
        commands.add(StringUtils.defaultString(binaryLocation));
        commands.add("--lsp");
        // Each option is a single element in key=value form.
        commands.add("--controller-address=" + controllerAddress);
        commands.add("--context-id=" + contextId);
        // Null and empty both leave the option out.
        if (StringUtils.isNotEmpty(logFile)) {
            commands.add("--log-file=" + logFile);
        }
        return commands;
    }
}
