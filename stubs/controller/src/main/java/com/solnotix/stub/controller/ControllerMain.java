// Stand-in controller: a small gRPC server that answers the calls the core makes to the
// controller. It does the plain work for real and grants nothing (no licence, no registration,
// no sign-in, no entitlement, no installed analysis tool, no issues).
package com.solnotix.stub.controller;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * Entry point of the stand-in controller.
 * <p>
 * Usage: {@code java -jar controller-binaries-<version>-all.jar [--working-directory <dir>]}.
 * Binds 127.0.0.1 on a free port, prints the port as the first line on standard output and
 * stops when its standard input closes (the parent IDE is gone).
 */
public final class ControllerMain {
    private ControllerMain() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        final Path workingDirectory = parseWorkingDirectory(args);
        final StubLog log = new StubLog(workingDirectory.resolve("logs").resolve("controller.log"));

        final AnalysisServiceImpl analysisService = new AnalysisServiceImpl(log);
        final ControllerServiceImpl controllerService = new ControllerServiceImpl(log, workingDirectory);
        final Server server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", 0))
                .addService(controllerService)
                .addService(new SettingsService(log, workingDirectory, controllerService::getProxyInfo))
                .addService(new LicenseServiceImpl(log))
                .addService(new SourcesService(log))
                .addService(new EntitlementServiceImpl(log))
                .addService(new ManualScanService(log))
                .addService(analysisService)
                .addService(new SigmaServiceImpl(log, workingDirectory))
                .build()
                .start();
        log.info("Stand-in controller listening on 127.0.0.1:" + server.getPort()
                + ", working directory " + workingDirectory);
        System.out.println(server.getPort());
        System.out.flush();

        waitForEndOfInput(System.in);

        log.info("Standard input closed, stopping");
        analysisService.completeObservers();
        server.shutdown();
        if (!server.awaitTermination(5, TimeUnit.SECONDS)) {
            server.shutdownNow();
        }
        log.close();
        System.exit(0);
    }

    private static Path parseWorkingDirectory(String[] args) {
        for (int i = 0; i + 1 < args.length; i++) {
            if ("--working-directory".equals(args[i])) {
                return Paths.get(args[i + 1]).toAbsolutePath();
            }
        }
        return Paths.get(System.getProperty("user.home"), ".solnotix");
    }

    /** Reads standard input until it ends; the parent writes nothing, so this waits for EOF. */
    private static void waitForEndOfInput(InputStream in) {
        final byte[] buffer = new byte[256];
        try {
            while (in.read(buffer) != -1) {
                // ignore input
            }
        } catch (IOException e) {
            // a broken pipe means the parent is gone as well
        }
    }
}
