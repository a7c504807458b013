/*
 * Migrates the working directory by running a migration script bundled with the plugin.
 * migrateWorkingDirectory picks the .bat or .sh script for the platform and finds it in the
 * bundle. getMigrationScriptFilePath turns the script's bundle URL into a file path, copying it
 * into a temp directory when it is inside a jar. The script is then made executable, run, and
 * given 20 seconds. Failures are printed to stderr and the method returns false.
 */
package com.solnotix.eclipse.services.startup;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.startup.AbstractWorkingDirectoryService;
import com.solnotix.core.utils.ArchUtils;
import com.solnotix.core.utils.DesktopIOUtils;
import com.solnotix.core.utils.ProcessUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.osgi.framework.Bundle;

public class WorkingDirectoryServiceImpl extends AbstractWorkingDirectoryService {
	public WorkingDirectoryServiceImpl(@NotNull final ServiceProvider serviceProvider) {
		super(serviceProvider);
	}

	// Runs the migration script from the Eclipse plugin.
    public boolean migrateWorkingDirectory() {
    	try {
    		final Bundle bundle = Platform.getBundle("com.solnotix.eclipse");
    		if (bundle == null) {
    			System.err.println("Could not locate com.solnotix.eclipse bundle.");
    			return false;
    		}

            // Setup path to migration script
    		String migrationScriptFile = "bd-migration.sh";
    		if (ArchUtils.isWindows()) {
                migrationScriptFile = "bd-migration.bat";
    		}

    		// Try and get the migration script file.
    		final Enumeration<URL> entryEnum = bundle.findEntries("/", migrationScriptFile, true);
    		if (entryEnum == null || !entryEnum.hasMoreElements()) {
    			System.err.println("Could not locate bd-migration script");
    			return false;
    		}

            // This is null if the URL could not be resolved or extracted; the exception that
            // follows is handled by the final catch.
            Path migrationScriptFileLocation = getMigrationScriptFilePath(entryEnum.nextElement());

            DesktopIOUtils.ensureFileIsExecutable(migrationScriptFileLocation);

    		// Execute the BD migration script.
    		final Process process = ProcessUtils.executeBinary(new String[]{migrationScriptFileLocation.toAbsolutePath().toString()});
    		// waitFor returns false on timeout, and the method then returns false while the
    		// process may still be running.
    		if (!process.waitFor(20L, TimeUnit.SECONDS)) {
    			System.err.println("Timed out while migrating the Code Sight working directory.");
    			return false;
    		}

    		if (process.exitValue() != 0) {
    			// We failed to successfully run the the migration script.
    			System.err.println("Failed to migrate the Code Sight working directory.");
    			return false;
    		}

    		return true;
    	} catch (IOException | UnsupportedOperationException e) {
    		System.err.println("Failed to migrate the Code Sight working directory.");
    		e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            System.err.println("Migrate of the Code Sight working directory was interrupted.");
    		e.printStackTrace();
            return false;
    	} catch (Exception e) {
    		System.err.println("Unexpected failure while attempting to migrate the Code Sight working directory.");
    		e.printStackTrace();
            return false;
    	}
    }

    @Nullable
    private Path getMigrationScriptFilePath(URL bundleResourcesPath) {
        try {

            // FileLocator.resolve turns the bundle-internal URL into a file: or jar: URL that the
            // steps below can read.
            final String resolvedMigrationScriptFilePath = FileLocator.resolve(bundleResourcesPath).toString();
            // Spaces are encoded so that toURI accepts the URL; for example, file:/C:/My
            // Docs/bd-migration.bat becomes file:/C:/My%20Docs/bd-migration.bat.
            final String replacedSpace = StringUtils.replaceAll(resolvedMigrationScriptFilePath, " ", "%20");
            final URL resolvedBundleResourcesPath = new URL(replacedSpace);

            // If the resource is not inside a jar, return its path directly.
            if (!resolvedBundleResourcesPath.toString().contains("!/")) {
                return Paths.get(resolvedBundleResourcesPath.toURI());
            }

            JarURLConnection connection = (JarURLConnection) resolvedBundleResourcesPath.openConnection();
            JarEntry jarEntry = connection.getJarEntry();
            String entryName = new File(jarEntry.getName()).getName();

            // The millisecond timestamp in the prefix marks each call's directory, and each call
            // makes a new one that this code does not delete.
            final Path tmpDir = Files.createTempDirectory("solnotix-extraction-" + System.currentTimeMillis());
            final Path fileInTmpDirPath = Paths.get(tmpDir.toString(), entryName);
            // The whole entry is read into memory and written in one step, and try-with-resources
            // closes the stream even if the write fails.
            try (InputStream in = connection.getJarFile().getInputStream(jarEntry)) {
                byte[] buffer = IOUtils.toByteArray(in);
                Files.write(fileInTmpDirPath, buffer);
            }

            return fileInTmpDirPath;
        } catch (Exception ex) {
            System.err.println("Unable to get path to the working directory migration script.\nException: " + ex);
        }

        return null;
    }
}
