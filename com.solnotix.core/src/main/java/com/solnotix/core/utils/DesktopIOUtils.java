package com.solnotix.core.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * File-system helpers.
 */
public final class DesktopIOUtils {
    private DesktopIOUtils() {
    }

    /**
     * Makes the file executable by its owner, group and others where it is readable by them. On file systems
     * without POSIX permissions (Windows) it only checks that the file exists.
     *
     * @throws IOException when the file does not exist or its permissions cannot be changed
     */
    public static void ensureFileIsExecutable(@NotNull Path path) throws IOException {
        if (!Files.exists(path)) {
            throw new IOException("File not found: " + path);
        }
        // Without a POSIX view there is no execute bit to set. Existence has already been checked.
        if (Files.getFileAttributeView(path, PosixFileAttributeView.class) == null) {
            return;
        }
        // A mutable copy. Execute is added only where read is already granted, so rw-r-----
        // becomes rwxr-x---.
        Set<PosixFilePermission> permissions = EnumSet.copyOf(Files.getPosixFilePermissions(path));
        permissions.add(PosixFilePermission.OWNER_EXECUTE);
        if (permissions.contains(PosixFilePermission.GROUP_READ)) {
            permissions.add(PosixFilePermission.GROUP_EXECUTE);
        }
        if (permissions.contains(PosixFilePermission.OTHERS_READ)) {
            permissions.add(PosixFilePermission.OTHERS_EXECUTE);
        }
        Files.setPosixFilePermissions(path, permissions);
    }
}
