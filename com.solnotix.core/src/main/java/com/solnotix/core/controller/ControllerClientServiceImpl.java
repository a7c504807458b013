/*
 * Owns one controller process and the gRPC channel to it, and hands out clients built on that
 * channel. The process, channel, port and both clients are set together by start and cleared
 * together by disconnect. Every method holds the instance lock, so readers never see half of that
 * state. Each accessor goes through isRunning, so it returns empty until start succeeds and again
 * once the process dies or the channel shuts down. Callers must call start before expecting any
 * client.
 */
package com.solnotix.core.controller;

import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.services.impl.ProviderBase;
import com.solnotix.core.services.startup.AbstractWorkingDirectoryService;
import com.solnotix.core.utils.ArchUtils;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import io.grpc.Channel;
import io.grpc.ManagedChannel;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;

/**
 * Starts the controller as a separate Java program and connects to it.
 * <p>
 * The controller is started with the running JVM's {@code java -jar}, binds a free local port and
 * prints it as its first line of output. It stops by itself when its standard input closes, which
 * happens when this JVM ends; {@link #disconnect()} closes it explicitly.
 */
public class ControllerClientServiceImpl extends ProviderBase implements ControllerClientService {
    private static final CSLogger logger = Logger.getLogger(ControllerClientServiceImpl.class.getName());
    /**
     * Loopback address; the controller only has to be reachable from this machine.
     */
    private static final String HOST = "127.0.0.1";
    /**
     * Upper bound on the wait for the port line in readPort; past it, start fails.
     */
    private static final long START_TIMEOUT_SECONDS = 60;
    /**
     * Grace period after closing the controller's input before it is killed.
     */
    private static final long STOP_TIMEOUT_SECONDS = 5;

    /**
     * These five fields form one state: either all are set from a successful start, or process and
     * channel are null.
     */
    private Process process;
    private ManagedChannel channel;
    private int port;
    private AnalysisServiceClient analysisService;
    private SigmaServiceClient sigmaService;

    public ControllerClientServiceImpl(@NotNull ServiceProvider serviceProvider) {
        super(serviceProvider);
    }

    /**
     * Extracts and starts the controller and connects to it; does nothing when it already runs.
     *
     * @throws IOException when the controller cannot be extracted or started or reports no port
     */
    public synchronized void start() throws IOException {
        if (isRunning()) {
            return;
        }
        // Clears what is left when the process has died or the channel was shut down, since
        // isRunning is false in both cases, so a restart never leaks the old channel or process.
        disconnect();
        final Path jar = getServiceProvider().getService(ControllerExtractionService.class).extractController();
        final Path workingDirectory = AbstractWorkingDirectoryService.getWorkingDirectory();
        final Path logDirectory = Files.createDirectories(workingDirectory.resolve("logs"));

        // Standard input and output stay pipes: readPort reads the port from output, and
        // disconnect closes input to stop the controller. Errors are appended to the console log
        // file.
        final ProcessBuilder builder = new ProcessBuilder(getJavaExecutable(), "-jar", jar.toString(),
                "--working-directory", workingDirectory.toString())
                .directory(workingDirectory.toFile())
                .redirectError(ProcessBuilder.Redirect.appendTo(logDirectory.resolve("controller-console.log").toFile()));
        logger.info("Starting the controller: " + String.join(" ", builder.command()));
        // The process stays local until the port is read, so a failed start leaves the fields
        // null.
        final Process started = builder.start();
        final int startedPort;
        try {
            startedPort = readPort(started);
        } catch (IOException e) {
            // Kills the process that reported no port, so no orphan outlives the failed start.
            started.destroyForcibly();
            throw e;
        }
        process = started;
        port = startedPort;
        channel = NettyChannelBuilder.forAddress(new InetSocketAddress(HOST, startedPort)).usePlaintext().build();
        analysisService = new AnalysisServiceClient(channel);
        sigmaService = new SigmaServiceClient(channel);
        logger.info("Connected to the controller (process " + started.pid() + ") at " + HOST + ":" + startedPort);
    }

    @NotNull
    private static String getJavaExecutable() {
        // Uses the running JVM's own java binary, with the Windows file name where needed.
        return Paths.get(System.getProperty("java.home"), "bin", ArchUtils.isWindows() ? "java.exe" : "java").toString();
    }

    /**
     * Reads the port from the controller's first line of output; later lines go to the log.
     */
    private static int readPort(@NotNull Process started) throws IOException {
        // Reading runs on its own thread because readLine blocks; the future passes the first line
        // back with a timeout, and the thread then keeps draining output so the controller never
        // stalls on a full pipe.
        final CompletableFuture<String> firstLine = new CompletableFuture<>();
        final Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(started.getInputStream(), StandardCharsets.UTF_8))) {
                String line = in.readLine();
                // Completes with null when output ends before any line.
                firstLine.complete(line);
                while ((line = in.readLine()) != null) {
                    logger.info("controller: " + line);
                }
            } catch (IOException e) {
                // After the first line is delivered this call has no effect; errors only matter
                // while the caller still waits.
                firstLine.completeExceptionally(e);
            }
        }, "controller-output");
        // A daemon thread, so it never keeps the JVM alive.
        reader.setDaemon(true);
        reader.start();

        final String line;
        try {
            line = firstLine.get(START_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before turning the interruption into an IOException.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for the controller to start", e);
        } catch (ExecutionException | TimeoutException e) {
            throw new IOException("The controller did not report its port", e);
        }
        if (line == null) {
            throw new IOException("The controller ended before reporting its port (exit code "
                    + (started.isAlive() ? "unknown" : String.valueOf(started.exitValue())) + ")");
        }
        try {
            // Surrounding whitespace is tolerated: " 50123 " yields 50123.
            return Integer.parseInt(line.trim());
        } catch (NumberFormatException e) {
            throw new IOException("The controller reported no port but: " + line, e);
        }
    }

    /**
     * Tells whether the controller process runs and is connected.
     */
    public synchronized boolean isRunning() {
        // For example, a controller that exited leaves process.isAlive false, so every accessor
        // turns empty even before disconnect runs.
        return process != null && process.isAlive() && channel != null && !channel.isShutdown();
    }

    /**
     * Closes the connection and ends the controller process.
     */
    public synchronized void disconnect() {
        if (channel != null) {
            // shutdownNow also cancels calls still in flight.
            channel.shutdownNow();
            channel = null;
        }
        // The clients wrap the closed channel, so they are dropped with it.
        analysisService = null;
        sigmaService = null;
        if (process != null) {
            final Process stopping = process;
            // The field is cleared first, so the state reads stopped even if the wait below is
            // interrupted.
            process = null;
            try {
                // Closing its standard input tells the controller to stop.
                stopping.getOutputStream().close();
            } catch (IOException e) {
                logger.debug("Closing the controller's input failed: " + e.getMessage());
            }
            try {
                if (!stopping.waitFor(STOP_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    logger.warn("The controller did not stop in time; ending it");
                    // Forced only after the grace period, giving the controller a chance to exit
                    // on its own.
                    stopping.destroyForcibly();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // On interruption it kills at once instead of waiting again, and keeps the
                // interrupt flag set.
                stopping.destroyForcibly();
            }
            logger.info("Controller process " + stopping.pid() + " ended");
        }
    }

    @NotNull
    @Override
    public synchronized Optional<String> getControllerAddress() {
        return isRunning() ? Optional.of(HOST + ":" + port) : Optional.empty();
    }

    @NotNull
    @Override
    public synchronized Optional<AnalysisServiceClient> getAnalysisService() {
        // isRunning true means start finished under this lock, so the client here is never null.
        return isRunning() ? Optional.of(analysisService) : Optional.empty();
    }

    @NotNull
    @Override
    public synchronized Optional<SigmaServiceClient> getSigmaService() {
        return isRunning() ? Optional.of(sigmaService) : Optional.empty();
    }

    @NotNull
    @Override
    public synchronized Optional<Channel> getChannel() {
        return isRunning() ? Optional.of(channel) : Optional.empty();
    }
}
