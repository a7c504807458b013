package com.solnotix.core.services.startup;

/**
 * The plug-in's working directory.
 */
public interface WorkingDirectoryService {
    /**
     * Moves the working directory of an earlier version to the current location.
     *
     * @return false when the migration failed
     */
    boolean migrateWorkingDirectory();
}
