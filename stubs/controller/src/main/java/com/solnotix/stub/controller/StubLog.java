// Stand-in controller: its log file, the one the export-logs call puts into the archive.
package com.solnotix.stub.controller;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

/** Appends time-stamped lines to the controller's log file (and to standard error if it cannot). */
final class StubLog {
    private final Path file;
    private PrintWriter writer;

    StubLog(Path file) {
        this.file = file;
        try {
            Files.createDirectories(file.getParent());
            writer = new PrintWriter(Files.newBufferedWriter(file, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND), true);
        } catch (IOException e) {
            System.err.println("Cannot open log file " + file + ": " + e);
        }
    }

    Path getFile() {
        return file;
    }

    synchronized void info(String text) {
        final String line = Instant.now() + " INFO " + text;
        if (writer != null) {
            writer.println(line);
        } else {
            System.err.println(line);
        }
    }

    synchronized void close() {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }
}
