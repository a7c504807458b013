// Stand-in controller: keeps the analysis servers' connection settings (URL, user name) in a file
// of its working directory, reports the proxy settings it was given and, connecting to no server,
// has no certificate to ask about. Licences and sign-ins are refused (LicenseServiceImpl), so no
// credentials are ever stored; it holds no issues.
package com.solnotix.stub.controller;

import com.solnotix.controller.ProxyInfo;
import com.solnotix.controller.ServerType;
import com.solnotix.controller.services.settings.GetProxyRequest;
import com.solnotix.controller.services.settings.SaveServerSettingsResponse;
import com.solnotix.controller.services.settings.ServerSettings;
import com.solnotix.controller.services.settings.ServerSettingsRequest;
import com.solnotix.controller.services.settings.SettingsServiceGrpc;
import com.solnotix.controller.services.settings.TrustCertificateRequest;
import com.solnotix.controller.services.settings.TrustCertificateResponse;

import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Supplier;

/** Server settings persisted as properties ({@code <server type>.url}, ...); proxy read back. */
final class SettingsService extends SettingsServiceGrpc.SettingsServiceImplBase {
    private final StubLog log;
    private final Path file;
    private final Supplier<ProxyInfo> proxySupplier;
    private final Properties properties = new Properties();

    SettingsService(StubLog log, Path workingDirectory, Supplier<ProxyInfo> proxySupplier) {
        this.log = log;
        this.file = workingDirectory.resolve("settings").resolve("servers.properties");
        this.proxySupplier = proxySupplier;
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                log.info("Cannot read " + file + ": " + e);
            }
        }
    }

    @Override
    public synchronized void getServerSettings(ServerSettingsRequest request, StreamObserver<ServerSettings> responseObserver) {
        final ServerType type = request.getServerType();
        responseObserver.onNext(ServerSettings.newBuilder()
                .setServerType(type)
                .setServerUrl(properties.getProperty(type + ".url", ""))
                .setUseDefaultUrl(Boolean.parseBoolean(properties.getProperty(type + ".useDefaultUrl", "true")))
                .setUserName(properties.getProperty(type + ".userName", ""))
                .setCredentialsStored(false)
                .build());
        responseObserver.onCompleted();
    }

    @Override
    public synchronized void saveServerSettings(ServerSettings request, StreamObserver<SaveServerSettingsResponse> responseObserver) {
        final ServerType type = request.getServerType();
        properties.setProperty(type + ".url", request.getServerUrl());
        properties.setProperty(type + ".useDefaultUrl", Boolean.toString(request.getUseDefaultUrl()));
        properties.setProperty(type + ".userName", request.getUserName());
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                properties.store(out, "Server settings of the stand-in controller");
            }
            log.info("Server settings of " + type + " saved: " + request.getServerUrl());
            responseObserver.onNext(SaveServerSettingsResponse.getDefaultInstance());
            responseObserver.onCompleted();
        } catch (IOException e) {
            log.info("Cannot save server settings: " + e);
            responseObserver.onError(io.grpc.Status.INTERNAL.withDescription(e.getMessage()).asRuntimeException());
        }
    }

    @Override
    public void getProxy(GetProxyRequest request, StreamObserver<ProxyInfo> responseObserver) {
        responseObserver.onNext(proxySupplier.get());
        responseObserver.onCompleted();
    }

    /** The stand-in connects to no server, so it never asks about a certificate: no answer fits. */
    @Override
    public void trustCertificate(TrustCertificateRequest request, StreamObserver<TrustCertificateResponse> responseObserver) {
        log.info("Certificate decision for " + request.getNotificationId() + " ignored: no such question");
        responseObserver.onNext(TrustCertificateResponse.newBuilder()
                .setSuccess(false)
                .setMessage("No certificate question " + request.getNotificationId() + " is open.")
                .build());
        responseObserver.onCompleted();
    }
}
