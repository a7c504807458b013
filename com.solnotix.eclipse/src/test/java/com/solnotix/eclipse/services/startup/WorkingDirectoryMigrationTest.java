/*
 * Checks the working-directory migration in two ways. Through the workbench's
 * WorkingDirectoryService, the migration must report success and leave logs and controller
 * directories under the working directory. The bd-migration.sh script from the bundle is also run
 * directly with sh, with HOME pointing at a regular file, and it must end with a non-zero exit
 * code.
 */
package com.solnotix.eclipse.services.startup;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.startup.AbstractWorkingDirectoryService;
import com.solnotix.core.services.startup.WorkingDirectoryService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The working-directory migration script shipped in the plug-in bundle.
 */
class WorkingDirectoryMigrationTest {

    @Test
    void migrationBringsTheWorkingDirectoryLayout() {
        WorkingDirectoryService service = PlatformUI.getWorkbench().getService(ServiceProvider.class)
                .getService(WorkingDirectoryService.class);

        assertTrue(service.migrateWorkingDirectory());
        // The layout is checked on disk, not only through the returned flag.
        Path workingDirectory = AbstractWorkingDirectoryService.getWorkingDirectory();
        assertTrue(Files.isDirectory(workingDirectory.resolve("logs")));
        assertTrue(Files.isDirectory(workingDirectory.resolve("controller")));
    }

    @Test
    void migrationFailsWhenTheWorkingDirectoryCannotBeMade() throws Exception {
        // toFileURL gives a local file for the bundle entry, so sh can be given an absolute path
        // even when the bundle is packed.
        File script = new File(FileLocator.toFileURL(Platform.getBundle("com.solnotix.eclipse").getEntry("bd-migration.sh")).getPath());
        // A home that is a plain file: no working directory can be made in it.
        Path home = Files.createTempFile("not-a-home", ".txt");
        try {
            // redirectErrorStream merges stderr into stdout, so the single drain below consumes
            // all of the script's output and a full pipe cannot stall it.
            ProcessBuilder builder = new ProcessBuilder("sh", script.getAbsolutePath()).redirectErrorStream(true);
            builder.environment().put("HOME", home.toString());
            Process process = builder.start();
            // readAllBytes returns at end of stream, once the script has closed its output; the
            // bounded wait after it keeps a script that never exits from hanging the test.
            process.getInputStream().readAllBytes();
            assertTrue(process.waitFor(20, TimeUnit.SECONDS));
            // exitValue is only valid after the wait has returned true, which the assertion before
            // it checks.
            assertNotEquals(0, process.exitValue());
        } finally {
            // The temporary file is deleted even when an assertion fails.
            Files.delete(home);
        }
    }
}
