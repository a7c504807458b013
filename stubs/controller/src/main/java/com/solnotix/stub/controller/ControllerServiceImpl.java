// Stand-in controller: takes the proxy settings and the telemetry choice, and collects the
// log files into a zip archive.
package com.solnotix.stub.controller;

import com.solnotix.controller.CollectLogsRequest;
import com.solnotix.controller.CollectLogsResponse;
import com.solnotix.controller.ControllerServiceGrpc;
import com.solnotix.controller.ProxyInfo;
import com.solnotix.controller.SetProxyResponse;
import com.solnotix.controller.SetTelemetryResponse;
import com.solnotix.controller.TelemetrySettings;

import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ControllerServiceImpl extends ControllerServiceGrpc.ControllerServiceImplBase {
    private static final DateTimeFormatter ARCHIVE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");

    private final StubLog log;
    private final Path logDirectory;
    private volatile ProxyInfo proxyInfo = ProxyInfo.getDefaultInstance();
    private volatile boolean telemetryEnabled;

    ControllerServiceImpl(StubLog log, Path workingDirectory) {
        this.log = log;
        this.logDirectory = workingDirectory.resolve("logs");
    }

    /** The proxy settings last taken (read back by SettingsService). */
    ProxyInfo getProxyInfo() {
        return proxyInfo;
    }

    @Override
    public void setProxy(ProxyInfo request, StreamObserver<SetProxyResponse> responseObserver) {
        proxyInfo = request;
        log.info("Proxy settings taken: " + describe(request));
        responseObserver.onNext(SetProxyResponse.getDefaultInstance());
        responseObserver.onCompleted();
    }

    /** Describes the proxy settings without their credentials. */
    private static String describe(ProxyInfo info) {
        switch (info.getProxyCase()) {
            case SYSTEM_PROXY:
                return "system proxies";
            case MANUAL_PROXY:
                return "manual, http=" + info.getManualProxy().getHttpUrl()
                        + " https=" + info.getManualProxy().getHttpsUrl()
                        + " no proxy for " + info.getManualProxy().getNoProxyForList();
            case NO_PROXY:
                return "direct connection";
            default:
                return "not set";
        }
    }

    @Override
    public void setTelemetry(TelemetrySettings request, StreamObserver<SetTelemetryResponse> responseObserver) {
        telemetryEnabled = request.getEnabled();
        log.info("Telemetry " + (telemetryEnabled ? "enabled" : "disabled") + " for "
                + request.getIdeName() + " " + request.getIdeVersion() + " (the stand-in sends nothing)");
        responseObserver.onNext(SetTelemetryResponse.getDefaultInstance());
        responseObserver.onCompleted();
    }

    @Override
    public void collectLogs(CollectLogsRequest request, StreamObserver<CollectLogsResponse> responseObserver) {
        CollectLogsResponse response;
        try {
            final Path archive = writeArchive(request);
            log.info("Logs collected into " + archive);
            response = CollectLogsResponse.newBuilder()
                    .setStatus(CollectLogsResponse.Status.Success)
                    .setPath(archive.toString())
                    .build();
        } catch (IOException | RuntimeException e) {
            log.info("Collecting logs failed: " + e);
            response = CollectLogsResponse.newBuilder()
                    .setStatus(CollectLogsResponse.Status.Failed)
                    .setMessage(String.valueOf(e.getMessage()))
                    .build();
        }
        responseObserver.onNext(response);
        responseObserver.onCompleted();
    }

    private Path writeArchive(CollectLogsRequest request) throws IOException {
        final Path destination = request.getDestinationDirectory().isEmpty()
                ? logDirectory.getParent()
                : Paths.get(request.getDestinationDirectory());
        Files.createDirectories(destination);
        final Path archive = destination.resolve("logs-" + LocalDateTime.now().format(ARCHIVE_TIME) + ".zip");

        final List<Path> logFiles = new ArrayList<>();
        if (Files.isDirectory(logDirectory)) {
            try (Stream<Path> files = Files.walk(logDirectory)) {
                files.filter(Files::isRegularFile).sorted().forEach(logFiles::add);
            }
        }
        try (OutputStream out = Files.newOutputStream(archive);
             ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Path file : logFiles) {
                addEntry(zip, logDirectory.relativize(file).toString().replace('\\', '/'), file);
            }
            for (String extra : request.getAdditionalFilesList()) {
                final Path file = Paths.get(extra);
                if (Files.isRegularFile(file)) {
                    addEntry(zip, "ide/" + file.getFileName(), file);
                }
            }
        }
        return archive;
    }

    private static void addEntry(ZipOutputStream zip, String name, Path file) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        Files.copy(file, zip);
        zip.closeEntry();
    }
}
