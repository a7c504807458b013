package com.solnotix.core.services.startup;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the working-directory service. The working directory ({@code ~/.solnotix}) holds the
 * extracted controller ({@code controller/}) and the log files ({@code logs/}); the IDE-specific
 * subclass migrates an earlier layout to it.
 */
public abstract class AbstractWorkingDirectoryService extends ProviderBase implements WorkingDirectoryService {
    /** Name of the working directory in the user's home folder. */
    public static final String WORKING_DIRECTORY_NAME = ".solnotix";

    protected AbstractWorkingDirectoryService(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * Returns the working directory (it may not exist yet).
     */
    @NotNull
    public static Path getWorkingDirectory() {
        // Resolved from user.home on each call, with no check that the folder exists. For example,
        // a home of /home/u gives /home/u/.solnotix.
        return Paths.get(System.getProperty("user.home"), WORKING_DIRECTORY_NAME);
    }
}
