package com.solnotix.core.controller;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.services.startup.AbstractWorkingDirectoryService;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extracts the controller program: finds its jar through the IDE ({@link #getControllerResource()}),
 * checks that it is a runnable jar and copies it into the {@code controller} folder of the working
 * directory, where it is started from.
 */
public abstract class ControllerExtractionServiceImpl extends ProviderBase implements ControllerExtractionService {
    private static final CSLogger logger = Logger.getLogger(ControllerExtractionServiceImpl.class.getName());

    /**
     * Cached location of the jar. It stays null until a lookup finds one.
     */
    private Path jar;

    protected ControllerExtractionServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * Locates the controller jar shipped with the IDE integration.
     *
     * @return the jar, or null when it cannot be found
     */
    @Nullable
    protected abstract Path getControllerResource();

    /**
     * Returns the controller jar, located once.
     */
    @Nullable
    protected synchronized Path getJar() {
        // Only a found jar is cached, so a lookup that returned null is repeated on the next call.
        if (jar == null) {
            jar = getControllerResource();
        }
        return jar;
    }

    /**
     * Opens the controller jar as a file system.
     */
    @NotNull
    protected FileSystem getJarAsFs() throws IOException {
        final Path source = getJar();
        if (source == null) {
            throw new IOException("The controller jar was not found");
        }
        // The caller must close the returned file system.
        return FileSystems.newFileSystem(source);
    }

    @NotNull
    @Override
    public Path extractController() throws IOException {
        final Path source = getJar();
        if (source == null) {
            throw new IOException("The controller jar was not found");
        }
        // The check runs before any copying, so a jar without a main class never replaces the one
        // in the target folder.
        checkRunnable();

        final Path targetDirectory = AbstractWorkingDirectoryService.getWorkingDirectory().resolve("controller");
        Files.createDirectories(targetDirectory);
        // The target keeps the source's file name, so jars with different names lie side by side.
        final Path target = targetDirectory.resolve(source.getFileName().toString());
        // A mismatch result of -1 means the contents are identical. The existing copy is then
        // reused without being rewritten.
        if (Files.isRegularFile(target) && Files.mismatch(source, target) == -1L) {
            logger.info("Controller already extracted at " + target);
        } else {
            // Copied next to the target and then moved over it in one step, so that another IDE
            // starting the controller at the same time never runs a half-written jar.
            final Path partial = Files.createTempFile(targetDirectory, "controller", ".part");
            try {
                Files.copy(source, partial, StandardCopyOption.REPLACE_EXISTING);
                // The temporary file lies in the target folder, so the move stays on one file
                // system, as ATOMIC_MOVE requires.
                Files.move(partial, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } finally {
                // After a successful move the partial file no longer exists. This only removes it
                // when the copy or the move failed.
                Files.deleteIfExists(partial);
            }
            logger.info("Controller extracted to " + target);
        }
        return target;
    }

    /** Fails unless the jar's manifest names a main class. */
    private void checkRunnable() throws IOException {
        // The jar file system is closed again when the check ends, whether it passes or throws.
        try (FileSystem fileSystem = getJarAsFs()) {
            final Path manifestPath = fileSystem.getPath("META-INF", "MANIFEST.MF");
            if (!Files.isRegularFile(manifestPath)) {
                throw new IOException("The controller jar has no manifest");
            }
            try (InputStream in = Files.newInputStream(manifestPath)) {
                // A manifest without Main-Class would make "java -jar" fail to start the
                // controller.
                if (new Manifest(in).getMainAttributes().getValue(Attributes.Name.MAIN_CLASS) == null) {
                    throw new IOException("The controller jar names no main class");
                }
            }
        }
    }
}
