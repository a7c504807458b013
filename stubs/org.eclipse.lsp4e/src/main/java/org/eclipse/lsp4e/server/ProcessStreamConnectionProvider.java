/*
 * Stand-in for org.eclipse.lsp4e (not served by Maven Central): only the members the plug-in's
 * language-server connection provider uses, and whether its process runs (for LanguageServers). It
 * starts and stops the process of the given command line for real.
 */
package org.eclipse.lsp4e.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Connects to a language server through the standard streams of a process it starts.
 */
public abstract class ProcessStreamConnectionProvider {
    private List<String> commands = new ArrayList<>();
    private String workingDir;
    private Process process;

    /**
     * Starts the process of the command line in the working directory.
     *
     * @throws IOException when no command is set or the process cannot be started
     */
    public void start() throws IOException {
        if (commands.isEmpty() || commands.contains(null) || commands.get(0).isEmpty()) {
            throw new IOException("Unable to start language server: incomplete command line " + commands);
        }
        final ProcessBuilder builder = new ProcessBuilder(commands);
        if (workingDir != null) {
            builder.directory(new File(workingDir));
        }
        process = builder.start();
    }

    /**
     * Stops the process, if it runs.
     */
    public void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    /** Whether the process was started and still runs. */
    boolean isRunning() {
        return process != null && process.isAlive();
    }

    /**
     * Returns the server's output, read by the client; null before start.
     */
    public InputStream getInputStream() {
        return process == null ? null : process.getInputStream();
    }

    /**
     * Returns the server's input, written by the client; null before start.
     */
    public OutputStream getOutputStream() {
        return process == null ? null : process.getOutputStream();
    }

    /**
     * Returns the options sent to the server in its initialize request; none by default.
     */
    public Object getInitializationOptions(URI rootUri) {
        return null;
    }

    protected void setCommands(List<String> commands) {
        this.commands = commands == null ? new ArrayList<>() : new ArrayList<>(commands);
    }

    protected void setWorkingDirectory(String workingDir) {
        this.workingDir = workingDir;
    }
}
