/*
 * Locates the controller binaries jar shipped inside the third-party bundle for the inherited
 * extraction logic. When the bundle is an unpacked directory, the jar's own path is returned. When
 * the jar sits inside a packed bundle, it is first copied into a new temporary directory. Every
 * failure is logged and reported as a null path.
 */
package com.solnotix.eclipse.services;

import com.solnotix.core.controller.ControllerExtractionServiceImpl;
import com.solnotix.core.services.ServiceProvider;
import com.solnotix.core.utils.log.CSLogger;
import com.solnotix.core.utils.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.jar.JarEntry;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class EclipseControllerExtractionService extends ControllerExtractionServiceImpl {

	public EclipseControllerExtractionService(ServiceProvider serviceProvider) {
		super(serviceProvider);
	}

	private static final CSLogger logger =
			Logger.getLogger(EclipseControllerExtractionService.class.getName());

	@Override
	protected Path getControllerResource() {
		Bundle b = Platform.getBundle("com.solnotix.thirdparty");
		if (b == null) {
			logger.error("Could not locate com.solnotix.thirdparty bundle to extract the controller");
			return null;
		}
		// Searches the whole bundle recursively. If several jars match the pattern, only the first
		// one the enumeration yields is used.
		Enumeration<URL> urlEnum = b.findEntries("/", "*controller-binaries-*-all.jar", true);
		if (urlEnum == null || !urlEnum.hasMoreElements()) {
			logger.error("Could not locate controller resource");
			return null;
		}
		URL resourceBundleLocation = urlEnum.nextElement();
		try {
			final String resolvedResourceString =
					FileLocator.resolve(resourceBundleLocation).toString();
			// Spaces are percent-encoded so the later toURI call does not fail with
			// URISyntaxException on install paths that contain spaces.
			URL resolvedResource =
					new URL(StringUtils.replaceAll(resolvedResourceString, " ", "%20"));
			logger.info("Controller location resolved to " + resolvedResource.getPath());
			// A "!/" separator marks a jar URL that points inside an archive, meaning the bundle
			// itself is packed.
			if (!resolvedResource.toString().contains("!/")) {
				// plugin is a real directory, and not a jar
				return Paths.get(resolvedResource.toURI());
			} else {
				// extract this to a temporary location
				JarURLConnection connection =
						(JarURLConnection) resolvedResource.openConnection();
				JarEntry jarEntry = connection.getJarEntry();
				String jarName = new File(jarEntry.getName()).getName();
				// The timestamp goes into the prefix, and createTempDirectory adds its own unique
				// suffix, so each call gets a fresh directory.
				Path tempDirectory =
						Files.createTempDirectory("solnotix-extraction" + System.currentTimeMillis());
				// Only the entry's file name is kept, so its folder path inside the bundle is
				// dropped.
				Path targetPath = Paths.get(tempDirectory.toString(), jarName);
				try (InputStream in =
						     new BufferedInputStream(connection.getJarFile().getInputStream(jarEntry));
				     OutputStream out =
						     new BufferedOutputStream(new FileOutputStream(targetPath.toString()))) {
					IOUtils.copy(in, out);
				}
				return targetPath;
			}
		} catch (URISyntaxException | IOException | NullPointerException e) {
			// NullPointerException is caught along with the I/O and URI errors, for example when
			// the connection yields a null jar entry. All of these cases return null.
			logger.error(e);
			return null;
		}
	}

	/**
	 * Adaptation of parent's getJar to open the jar as a FileSystem.
	 */
	@Override
	protected FileSystem getJarAsFs() throws IOException {
		// With a null class loader, only installed filesystem providers are used to open the jar.
		return FileSystems.newFileSystem(getJar(), (ClassLoader) null);
	}
}
